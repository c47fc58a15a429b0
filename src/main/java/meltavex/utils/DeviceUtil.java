/*
 * Bridges Unity game script calls to Android device features such as dialogs, clipboard, APK
 * install, network type, local notifications, screenshots saved to the gallery, URL launching,
 * restart and config lookups. Each instance captures Unity's current activity when created, starts
 * KeepAliveService and builds a Handler on that activity's main looper. The progress dialog,
 * clipboard copy, network alert and message box methods pack their arguments into a Message, and
 * the handler then calls the matching *Imp method on the UI thread. installApplication,
 * HideSysLuanchView and startWebActivity use runOnUiThread instead. Dialog results go back to
 * Unity through UnityPlayer.UnitySendMessage, using object and method names that the caller
 * supplies.
 */
package meltavex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;

import meltavex.utils.sdk.engine.unity3d.BaseUnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.keepalive.KeepAliveService;

public class DeviceUtil{

    public static final String ACTION_KEY_ACCOUNT           = "account";
    public static final String ACTION_KEY_PAY_TYPE          = "payType";
    public static final String ACTION_KEY_MONEY_TYPE        = "moneyType";
    public static final String ACTION_KEY_MONEY             = "money";
    public static final String ACTION_KEY_TOTALPAY          = "totalPay";
    public static final String ACTION_KEY_TRADENO           = "tradeNo";
    public static final String ACTION_KEY_UNLOCK_CANNON_LEVEL = "UnlockCannonLevel";



    /**
     * Public integer action codes 0 to 5; DoAction passes its int straight to the platform without
     * checking it against these values.
     */
    public static final int ACTION_INIT         = 0;
    public static final int ACTION_REGIST       = 1;
    public static final int ACTION_LOGIN        = 2;
    public static final int ACTION_STARTPAY     = 3;
    public static final int ACTION_PAY          = 4;
    public static final int ACTION_UNLOCKCANNON = 5;


    /**
     * Log tag shared by SystemLog and the tagged log calls in this class.
     */
    private static final String TAG = "SDKUtilAction";

    /**
     * Read from UnityPlayer.currentActivity when the instance is created. Field initializers run
     * before the constructor body, so the constructor can already use it. It is not refreshed if
     * Unity later switches to another activity.
     */
    protected Activity context = UnityPlayer.currentActivity;

    /**
     * Bound to the activity's main looper in the constructor; every *Imp dispatch and the delayed
     * finish after an install run through it on the UI thread.
     */
    private Handler mainLooperHandler;

    /**
     * What-codes understood by mainLooperHandler; a code without a matching case in handleMessage
     * is dropped silently.
     */
    private static final int HANDLER_PROGRESS           = 0;
    private static final int HANDLER_COPY               = 1;
    private static final int HANDLER_INSTALL            = 2;
    private static final int HANDLER_OPEN_DEVICE_APN    = 3;
    private static final int HANDLER_SHOW_MESSAGE_BOX   = 4;

    /**
     * Request code passed with the unknown-sources settings screen that startInstallSetting opens.
     */
    public static final int QUEST_CODE_INSTALL = 2057;

