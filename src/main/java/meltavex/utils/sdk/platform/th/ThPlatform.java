/*
 * Connects the shared Platform contract to Facebook login, Google Play billing and analytics.
 * initDevInfo reads the server address from the device info and starts the Google Play and
 * Facebook managers. Login and purchase callbacks report success, cancel or error to the game
 * through UnitySDKUtilAction under the matching action constant. The Facebook login callback fills
 * accountId, name and headUrl, which getUserInfor later returns. After a Google Play purchase
 * succeeds, notifyPay saves the purchase to the "PayInfo" preferences and posts it to the server
 * address from initDevInfo, or to the one that purchaseV2 supplies.
 */
package meltavex.utils.sdk.platform.th;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.DeviceUtil;
import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.PurchaseInfo;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.Hashon;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.PostUtils;

public class ThPlatform extends Platform {
    int count = 0;
    /**
     * Read from "url_ip" in initDevInfo, with an empty string as its default.
     */
    private String ip;
    private String headUrl;
    private String name;
    private String accountId;
    public static String KEY_PAY_FINISH = "isPayFinish";
    /**
     * Opened in notifyPay and then used again inside the post callback to mark the notification as
     * finished.
     */
    private SharedPreferences mySP;
    /**
     * Payment notification endpoint worked out in initDevInfo. notifyPay overwrites it with
     * returnUrl when that is non-empty, so later notifications keep going to the new address.
     */
    private String url;
    /**
     * Set only by purchaseV2. It stays empty until then, and while it is empty notifyPay keeps the
     * address from initDevInfo.
     */
    private String returnUrl;
    private AppEventsLogger appEventsLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public ThPlatform(Context context) {
        super(context);
    }

    /**
     * Registered with FacebookManager in doSdkInit, so it fires only after initDevInfo has run. On
     * success it stores the profile fields and sends only accountId to the game; the token is not
     * passed on.
     */
    private OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(String userId, String token, String username, String photoUrl) {
            UnitySDKUtilAction.instance.log("登录成功");

            accountId = userId;
            name = username;
            headUrl = photoUrl;

            UnitySDKUtilAction.instance.log("accountId " + accountId);
            UnitySDKUtilAction.instance.log("name " + name);
            UnitySDKUtilAction.instance.log("headUrl " + headUrl);

            HashMap<String, Object> retMap = new HashMap<>();
            retMap.put("accountId", accountId);
            UnitySDKUtilAction.instance.actionForeignly(ThPlatform.this, ACTION_AUTHORIZING, retMap);
        }

        @Override
        public void onLoginCancel() {
            Log.d("facebook","facebook login error");
            UnitySDKUtilAction.instance.log("onLoginCancel");
            UnitySDKUtilAction.instance.ationCancel(ThPlatform.this, ACTION_AUTHORIZING);
        }

