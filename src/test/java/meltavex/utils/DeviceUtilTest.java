/*
 * Exercises DeviceUtil against the main activity that GameTestBase starts; each test builds its
 * own DeviceUtil. Calls whose work is posted to the UI thread are followed by idle() before the
 * result is checked. Replies to the game are read back through lastMessage as
 * object|method|message. Server-side effects are awaited on GameServer's records.
 */
package meltavex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;
import meltavex.utils.sdk.tools.LogUtils;

public class DeviceUtilTest extends GameTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void progressDialogShowsAndHides() {
        DeviceUtil device = new DeviceUtil();
        // openProgressDlg posts to the UI thread, so the dialog exists only after idle.
        device.openProgressDlg(true);
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        device.openProgressDlg(false);
        idle();
        // Passing false hides the same dialog instance rather than creating a new one.
        assertFalse(progress.isShowing());
    }

    @Test
    public void installGoesThroughTheFileProviderAndResumesAfterSettings() throws Exception {
        DeviceUtil device = new DeviceUtil();
        File apk = new File(app.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // The APK is shared through the FileProvider as a content URI under files, not as a file
        // path, with the package-archive MIME type.
        device.installApplication(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://meltavex.utils.fileprovider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Five seconds after the installer starts, the activity is finishing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());

        // A new main activity and DeviceUtil replace the finishing ones for the permission path.
        activity = org.robolectric.Robolectric.buildActivity(meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy.class).setup().get();
        device = new DeviceUtil();
        // With unknown-source installs refused, checkInstallPermission is false, and
        // startInstallSetting opens this package's settings page under QUEST_CODE_INSTALL.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(device.checkInstallPermission());
        device.startInstallSetting(apk.getPath());
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceUtil.QUEST_CODE_INSTALL, settings.requestCode);
        assertEquals("package:meltavex.utils", settings.intent.getDataString());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(device.checkInstallPermission());
        // Delivering the result runs BaseUnityPlayerMainActiviy.onActivityResult, which now sees
        // the permission and starts the install again with the same content URI.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals("content://meltavex.utils.fileprovider/files/update.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void callPhoneDialsTheNumber() {
        // ACTION_CALL with a tel URI dials directly instead of only showing the dialer.
        new DeviceUtil().CallPhone("0812345678");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0812345678", call.getDataString());
    }

    @Test
    public void clipboardRoundTrip() {
        DeviceUtil device = new DeviceUtil();
        // An empty clipboard reads back as the text null.
        assertEquals("null", device.CopyClipboardToText());
        device.CopyTextToClipboard("invite-code-77");
        // The copy is posted to the UI thread, so it is visible only after idle.
        idle();
        assertEquals("invite-code-77", device.CopyClipboardToText());
    }

    @Test
    public void apnDialogAndTypes() {
        DeviceUtil device = new DeviceUtil();
        device.OpenDeviceApn("NetObj", "OnOk", "OnRetry");
        idle();
        // The APN dialog's positive button calls OnRetry on NetObj with an empty message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("NetObj|OnRetry|", lastMessage());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi maps to WIFI, LTE to 4G, UMTS to 3G, and no active network to the empty string.
        assertEquals("WIFI", device.getApnType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", device.getApnType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        assertEquals("3G", device.getApnType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", device.getApnType());
    }

    @Test
    public void messageBoxAnswersWhichButtonWasPressed() {
        DeviceUtil device = new DeviceUtil();
        device.showMessageBox(1, "Quit?", "Leave the table", "Yes", "No", "Box", "OnOk", "OnAnswer");
        idle();
        // Type 1 shows no dialog; type 0 shows one with the given message.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        device.showMessageBox(0, "Quit?", "Leave the table", "Yes", "No", "Box", "OnOk", "OnAnswer");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the table", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The answer goes to the last callback name, with true for the positive button and false
        // for the negative one.
        assertEquals("Box|OnAnswer|true", lastMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Box|OnAnswer|false", lastMessage());
    }

    @Test
    public void notificationsAreScheduledAndCleaned() {
        DeviceUtil device = new DeviceUtil();
        assertEquals("en", device.getLocalLanguage());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();
        // With id 3, a 60000 ms delay and repeat on, the alarm fires no earlier than now plus
        // 60000 and repeats every 86400000 ms, which is one day.
        device.sendNotification(3, 60000, "Gift", "Your gift is ready", true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000);
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
        // The alarm's intent is immutable and starts NoticeService with the message and the id.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        Intent notice = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NoticeService.class.getName(), notice.getComponent().getClassName());
        assertEquals("Your gift is ready", notice.getStringExtra(NoticeService.MESSAGE));
        assertEquals(3, notice.getIntExtra(NoticeService.ID, 0));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3,
                new android.app.Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // Cleaning id 3 removes both the scheduled alarm and the posted notification with that id.
        device.cleanNotification(3);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void deviceIdentifiersAndMemory() {
        DeviceUtil device = new DeviceUtil();
        assertEquals(android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID), device.getDeviceID());
        assertEquals(((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(), device.getWifiMac());
        // Without READ_PHONE_STATE the IMEI is empty; once the permission is granted it is the
        // telephony device id.
        assertEquals("", device.getIMEI());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", device.getIMEI());
        // Memory is reported as Pss and Private figures, or as a fixed failure text.
        assertTrue(device.getMemoryInfo().matches("Pss:[0-9.,]+, Private:[0-9.,]+|Get Memory Failed!"));
        // The screen size in inches must come out positive on the test display.
        assertTrue(DeviceUtil.getScreenInches(activity) > 0);
    }

    @Test
    public void urlsOpenOnlyForKnownSchemes() {
        DeviceUtil device = new DeviceUtil();
        // The result is 0 while no activity handles the link, and 1 once a handler is registered
        // for the VIEW intent with the DEFAULT and BROWSABLE categories.
        assertEquals(0, device.CanOpenUrl("weixin://dl/chat"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/chat"))
                .addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, wechat);
        assertEquals(1, device.CanOpenUrl("weixin://dl/chat"));

        device.OpenUrl("ftp://files.example/game.zip");
        // An ftp link starts nothing; an https link starts a viewer with the same URI.
        assertNull(shadowOf(activity).getNextStartedActivity());
        device.OpenUrl("https://m.company.example/news");
        assertEquals("https://m.company.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
        device.OpenUrl("alipays://platformapi/startapp");
        // The third scheme is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screenShotIsMovedToPicturesAndScanned() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = new File(app.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{7, 8, 9});
        // With storage permission granted, the file is moved into the 游戏截图 folder under public
        // Pictures, the source is deleted, and a media-scan broadcast is sent for the new file.
        new DeviceUtil().screenShot(shot.getPath(), "table-1.png");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "游戏截图/table-1.png");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(saved.toPath()));
        assertFalse(shot.exists());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // A copy that fails, here onto a folder of the same name, leaves the source in place.
        Files.write(shot.toPath(), new byte[]{1});
        // A folder with the target's name makes the copy fail, so the source file stays.
        new File(saved.getParentFile(), "table-2.png").mkdirs();
        new DeviceUtil().screenShot(shot.getPath(), "table-2.png");
        assertTrue(shot.exists());
    }

    @Test
    public void stepsVersionLaunchCountAndPackages() throws Exception {
        DeviceUtil device = new DeviceUtil();
        assertEquals("1.0.0", device.getVersionName());
        // The launch count matches the value UserLostAnalysis took at start-up.
        assertEquals(UserLostAnalysis.launchCount, device.getLaunchCount());
        assertTrue(device.getLaunchCount() >= 1);
        // The result is 1 for an installed package and 0 otherwise.
        assertEquals(1, device.isPackageInstalled(app.getPackageName()));
        assertEquals(0, device.isPackageInstalled("com.not.installed"));
        int step = currentStep() + 1;
        device.triggerStep(step);
        String imei = device.getDeviceID();
        // The awaited report carries the device ID and this step number.
        await(() -> GameServer.stepReports.contains(imei + " type=" + step));
    }

    @Test
    public void startWebActivityHandsItsExtras() {
        // The three arguments travel as the url, postUrl and postData extras of the
        // WebViewActivity intent.
        new DeviceUtil().startWebActivity("https://m.company.example/pay.html", SERVER, "pack=00");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.company.example/pay.html", web.getStringExtra("url"));
        assertEquals(SERVER, web.getStringExtra("postUrl"));
        assertEquals("pack=00", web.getStringExtra("postData"));
    }

    @Test
    public void restartGameSchedulesTheLauncherAndEnds() {
        // RestartGame returns true, finishes the activity, kills the process and leaves an alarm
        // that relaunches the main activity.
        assertTrue(new DeviceUtil().RestartGame());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent launch = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy", launch.getComponent().getClassName());
    }

    @Test
    public void channelConfigAndPayTypes() throws Exception {
        DeviceUtil device = new DeviceUtil();
        JSONObject config = new JSONObject(device.GetPkgChannelConfig());
        // The channel config carries channel 1003, type 1, platform type 1003, the product name
        // and the account ID prefix.
        assertEquals(1003, config.getInt("channelID"));
        assertEquals(1, config.getInt("channelType"));
        assertEquals(1003, config.getInt("channelPlatformType"));
        assertEquals("Meltavex", config.getString("productName"));
        assertEquals("th_", config.getString("channelAccountIDPrefix"));
        // Pay type by channel: 1003 gives 1101, 1012 gives 1108, and the two other values tried
        // give 27.
        assertEquals(1101, device.GetPayType(1003));
        assertEquals(1108, device.GetPayType(1012));
        assertEquals(27, device.GetPayType(100));
        assertEquals(27, device.GetPayType(5));
    }

    @Test
    public void doActionReportsToAnalytics() {
        initSdk();
        DeviceUtil device = new DeviceUtil();
        // The recorders are cleared so that only this test's events are counted.
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedPurchases.clear();
        device.DoAction(DeviceUtil.ACTION_PAY, "{\"payType\":\"google\",\"money\":\"35\",\"totalPay\":\"35\"}");
        device.DoAction(DeviceUtil.ACTION_UNLOCKCANNON, "{\"UnlockCannonLevel\":7}");
        // Text that is not JSON must not throw.
        device.DoAction(DeviceUtil.ACTION_LOGIN, "not json");
        device.DoAction(DeviceUtil.ACTION_PAY, "{\"payType\":\"google\",\"totalPay\":\"60\"}");
        // Of the four calls, exactly three produce Firebase events; the second pay has no money
        // field yet is still logged as a Facebook purchase of 60.
        assertEquals(3, FirebaseAnalytics.loggedEvents.size());
        assertTrue(FirebaseAnalytics.loggedEvents.get(0).startsWith("purchase"));
        assertTrue(FirebaseAnalytics.loggedEvents.get(0).contains("price=35"));
        assertEquals("level_up level=7", FirebaseAnalytics.loggedEvents.get(1));
        // Purchases are logged in HKD using the totalPay amount.
        assertEquals(Arrays.asList("35 HKD", "60 HKD"), AppEventsLogger.loggedPurchases);
    }

    @Test
    public void hideSysLaunchViewRemovesTheLogo() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds two children while the logo covers the Unity view;
        // HideSysLuanchView posts the removal, so one child remains after idle.
        assertEquals(2, content.getChildCount());
        new DeviceUtil().HideSysLuanchView();
        idle();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void systemLogHonoursTheLogSwitch() {
        ShadowLog.clear();
        // The switch is off when the test starts, so this line is dropped; the finally block turns
        // it off again for the other tests.
        DeviceUtil.SystemLog("hidden line");
        LogUtils.getConfig().setLogSwitch(true);
        try {
            DeviceUtil.SystemLog("shown line");
        } finally {
            LogUtils.getConfig().setLogSwitch(false);
        }
        // Only the line logged while the switch was on arrives, at DEBUG level under the
        // SDKUtilAction tag.
        assertEquals(1, ShadowLog.getLogsForTag("SDKUtilAction").size());
        assertEquals("shown line", ShadowLog.getLogsForTag("SDKUtilAction").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("SDKUtilAction").get(0).type);
    }
}
