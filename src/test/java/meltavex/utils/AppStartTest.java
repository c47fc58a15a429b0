/*
 * Checks what happens when the app process and its screens start. It covers what is read and
 * reported at start-up, the main activity's logo and startup params, resending of a stored payment
 * notice, crash reporting, and the notice, web view, keep-alive and messaging services. Effects on
 * GameServer are checked with await because the app sends them off the test thread. The activity,
 * SERVER, await and idle come from GameTestBase.
 */
package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;
import meltavex.utils.sdk.engine.unity3d.CrashManager;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;
import meltavex.utils.sdk.platform.th.MyFirebaseMessagingService;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.keepalive.KeepAliveService;

public class AppStartTest extends GameTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartReadsChannelCountsLaunchAndReportsStepZero() throws Exception {
        // These are values UserLostAnalysis captured at process start: channel 1003 and a launch
        // count of at least 1.
        assertEquals(1003, UserLostAnalysis.channelID);
        assertTrue(UserLostAnalysis.launchCount >= 1);
        // Start-up must install CrashManager as the default handler for uncaught exceptions.
        assertSame(CrashManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        String imei = CommonTool.getDeviceID(app);
        // Step 0 is reported under the device ID, so the wait ends when the server has recorded
        // that ID with type=0.
        await(() -> GameServer.stepReports.contains(imei + " type=0"));
    }

    @Test
    public void mainActivityShowsLogoAndKeepsStartupParams() {
        Intent launch = new Intent(app, UnityPlayerMainActiviy.class).setData(Uri.parse("meltavex://start?room=7"));
        UnityPlayerMainActiviy main = Robolectric.buildActivity(UnityPlayerMainActiviy.class, launch).setup().get();
        // The intent's data string becomes startupParams unchanged.
        assertEquals("meltavex://start?room=7", main.startupParams);
        // Two children: the Unity view and the logo overlay added in onCreate.
        assertEquals(2, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        // The inherited activity was started without data, so its params are empty rather than
        // null.
        assertEquals("", activity.startupParams);
    }

    @Test
    public void mainActivityResendsOnlyAnUnfinishedPayNotice() throws Exception {
        // Clears the static UnitySDKUtilAction instance before the two activity starts below.
        UnitySDKUtilAction.instance = null;
        SharedPreferences sp = app.getSharedPreferences("PayInfo", Context.MODE_PRIVATE);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseToken\":\"tok\"}";
        // The stored record is the purchase JSON, a second field and the order number, joined by
        // commas. isPayFinish true marks it as delivered, so resend-1 must never reach the server.
        sp.edit().putString("pay", json + ",ab12cd," + "resend-1").putBoolean("isPayFinish", true)
                .putString("url", SERVER.replace("/index", "")).commit();
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        sp.edit().putString("pay", json + ",ab12cd," + "resend-2").putBoolean("isPayFinish", false).commit();
        // This start finds isPayFinish false, so it must post the notice, after which the flag
        // turns true.
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        await(() -> sp.getBoolean("isPayFinish", false));
        List<String> orders = new ArrayList<>();
        for (Map<String, String> notice : GameServer.payNotices) {
            orders.add(notice.get("orderno"));
        }
        assertTrue(orders.contains("resend-2"));
        assertFalse(orders.contains("resend-1"));
        // The JSON part of the stored record is sent as app_data.
        assertEquals(json, GameServer.payNotices.get(orders.indexOf("resend-2")).get("app_data"));
    }

    @Test
    public void crashIsReportedToTheServerThenPassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before CrashManager.init so the test can capture the exception that
        // CrashManager passes on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        CrashManager.getInstance().init(app);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in game thread");
        });
        crashing.start();
        crashing.join(10000);
        // join waits up to ten seconds for the thread to end; the passed-on throwable must be the
        // original one.
        assertEquals("boom in game thread", passedOn.get(0).getMessage());
        await(() -> {
            for (Map<String, String> report : GameServer.errorReports) {
                if (report.get("ErrorCon").contains("boom in game thread")) {
                    // The report containing this crash text must carry channel 1003 in ditch.
                    return "1003".equals(report.get("ditch"));
                }
            }
            return false;
        });
    }

    @Test
    public void noticeServiceNotifiesAndOpensTheGame() {
        Intent intent = new Intent(app, NoticeService.class)
                .putExtra(NoticeService.TITLE, "Energy full").putExtra(NoticeService.MESSAGE, "Come back").putExtra(NoticeService.ID, 5);
        // Starting the service with a title, a message and id 5 must post notification 5 with that
        // text.
        Robolectric.buildService(NoticeService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Energy full", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerMainActiviy.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification opens the main activity, and its pending intent must be
        // immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void webViewLoadsPagePostsDataAndFollowsItsLinks() throws Exception {
        // The post body is a pack field holding a DES-encrypted query string; the server decoding
        // it is what records the web-page step with type2=77.
        String pack = "pack=" + DES.encrypt("Action=setUserRunoffData&KindID=8&ditch=1003&imei=web-page&type2=77", DES.DES_KEY_STRING);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://m.company.example/pay.html")
                .putExtra("postUrl", SERVER).putExtra("postData", pack);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(app.getResources().getIdentifier("WebView", "id", app.getPackageName()));
        View splash = web.findViewById(app.getResources().getIdentifier("splash_view", "id", app.getPackageName()));
        assertEquals("https://m.company.example/pay.html", shadowOf(webView).getLastLoadedUrl());
        // The page stays invisible behind the splash until it signals that loading is complete.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        await(() -> GameServer.stepReports.contains("web-page type2=77"));

        // Ordinary links load in the same WebView rather than being handed to another app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.company.example/item.html");
        assertEquals("https://m.company.example/item.html", shadowOf(webView).getLastLoadedUrl());
        // The onloadcompleted link reveals the WebView and hides the splash.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "meltavex://onloadcompleted");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, splash.getVisibility());

        shadowOf(webView).setCanGoBack(true);
        // When the WebView has history, Back is consumed; the test expects the index page to load
        // and the activity to stay open.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("https://m.company.example/index.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // The closeactivity link finishes the activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "meltavex://closeactivity");
        assertTrue(web.isFinishing());
    }

    @Test
    public void keepAliveServiceIsStartedByDeviceUtilAndStaysStarted() {
        new DeviceUtil();
        // Constructing DeviceUtil starts KeepAliveService, so the next started service is that
        // one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }

    @Test
    public void firebaseMessagingServiceIsDeclaredForMessages() {
        Intent messages = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().queryIntentServices(messages, 0).get(0).serviceInfo.name);
        // A new token must be accepted without throwing.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
    }
}
