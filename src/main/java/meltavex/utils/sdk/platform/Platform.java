/*
 * Base for per-platform SDK adapters: it defines the action codes and map keys shared with
 * callers, keeps the current response listener and action code, and supplies default behaviour
 * that subclasses override. Each action method first stores the listener through SetListener, then
 * records its code in curAction and returns true. clearResponseListener resets both.
 * actionNatively turns a string ActionType from a parameter map into one of these calls. Hooks
 * named after Android Activity callbacks do nothing here, except that resume, start and stop write
 * a log line.
 */
package meltavex.utils.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.tools.LogUtils;

public abstract class Platform {
    /**
     * Codes 1 to 4 are a numbering separate from the ACTION_ codes below, so the 1 here and
     * ACTION_AUTHORIZING's 1 are not interchangeable.
     */
    public static final int USERDATA_TYPE_CREATE = 1;
    public static final int USERDATA_TYPE_ENTER = 2;
    public static final int USERDATA_TYPE_UPGRADE = 3;
    public static final int USERDATA_TYPE_LEAVE = 4;
    protected static final int SHARE_CONTENT_TYPE_WEBPAGE = 256;
    protected static final int SHARE_CONTENT_TYPE_IMAGE = 512;
    protected static final int SHARE_CONTENT_TYPE_TAG_SESSION = 1;    //分享到会话
    protected static final String FIGUREURL_1 = "figureurl_1";
    protected static final String FIGUREURL_2 = "figureurl_2";
    protected static final String NICKNAME = "nickname";
    protected static final String GENDER = "gender";
    protected static final String AGE = "age";
    protected static final String ACCOUNT_ID = "accountId";
    // 认证成功获得的其他参数
    protected static final String AUTHORIZED_EXTRA = "authorizedExtra";
    protected static final String CITY = "city";
    /**
     * Keys are matched as exact strings, so their mixed casing ("tradeNo" beside
     * "UnlockCannonLevel") must be kept as is.
     */
    public static final String ACTION_KEY_TRADENO = "tradeNo";
    public static final String ACTION_KEY_PAY_TYPE = "payType";
    public static final String ACTION_KEY_MONEY = "money";
    public static final String ACTION_KEY_ACCOUNT = "account";
    public static final String ACTION_KEY_MONEY_TYPE = "moneyType";
    public static final String ACTION_KEY_UNLOCK_CANNON_LEVEL = "UnlockCannonLevel";
    public static final String ACTION_KEY_TOTALPAY = "totalPay";
    /**
     * Value of curAction when no action is pending; it is the initial value and the one
     * clearResponseListener restores.
     */
    public static final int ACTION_NONE = 0;
    // 登陆授权
    public static final int ACTION_AUTHORIZING = 1;
    // 获取用户信息
    public static final int ACTION_USER_INFOR = 8;
    // 分享
    public static final int ACTION_SHARE = 9;
    // 支付
    public static final int ACTION_PURCHASE = 10;
    // 支付校验
    public static final int ACTION_PURCHASE_VERIFIED = 11;
    // 进入游戏
    public static final int ACTION_ENTER_GAME = 12;
    // 离开游戏
    public static final int ACTION_LEAVE_GAME = 13;
    // 退入游戏
    public static final int ACTION_BACKTOGAMEENTER = 14;
    // 升级触发
    public static final int ACTION_LEVELUP_ROLE = 15;
    // 进入loading
    public static final int ACTION_ENTERLOADING = 16;
    // 关闭loading
    public static final int ACTION_CLOSELOADING = 17;
    // 退出错误
    public static final int ACTION_EXITERROR = 18;
    // 使用 sdk 退出
    public static final int ACTION_USESDKEXIT = 19;
    /**
     * Not among the codes that actionNatively dispatches.
     */
    public static final int ACTION_SDKINIT = 26;
    /**
     * Public; written by every action method and reset by clearResponseListener.
     */
    public int curAction = ACTION_NONE;
    protected Context context;
    protected ISDKResponseListener responseListener;
    /**
     * Starts false; nothing in this class sets it to true.
     */
    protected boolean isSDKInitialized = false;

    public Platform(Context context) {
        this.context = context;
    }

    /**
     * 获取平台类名
     */
    public String name() {
        // Uses the runtime subclass's simple name, so each adapter reports its own class name; an
        // anonymous subclass gives an empty string.
        return getClass().getSimpleName();
    }

    /**
     * 初始化设备
     *
     * @param param 参数
     */
    public abstract void initDevInfo(HashMap<String, Object> param);

    /**
     * 获取平台ID号
     */
    public abstract int id();

    /**
     * 获取平台版本号
     */
    public abstract int version();


    /**
     * 检查平台是否安装
     */
    public abstract boolean isInstalled();

    /**
     * 设置动作的响应监听器
     *
     * @param listener 响应监听器
     * @return 调用结果是否成功
     */
    public boolean SetListener(ISDKResponseListener listener) {
        // checkRequesting always returns false, so as written the listener is always replaced and
        // true is returned, even while another action is recorded in curAction.
        if (!checkRequesting()) {
            responseListener = listener;
            return true;
        }
        return false;
    }