    public DeviceUtil()    {
        // Each construction sends a new start request for KeepAliveService through the application
        // context.
        Intent intent = new Intent(context, KeepAliveService.class);

        context.getApplication().startService(intent);

        // Unpacks each message and calls the *Imp method with the arguments the public wrapper
        // packed, so each wrapper and its case must agree on arg1, obj or the Bundle keys.
        mainLooperHandler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HANDLER_PROGRESS:
                        // The boolean travels as 1 or 0 in arg1 because Message has no boolean
                        // field.
                        boolean show = msg.arg1 == 1;
                        openProgressDlgImp(show);
                        break;
                    case HANDLER_COPY:
                        String src = (String)msg.obj;
                        CopyTextToClipboardImp(src);
                        break;
                    case HANDLER_INSTALL:
                        String obj = (String)msg.obj;
                        installApplicationImp(obj);
                        break;
                    case HANDLER_OPEN_DEVICE_APN:
                        // These Bundle keys must match the ones written in OpenDeviceApn.
                        Bundle cbOpenApn =msg.getData();
                        String openApnCbObj     = cbOpenApn.getString("callbackObj");
                        String openApnCbOk      = cbOpenApn.getString("callbackOk");
                        String openApnCbCancel  = cbOpenApn.getString("callbackCancel");

                        OpenDeviceApnImp(openApnCbObj,openApnCbOk,openApnCbCancel);
                        break;
                    case HANDLER_SHOW_MESSAGE_BOX:
                        // These keys must match showMessageBox; a missing "action" int reads back
                        // as 0, which is the one action that showMessageBoxImp handles.
                        Bundle messageData =msg.getData();
                        int action = messageData.getInt("action");
                        String title    = messageData.getString("title");
                        String content  = messageData.getString("content");
                        String ok       = messageData.getString("ok");
                        String cancel   = messageData.getString("cancel");

                        String cbObj    = messageData.getString("cbObj");
                        String cbOk     = messageData.getString("cbOk");
                        String cbCancel = messageData.getString("cbCancel");
                        showMessageBoxImp(action,title,content,ok,cancel,cbObj,cbOk,cbCancel);
                        break;
                }
            }
        };

    }

    /**
     * Set once an install intent is launched, so later install requests in the same instance
     * return immediately; a launch that fails clears it.
     */
    boolean isRunningInstall = false;
    public static void SystemLog(String lg){
        LogUtils.dTag(TAG,lg);
    }

    /**
     * Estimates the diagonal from pixel size and logical density. For example, 1080x1920 at
     * density 3.0 gives sqrt(1166400 + 3686400) ≈ 2202.9 px, and 2202.9 / 480 ≈ 4.59 inches.
     */
    public static double getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonal = Math.sqrt(x + y);
        // 160 dpi is Android's baseline density, so density 3.0 gives 480 dots per inch.
        double dens = dm.density * 160.0F;

        return diagonal/dens;
    }

    /**
     * Can be called from any thread; the dialog is created or toggled later on the main looper.
     */
    public void openProgressDlg(boolean show)   {
        Message openProgressMessage = mainLooperHandler.obtainMessage(HANDLER_PROGRESS);

        openProgressMessage.arg1 = show ? 1 : 0 ;
        mainLooperHandler.sendMessage(openProgressMessage);
    }

    private ProgressDialog progressDialog;

    /**
     * Reuses one ProgressDialog per instance, and showing an existing dialog shows it again.
     * Hiding when no dialog was ever created does nothing. The dialog is not cancelable, so only a
     * later openProgressDlg(false) dismisses it.
     */
    public void openProgressDlgImp(boolean show)   {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Records the APK path in ConfigManager, then runs the install on the UI thread of Unity's
     * current activity, which may differ from the captured context.
     */
    public void installApplication(String path)   {

        ConfigManager.getInstance().setInstallApkPath(path);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                installApplicationImp(path);
            }
        });
    }

    /**
     * Before Android O unknown sources was one global setting, so the method returns true. From O
     * onward it asks whether this package may request installs.
     */
    public boolean checkInstallPermission()   {
        LogUtils.d("checkInstallPermission");
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = context.getPackageManager().canRequestPackageInstalls();
        }

        LogUtils.d("checkInstallPermission "+result);
        return result;
    }

    /**
     * Saves the path in ConfigManager, then opens this app's own unknown-sources page through the
     * package: URI. The result returns to the activity under QUEST_CODE_INSTALL. The settings
     * action exists only from Android O, so call this only after checkInstallPermission returns
     * false on such a device.
     */
    public void startInstallSetting(String apkPath)   {
        LogUtils.d("startInstallSetting "+apkPath);
        ConfigManager.getInstance().setInstallApkPath(apkPath);
        Uri uri = Uri.parse("package:" + context.getPackageName());

        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);

        context.startActivityForResult(intent,QUEST_CODE_INSTALL);
    }

    // 启动安装界面，5秒后关闭当前界面
    public void installApplicationImp(String path)   {
        LogUtils.d("installApplicationImp");
                // The guard stops repeated calls from opening several installers.
                if (isRunningInstall) {
                  return;
                }
                try {
                    isRunningInstall = true;

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                        File apkFile = new File(path);
                        //通过FileProvider创建一个content类型的Uri
                        Uri apkUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, context.getPackageName()+".fileprovider", apkFile);
                        // setFlags replaces any existing flags; the read grant lets the installer
                        // open the content URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {

                        // Older versions accept a plain file URI, and NEW_TASK is added only on
                        // this branch.
                        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    context.startActivity(intent);
                    // 等待5s 后退出当前界面

                    mainLooperHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Finishes whatever activity Unity treats as current 5000 ms after the
                            // installer starts, whether or not the user has finished installing.
                            UnityPlayer.currentActivity.finish();
                        }
                    } , 5000);

                } catch (Exception exception) {
                    // The flag is reset only here, so a later call may retry; no result is sent to
                    // Unity.
                    LogUtils.vTag(TAG, "installApplicationImp Error:" + exception.toString() + "\n" + exception.getStackTrace());
                    isRunningInstall = false;
                }
    }
     /**
      * ACTION_CALL dials at once and needs the CALL_PHONE permission; without it startActivity
      * throws a SecurityException that nothing here catches.
      */
     public void  CallPhone(String phoneNumber)   {
         Uri uri = Uri.parse("tel:" + phoneNumber);
         Intent intent = new Intent(Intent.ACTION_CALL, uri);
         context.startActivity(intent);
    }

     /**
      * Queues the copy on the main looper and returns before the clipboard changes.
      */
     public void CopyTextToClipboard(String src)     {

         Message copyMessage = mainLooperHandler.obtainMessage(HANDLER_COPY,src);
         mainLooperHandler.sendMessage(copyMessage);
    }

     public void CopyTextToClipboardImp(String src)     {

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stored as plain text under the label "data".
        ClipData clipData = ClipData.newPlainText("data", src);
        cmb.setPrimaryClip(clipData);
    }

    /**
     * Returns the literal string "null" when the clipboard is empty or its content is not plain
     * text, so callers compare against that text rather than a null reference. Only the first item
     * of the clip is read.
     */
    public String CopyClipboardToText()     {

        String  textfromclipBoard= "null";
        /* 剪贴板的引用*/

       ClipboardManager clipboard = (ClipboardManager)context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null && clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) { // 检查剪贴板是否为纯文本
                textfromclipBoard = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }


        return textfromclipBoard;
    }



    /**
     * Packs the callback object and method names into a Bundle for the main-looper handler.
     */
    public void OpenDeviceApn(String cbObj,String cbOk,String cbCancel)   {
        Message openApnMessage = mainLooperHandler.obtainMessage(HANDLER_OPEN_DEVICE_APN);
        Bundle data = new Bundle();
        data.putString("callbackObj",cbObj);
        data.putString("callbackOk",cbOk);
        data.putString("callbackCancel",cbCancel);
        openApnMessage.setData(data);
        mainLooperHandler.sendMessage(openApnMessage);
    }

    /**
     * Shows a fixed, non-cancelable network-error alert with one button. That button sends
     * cbCancel to cbObj with an empty string, and cbOk is only logged.
     */
    public void OpenDeviceApnImp(String cbObj,String cbOk,String cbCancel)   {

        LogUtils.dTag(TAG,"OpenDeviceApnImp - "+cbObj+" - "+cbOk+" - "+cbCancel);

        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
        customizeDialog.setTitle("网络提示信息");
        customizeDialog.setMessage("无法连接到网络，请重试！");
        customizeDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(cbObj, cbCancel, "");
                    }
                });

        AlertDialog dialog = customizeDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reports the active connection: "" when nothing is connected, "WIFI", or a generation label
     * for mobile. For example, LTE gives "4G", EDGE gives "2G" and HSPA gives "3G". Connection
     * types other than Wi-Fi and mobile, such as Ethernet, return "".
     */
    public String getApnType() {
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()){
            netType = "";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtype name is the result for any subtype not matched below.
            netType = networkInfo.getSubtypeName();
            LogUtils.eTag(TAG, "Network getSubtypeName : " + netType);
            int nSubType = networkInfo.getSubtype();
            switch (nSubType){
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "3G";
                    break;
                default:
                    // 其他子类型按名称判断，否则保留原始子类型名
                    if (netType.equalsIgnoreCase("TD-SCDMA")
                            || netType.equalsIgnoreCase("WCDMA")
                            || netType.equalsIgnoreCase("CDMA2000")) {
                        netType = "3G";
                    }
                    break;
            }
            LogUtils.eTag(TAG, "Network getSubtype : " + nSubType);
        }
        LogUtils.eTag(TAG, "Network Type : " + netType);
        return netType;
    }


    /**
     * Posts the dialog request to the main looper, with all eight arguments carried in a Bundle.
     */
    public void showMessageBox( int action, String title,String content,String ok,String cancel,String cbObj,String cbOk,String cbCancel)   {
        LogUtils.dTag(TAG,"showMessageBox: "+action);
        Message messageBoxMessage = mainLooperHandler.obtainMessage(HANDLER_SHOW_MESSAGE_BOX);
        Bundle data = new Bundle();
        data.putInt("action",action);
        data.putString("title",title);
        data.putString("content",content);

        data.putString("ok",ok);
        data.putString("cancel",cancel);

        data.putString("cbObj",cbObj);
        data.putString("cbOk",cbOk);
        data.putString("cbCancel",cbCancel);


        messageBoxMessage.setData(data);
        mainLooperHandler.sendMessage(messageBoxMessage);
    }

    public void showMessageBoxImp( int action, String title,String content,String ok,String cancel,String cbObj,String cbOk,String cbCancel)   {
        LogUtils.dTag(TAG,"showMessageBoxImp: "
                +action+" - "
                +title+" - "
                +content+" - "
                +ok+" - "
                +cancel+" - "
                +cbObj+" - "
                +cbOk+" - "
                +cbCancel
        );

        // Only action 0 opens a dialog; any other value is logged and ignored.
        switch (action){
            case 0:
                openAlertDialog(title,content,ok,cancel,cbObj,cbOk,cbCancel);
                break;
        }
    }

    /**
     * A two-button dialog that can be closed only through its buttons, not by back or an outside
     * touch.
     */
    private void openAlertDialog(String title, String content, String ok, String cancel, String cbObj, String cbOk, String cbCancel){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(title);
        alertDialog.setMessage(content);

        alertDialog.setPositiveButton(ok,new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // Both buttons call the same Unity method, cbCancel on cbObj. The argument, "true"
                // here and "false" for the negative button, tells the two apart, and cbOk is never
                // sent.
                UnityPlayer.UnitySendMessage(cbObj, cbCancel, "true");
            }

        });


        alertDialog.setNegativeButton(cancel,new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                UnityPlayer.UnitySendMessage(cbObj, cbCancel, "false");
            }

        });


        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
     /**
      * Returns the language code of the current configuration locale, for example "zh" or "en".
      */
     public String getLocalLanguage()  {
         return context.getResources().getConfiguration().locale.getLanguage();
    }
     /**
      * Schedules a local notification by starting NoticeService through AlarmManager delayMillis
      * from now. tag serves as both the PendingIntent request code and the "id" extra. With
      * FLAG_CANCEL_CURRENT, scheduling the same tag again replaces the earlier alarm, while alarms
      * with different tags coexist.
      */
     public void sendNotification(int tag,long delayMillis,String title,String content,boolean isRepeat)
     {
         LogUtils.dTag(TAG, "sendNotification " +
                 tag + " " +
                 delayMillis + " " +
                 title + " " +
                 content + " " +
                 isRepeat
         );
         Intent intent = new Intent(context, NoticeService.class);
         intent.putExtra("title", title);
         intent.putExtra("message", content);
         intent.putExtra("id", tag);
         PendingIntent pi = PendingIntent.getService(context, tag, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
         AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         if(isRepeat)    {
             // RTC_WAKEUP uses wall-clock time and wakes the device. For example, delayMillis
             // 3600000 fires first one hour from now, then every 86,400,000 ms.
             am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, ALARM_REPEAT_TIME, pi);
         }else{
             am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pi);
         }
     }
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final static long ALARM_REPEAT_TIME = 24 * 60 * 60 * 1000;      // 24 H

    /**
     * Cancels the pending alarm for tag, then clears every notification this app is showing, not
     * only the one for tag.
     */
    public void cleanNotification(int tag)
    {
        LogUtils.dTag(TAG, "cleanNotification - id:" + tag);
        Intent intent = new Intent(context, NoticeService.class);

        // Matches the alarm from sendNotification through the same component, request code and
        // mutability flag; extras are ignored when PendingIntents are compared.
        PendingIntent pi = PendingIntent.getService(context, tag, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
    /**
     * This getter and the next two delegate to CommonTool with the captured activity.
     */
    public String getDeviceID(){
         return CommonTool.getDeviceID(context);
    }

    public String getWifiMac(){
        return CommonTool.getWifiMac(context);
    }

    public String getIMEI(){
        return CommonTool.getIMEI(context);
    }

    /**
     * Reports this process's total PSS and private dirty memory in MB. Debug.MemoryInfo gives KB,
     * which is divided by 1024, so 153,600 KB of PSS prints "Pss:150". The pattern adds grouping
     * and up to two decimals, so 1536.5 prints "1,536.5". A missing ActivityManager or an empty
     * result yields "Get Memory Failed!".
     */
    public String getMemoryInfo(){

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return "Get Memory Failed!";

        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memInfo != null && memInfo.length != 0) {
            DecimalFormat dcf = new DecimalFormat("###,###.##");
            String infoPss = dcf.format((float)memInfo[0].getTotalPss()/1024);
            String infoPrivate = dcf.format((float)memInfo[0].getTotalPrivateDirty()/1024);
            return "Pss:" + infoPss + ", Private:" + infoPrivate;
        }
        else
            return "Get Memory Failed!";
    }

    /**
     * Counts the activities that can open url as a browsable VIEW intent; 0 means no app handles
     * it.
     */
    public int CanOpenUrl(String url) {

        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
         Uri uri = Uri.parse(url);
        intent.setData(uri);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (list == null){
            return 0;
        }

        return list.size();
    }

     /**
      * Starts a VIEW intent only for the http, https, weixin, alipay and alipays schemes, and any
      * other url is ignored without feedback. No handler check is made, so an unhandled link
      * throws ActivityNotFoundException; CanOpenUrl can be called first.
      */
     public void OpenUrl(String url)  {
        if(url.startsWith("http://")||url.startsWith("https://")){
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             Uri content_url = Uri.parse(url);
             intent.setData(content_url);
             context.startActivity(intent);
        }else if(url.startsWith("weixin://")){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }else if(url.startsWith("alipay://")||url.startsWith("alipays://")){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Only the alipay branch forces a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }

    }

    /**
     * Copies the file into Pictures/游戏截图 under the given name, then deletes the source once the
     * copy succeeded.
     */
    private void doSaveScreenShot(String path,String fileName){

        // An empty path or file name stops here, before any directory is created.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }
        String filePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                File.separator + "游戏截图";
        File dirTemp = new File(filePath);
        if (!dirTemp.exists()) {
            dirTemp.mkdirs();
        }

        // The source is deleted only when the copy returns true, so a failed copy leaves the
        // original in place. The gallery scan below runs either way.
        if (copyFileToNewPath(filePath + File.separator + fileName, path)) {
            deleteFile(path);
        }
        galleryAddPic(filePath + File.separator + fileName);
    }

    /**
     * Below Android M storage permissions are granted at install time, so the file is saved
     * directly. From M on, both read and write storage are checked. If either is missing, the
     * storage group is requested and the save happens in onGranted, while a denial does nothing.
     */
    public void screenShot(final String path, final String fileName) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)   {
            doSaveScreenShot(path,fileName);
        }else {

            boolean isGranted = PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

            LogUtils.d("读写权限：" + isGranted);
            LogUtils.d("showRequestPermissionRationale："+ActivityCompat.shouldShowRequestPermissionRationale(context,Manifest.permission.WRITE_EXTERNAL_STORAGE));

            if (isGranted) {
                doSaveScreenShot(path, fileName);
            } else {
                PermissionUtils.permission("android.permission-group.STORAGE")
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                UnitySDKUtilAction.instance.log("path " + path + "  fileName  " + fileName);

                                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
                                    return;
                                }
                                doSaveScreenShot(path, fileName);
                            }

                            @Override
                            public void onDenied() {

                            }
                        })
                        .rationale(new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(ShouldRequest shouldRequest) {
                                // again(true) repeats the permission request whenever a rationale
                                // would be shown.
                                shouldRequest.again(true);
                            }
                        })
                        .theme(new PermissionUtils.ThemeCallback() {
                            @Override
                            public void onActivityCreate(Activity activity) {
                                // Makes the permission helper activity full screen.
                                ScreenUtils.setFullScreen(activity);     // 全屏
                            }
                        }).request();
            }
        }
    }


    /**
     * Copies oldPath to newPath in 1444-byte chunks and overwrites newPath. Returns false when the
     * source is missing or a read or write throws. Errors while closing are only printed and do
     * not change the result.
     */
    private boolean copyFileToNewPath(String newPath, String oldPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File file = new File(oldPath);
            if (!file.exists()) {
                return false;
            }
            fis = new FileInputStream(file);
            fos = new FileOutputStream(newPath);
            int len = -1;
            byte[] bs = new byte[1444];
            // read returns -1 at end of file; each pass writes the len bytes actually read, which
            // can be fewer than the buffer holds.
            while ((len = fis.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 刷新照片到相册
     */
    private void galleryAddPic(String path) {
        // Asks the media scanner to index the file so it appears in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Deletes only regular files; a directory or a missing path is left alone, and the delete
     * result is ignored.
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }


    /**
     * Forwards step to UserLostAnalysis with the captured activity.
     */
    public void triggerStep(int step){
        //触发步骤
        UserLostAnalysis.triggerStep(context,step);
    }
    public String getVersionName(){
        return UserLostAnalysis.getVersionName(UnityPlayer.currentActivity);
    }

    /**
     * Reads the static counter kept by UserLostAnalysis.
     */
    public long getLaunchCount(){
        return UserLostAnalysis.launchCount;
    }
    /**
     * 判断是否安装目标应用
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    public int isPackageInstalled(String packageName) {
        // Stays 0 when getPackageInfo throws, which it does for a package that is not installed.
        // It becomes 1 only when the returned info carries the same name.
        int result = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if(packageInfo.packageName.equals(packageName)) {
                result =1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isIphoneX(){
        return false;
    }

    public void UploadUserData(String data) {
    }

    /**
     * Casts the activity to BaseUnityPlayerMainActiviy, so a different activity type throws
     * ClassCastException on the UI thread.
     */
    public void HideSysLuanchView() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseUnityPlayerMainActiviy) context).hideLogoLaunchView();
            }
        });
    }

    public void doGetForumUrl() {
    }


    /**
     * Passes url, postUrl and postData as extras to WebViewActivity. It is started from the
     * application context, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    public void startWebActivity(String url, String postUrl, String postData){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);

                intent.putExtra("url", url);
                intent.putExtra("postUrl", postUrl);
                intent.putExtra("postData", postData);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        });
    }


    /**
     * Schedules the app's launch intent 100 ms ahead with AlarmManager, then finishes the activity
     * and kills this process so the alarm starts a fresh one. Returns false only if a step throws
     * before the kill.
     */
    public boolean RestartGame(){

        try{
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            PendingIntent restartIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,restartIntent); // 0.1秒钟后重启应用

            context.finish();
            android.os.Process.killProcess(android.os.Process.myPid());

        }catch (Exception exception){
            LogUtils.vTag(TAG, "RestartGame Error:" + exception.toString() + "\n" + exception.getStackTrace());

            return false;
        }

        return true;
    }


    /**
     * Returns the channel config string from ConfigManager and logs it.
     */
    public String GetPkgChannelConfig(){
        String  pkgChannelConfig = ConfigManager.getInstance().getPkgChannelConfig();
        LogUtils.d("pkgChannelConfig :"+ pkgChannelConfig);
        return pkgChannelConfig;
    }

    /**
     * Returns the pay type from ConfigManager, handing it defPayType as the fallback.
     */
    public int GetPayType(int defPayType){
        return ConfigManager.getInstance().getPayType(defPayType);
    }

    /**
     * Forwards the action and raw param string, unchanged, to the current platform object from
     * ConfigManager.
     */
    public void DoAction(int action, String param){
        LogUtils.d(action+"DoAction "+ param);
        ConfigManager.getInstance().getCurPlatform().doAction(action, param);

    }

    public void InitX5(){

    }

}