        @Override
        public void onLoginError(Exception error) {
            Log.d("facebook","facebook login error:" + error.getMessage());
            UnitySDKUtilAction.instance.log("onLoginError: " + error.getMessage());
            UnitySDKUtilAction.instance.ationError(ThPlatform.this, ACTION_AUTHORIZING, error);
        }
    };

    @Override
    public int id() {
        return 1003;
    }

    @Override
    public int version() {
        return 0;
    }

    @Override
    public boolean isInstalled() {
        return false;
    }

    @Override
    public void initDevInfo(HashMap<String, Object> devInfo) {
        try {
            UnitySDKUtilAction.instance.log("devInfo " + devInfo.toString());
            // Serialises the whole map once so that every key the game sent shows up in the log.
            String res = new Hashon().fromHashMap(devInfo);
            UnitySDKUtilAction.instance.log(res);
            // Falls back to the default address when "url_api" is missing, and that default passes
            // through both replace calls unchanged.
            String initUrl = (String) Hashon.getMapValue(devInfo, "url_api", "https://game.example");
            UnitySDKUtilAction.instance.log("初始域名1 " + initUrl);
            this.url=initUrl.replace("/index","");
            url=url.replace("api-","");
            this.ip = (String) Hashon.getMapValue(devInfo, "url_ip", "");
            UnitySDKUtilAction.instance.log("初始域名2 " + url);
        } catch (Exception e) {
            e.printStackTrace();
            UnitySDKUtilAction.instance.log("initDevInfo " + e);
        }
        // Sits outside the try, so the SDKs are still initialised when parsing the device info
        // throws. In that case url keeps whatever value it had before.
        doSdkInit();
    }

    private void doSdkInit() {
        // Both managers are initialised before the login listener is attached, so a Facebook
        // result always reaches onLoginListener.
        GooglePlayManager.getInstance().init(context);
        FacebookManager.getInstance().init(context);
        FacebookManager.getInstance().setOnLoginListener(onLoginListener);
    }

    @Override
    public boolean authorize(HashMap<String, Object> loginInfo, ISDKResponseListener listener) {
        boolean success = super.authorize(loginInfo, listener);
        if (success) {
            try {
                // LoginType defaults to "Google", and only "Facebook" starts a login here. Any
                // other value just returns the result of super.authorize.
                String loginType = (String) Hashon.getMapValue(loginInfo, "LoginType", "Google");
                if ("Facebook".equals(loginType)) {
                    // Clears any existing Facebook session first, so each authorize call runs a
                    // fresh login that reports back through onLoginListener.
                    FacebookManager.getInstance().logOut();
                    FacebookManager.getInstance().login();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }
    private void notifyPay(String purchaseData, String purchaseSign, String orderNo) {
        // The stored values record the notification before the network call. KEY_PAY_FINISH stays
        // false unless the post succeeds, so a failed or crashed post leaves it false.
        mySP = context.getSharedPreferences("PayInfo", Context.MODE_PRIVATE);
        // Joins purchase JSON, signature and order number with commas into a single value.
        mySP.edit().putString("pay", purchaseData + "," + purchaseSign + "," + orderNo).apply();
        mySP.edit().putBoolean(KEY_PAY_FINISH, false).apply();
        if (!TextUtils.isEmpty(returnUrl)) {
            url = returnUrl;
            UnitySDKUtilAction.getInstance().log("使用后台通知地址 " + returnUrl);
        }
        mySP.edit().putString("url", url).apply();
        try {
            // Only the order number is DES-encrypted; purchaseData and purchaseSign go into the
            // form body as they are.
            String content = String.format("app_data=%s&app_sign=%s&orderno=%s", purchaseData, purchaseSign, DES.encrypt(orderNo, DES.DES_KEY_STRING));
            new PostUtils(url).post(content, new PostUtils.OnPostListener() {
                @Override
                public void onSuccess(String result) {
                    UnitySDKUtilAction.getInstance().log("通知成功");
                    // The only place that sets the flag to true. onFailure and the catch below
                    // just log, so the game is never told that the notification failed.
                    mySP.edit().putBoolean(KEY_PAY_FINISH, true).apply();
                }

                @Override
                public void onFailure(String errorMsg) {
                    UnitySDKUtilAction.getInstance().log("post失败   errorMsg:" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            UnitySDKUtilAction.getInstance().log("post异常   errorMsg:" + e.getMessage());
        }
    }
    @Override
    public boolean purchase(HashMap<String, Object> payInfo, ISDKResponseListener listener) {
        boolean success = super.purchase(payInfo, listener);
        if (success) {
            String productID = (String) Hashon.getMapValue(payInfo, "ProductID", "");
            String orderNo = (String) Hashon.getMapValue(payInfo, "OrderNo", "");
            GooglePlayManager.getInstance().googlePay(productID, new GooglePlayManager.OnGooglePayListener() {
                @Override
                public void onPaySuccess(Purchase purchase) {
                    UnitySDKUtilAction.instance.log("支付成功: ");
                    // The game is told about success as soon as Google Play reports it, before the
                    // server notification below is sent or answered.
                    UnitySDKUtilAction.instance.actionForeignly(ThPlatform.this, ACTION_PURCHASE, new HashMap<>());
                    // orderNo is captured from the request, which ties the server notification to
                    // the game's order and not to any identifier from Google Play.
                    notifyPay(purchase.getOriginalJson(), purchase.getSignature(), orderNo);
                }

                @Override
                public void onPayError(String errorMsg) {
                    UnitySDKUtilAction.instance.log("支付失败: " + errorMsg);
                    UnitySDKUtilAction.instance.ationError(ThPlatform.this, ACTION_PURCHASE, new Throwable(errorMsg));
                }

                @Override
                public void onPayCancel() {
                    UnitySDKUtilAction.instance.log("支付取消: ");
                    UnitySDKUtilAction.instance.ationCancel(ThPlatform.this, ACTION_PURCHASE);
                }
            });
        }

        return success;
    }
    @Override
    public boolean purchaseV2(PurchaseInfo purchaseInfo, HashMap<String,Object> googlePayInfo, ISDKResponseListener listener) {
        boolean success = super.purchaseV2(purchaseInfo, googlePayInfo, listener);
        // The product, order and return address sit in a nested "googlePay" map inside
        // googlePayInfo, not at its top level as in purchase.
        HashMap googlePayMap = (HashMap) googlePayInfo.get("googlePay");
        if (success) {
            String productID = (String) Hashon.getMapValue(googlePayMap, "ProductID", "");
            // Set on every call, so a purchase without "returnUrl" resets it to empty.
            returnUrl = (String) Hashon.getMapValue(googlePayMap,"returnUrl","");
            UnitySDKUtilAction.instance.log("获取后台通知地址: "+returnUrl);
            String orderNo = (String) Hashon.getMapValue(googlePayMap, "OrderNo", "");
            GooglePlayManager.getInstance().googlePay(productID, new GooglePlayManager.OnGooglePayListener() {
                @Override
                public void onPaySuccess(Purchase purchase) {
                    UnitySDKUtilAction.instance.log("支付成功: ");
                    UnitySDKUtilAction.instance.actionForeignly(ThPlatform.this, ACTION_PURCHASE, new HashMap<>());
                    notifyPay(purchase.getOriginalJson(), purchase.getSignature(), orderNo);
                }

                @Override
                public void onPayError(String errorMsg) {
                    UnitySDKUtilAction.instance.log("支付失败: " + errorMsg);
                    UnitySDKUtilAction.instance.ationError(ThPlatform.this, ACTION_PURCHASE, new Throwable(errorMsg));
                }

                @Override
                public void onPayCancel() {
                    UnitySDKUtilAction.instance.log("支付取消: ");
                    UnitySDKUtilAction.instance.ationCancel(ThPlatform.this, ACTION_PURCHASE);
                }
            });
        }

        return success;
    }
    @Override
    public boolean getUserInfor(String accessToken, ISDKResponseListener listener) {
        UnitySDKUtilAction.getInstance().log("getUserInfor  ");
        // Returns profile data cached by the last successful Facebook login. Before any login,
        // accountId is null and name and headUrl become empty strings.
        boolean success = super.getUserInfor(accessToken, listener);
        if (success) {
            try {
                HashMap<String, Object> retMap = new HashMap<String, Object>();
                retMap.put("accountId", accountId);
                retMap.put("nickname", name == null ? "" : name);
                retMap.put("city", "");
                // Both figure URL keys carry the same photo URL, and city and gender are always
                // empty.
                retMap.put("figureurl_1", headUrl == null ? "" : headUrl);
                retMap.put("figureurl_2", headUrl == null ? "" : headUrl);
                retMap.put("gender", "");

                UnitySDKUtilAction.instance.actionForeignly(ThPlatform.this, ACTION_USER_INFOR, retMap);
            } catch (Exception e) {
                e.printStackTrace();
                UnitySDKUtilAction.instance.ationError(this, ACTION_USER_INFOR, e);
            }
        }
        return success;
    }
    @Override
    protected boolean leaveGame(HashMap<String, Object> param, ISDKResponseListener listener) {
        boolean success = super.leaveGame(param, listener);
        if (success) {
            // Logs out of Facebook on every successful leaveGame, whatever login type was used.
            FacebookManager.getInstance().logOut();
        }

        return success;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook handles the result before the base class does, which completes a login that
        // FacebookManager started.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean share(HashMap<String, Object> shareInfo, ISDKResponseListener listener, int actionFlag) {
        return super.share(shareInfo, listener, actionFlag);
    }
    @Override
    public void doAction(int actionFlag, String params) {

        super.doAction(actionFlag, params);
        LogUtils.d("param = "+params);
        // Both loggers are created lazily on the first doAction call and then reused.
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        try {
            // Invalid JSON is caught below, and then no event is logged for any action.
            JSONObject jsonObject = new JSONObject(params);
            // optString returns an empty string for a missing key, so absent fields are logged as
            // empty strings.
            String payType = jsonObject.optString("payType");
            String money = jsonObject.optString("money");
            String totalPay  = jsonObject.optString("totalPay");
            // Defaults to 0 when "UnlockCannonLevel" is missing.
            int unlockCannonLevel = jsonObject.optInt("UnlockCannonLevel");
            Bundle eventParams = new Bundle();
            switch (actionFlag){
                case DeviceUtil.ACTION_INIT:

                    break;
                case DeviceUtil.ACTION_REGIST:
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,new Bundle());
                    break;
                case DeviceUtil.ACTION_LOGIN:
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,new Bundle());
                    break;
                case DeviceUtil.ACTION_STARTPAY:
                    LogUtils.d("上报FirebaseAnalytics   ACTION_STARTPAY");
                    eventParams.putString(FirebaseAnalytics.Param.PAYMENT_TYPE, payType);
                    //如要换为美元  这里应该修改为USD
                    eventParams.putString(FirebaseAnalytics.Param.CURRENCY, "HKD");
                    // The checkout event uses "money", while the purchase event below uses
                    // "totalPay".
                    eventParams.putString(FirebaseAnalytics.Param.PRICE, money);
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT,eventParams);
                    break;
                case DeviceUtil.ACTION_PAY:
                    LogUtils.d("上报FirebaseAnalytics    ACTION_PAY");
                    eventParams.putString(FirebaseAnalytics.Param.PAYMENT_TYPE, payType);
                    //如要换为美元  这里应该修改为USD
                    eventParams.putString(FirebaseAnalytics.Param.CURRENCY, "HKD");
                    eventParams.putString(FirebaseAnalytics.Param.PRICE, totalPay);
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE,eventParams);
                    LogUtils.d("准备上报给Facebook");
                    // totalPay must be a decimal string, for example "38.00", because new
                    // BigDecimal parses it for both the log line and the Facebook purchase.
                    LogUtils.d("purchaseAmount  = " + new BigDecimal(totalPay));
                    LogUtils.d("currency  = " + Currency.getInstance("HKD").toString());
                    appEventsLogger.logPurchase(new BigDecimal(totalPay),Currency.getInstance("HKD"));
                    break;
                case DeviceUtil.ACTION_UNLOCKCANNON:
                    LogUtils.d("上报FirebaseAnalytics   ACTION_UNLOCKCANNON");
                    Bundle levelParams=new Bundle();
                    levelParams.putInt("level",unlockCannonLevel);
                    // Sends a custom event name with a "level" integer, using its own Bundle
                    // instead of eventParams.
                    firebaseAnalytics.logEvent("level_up",levelParams);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