    protected void clearResponseListener() {
        // Resets curAction as well, so the platform reads as idle after this call.
        responseListener = null;
        curAction = ACTION_NONE;
    }

    public void onResume() {
        LogUtils.vTag("Platform", "onResume");
    }

    public void onStart() {
        LogUtils.vTag("Platform", "onStart");
    }

    public void onStop() {
        LogUtils.vTag("Platform", "onStop");
    }

    /**
     * 认证授权
     *
     * @param param    授权参数
     * @param listener 响应监听器
     * @return 调用结果是否成功
     */
    public boolean authorize(HashMap<String, Object> param, ISDKResponseListener listener) {
        // Every action method returns false without touching curAction when SetListener refuses
        // the listener.
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_AUTHORIZING;

        return true;
    }

    /**
     * 检查认证
     *
     * @param flag 认证的标示
     * @param user 用户
     * @return 是否通过
     */
    public boolean checkAuthorize(int flag, Object user) {
        // Accepts every flag and user by default.
        return true;
    }

    /**
     * 获取用户信息
     *
     * @param account  用户id
     * @param listener 响应监听器
     * @return 调用结果是否成功
     */
    public boolean getUserInfor(String account, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_USER_INFOR;
        return true;
    }

    /**
     * 支付接口
     *
     * @param param    支付参数
     * @param listener 响应监听器
     * @return 调用结果是否成功
     */
    public boolean purchase(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        // purchase and purchaseV2 record the same code, so curAction cannot tell which one was
        // called.
        curAction = ACTION_PURCHASE;
        return true;
    }

    /**
     * 支付接口
     *
     * @param purchaseInfo 支付信息
     * @param param        支付参数
     * @param listener     响应监听器
     * @return 调用结果是否成功
     */
    public boolean purchaseV2(PurchaseInfo purchaseInfo, HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_PURCHASE;
        return true;
    }

    /**
     * 分享接口
     *
     * @param param    分享参数
     * @param listener 响应监听器
     * @return 调用结果是否成功
     */
    public boolean share(HashMap<String, Object> param, ISDKResponseListener listener, int type) {
        // The base version ignores param and type; only the listener and the action code are
        // recorded.
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_SHARE;
        return true;
    }

    /**
     * 按 ActionType 分发原生动作
     *
     * @return 调用结果是否成功
     */
    public boolean actionNatively(HashMap<String, Object> hashMap, ISDKResponseListener listener) {
        // ActionType must be a String holding a decimal integer: an Integer value throws
        // ClassCastException, and a missing key or non-numeric text makes parseInt throw
        // NumberFormatException.
        int actionType = Integer.parseInt((String) hashMap.get("ActionType"));
        UnitySDKUtilAction.instance.log("actionType:" + actionType);
        // For example, "12" calls enterGame and "19" calls useSDKExit. Codes without a case, such
        // as 10 for purchase, return false without changing the listener or curAction.
        switch (actionType) {
            case Platform.ACTION_ENTER_GAME:
                return enterGame(hashMap, listener);
            case Platform.ACTION_LEAVE_GAME:
                return leaveGame(hashMap, listener);
            case Platform.ACTION_LEVELUP_ROLE:
                return levelUp_Role(hashMap, listener);
            case Platform.ACTION_ENTERLOADING:
                return enter_loading(hashMap, listener);
            case Platform.ACTION_CLOSELOADING:
                return close_loading(hashMap, listener);
            case Platform.ACTION_USESDKEXIT:
                return useSDKExit(hashMap, listener);
            default:
                return false;
        }
    }

    /**
     * 进入游戏
     */
    protected boolean enterGame(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_ENTER_GAME;
        return true;
    }

    /**
     * 离开游戏
     */
    protected boolean leaveGame(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_LEAVE_GAME;
        return true;
    }

    protected boolean levelUp_Role(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_LEVELUP_ROLE;
        return true;

    }

    protected boolean enter_loading(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_ENTERLOADING;
        return true;
    }

    protected boolean close_loading(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_CLOSELOADING;
        return true;
    }

    protected boolean useSDKExit(HashMap<String, Object> param, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_USESDKEXIT;
        return true;

    }

    /**
     * This and the hooks below do nothing by default, so a subclass overrides only the events its
     * SDK needs.
     */
    public void doGetForumUrl() {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onReStart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onNewIntent(Intent newIntent) {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onBackPressed() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void uploadUserData(String param) {

    }

    public String getChannelID() {
        // Empty by default; unlike the int channel ID that ConfigManager serializes, this one is a
        // string.
        return "";
    }

    private boolean checkRequesting() {
        // Fixed to false and private, so subclasses cannot change SetListener's outcome through
        // it.
        return false;
    }

    public boolean isIphoneX() {
        // False unless a subclass overrides it.
        return false;
    }

    /**
     * Generic action entry point that does nothing by default.
     */
    public void doAction(int actionType, String param) {

    }

}
