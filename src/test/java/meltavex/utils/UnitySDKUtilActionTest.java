package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.LogUtils;

public class UnitySDKUtilActionTest extends GameTestBase {

    @After
    public void resetStore() {
        // These switches are static, so they are restored here to keep a test's store setup from
        // reaching the next one.
        BillingClient.setPaying(false);
        BillingClient.setStoreProducts(null);
        ConfigManager.getInstance().setLuaVersion(true);
    }

    @Test
    public void initLoadsPlatformsByIdInBothForms() {
        UnitySDKUtilAction sdk = new UnitySDKUtilAction(GAME_OBJECT, CALLBACK);
        // The two-argument form ignores its first argument; with the Lua version on, the config
        // goes to platform 1003, which also becomes the current platform.
        sdk.initSDKAndSetPlatfromConfig("unused", "{\"url_api\":\"" + SERVER + "\"}");
        Platform th = sdk.getPlatform(1003);
        assertEquals("ThPlatform", th.name());
        assertSame(th, ConfigManager.getInstance().getCurPlatform());
        assertFalse(sdk.isPlatformInstalled(1003));
        assertTrue(sdk.isPlatformInstalled(4242));

        // With the Lua version off, the config's top-level keys are platform ids: 1003 is built
        // anew, "77" yields no platform, and a key that is not a number throws
        // NumberFormatException.
        ConfigManager.getInstance().setLuaVersion(false);
        sdk.initSDKAndSetPlatfromConfig("{\"1003\":{\"url_api\":\"" + SERVER + "\"},\"77\":{}}");
        assertNotSame(th, sdk.getPlatform(1003));
        assertNull(sdk.getPlatform(77));
        assertThrows(NumberFormatException.class, () -> sdk.initSDKAndSetPlatfromConfig("{\"abc\":{}}"));
    }

    /** Answers the sign-in stand-in's login screen as a user typing a name; gives the token it signs in with. */
    private String logIn(UnitySDKUtilAction sdk, String name) throws Exception {
        // Request 11 on platform 1003 with LoginType Facebook starts the sign-in screen for a
        // result on the main activity.
        sdk.authorize(11, 1003, "{\"LoginType\":\"Facebook\"}");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        // The screen's form is the content view's first child: child 0 is the name field and child
        // 1 the button that finishes it.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        // Hands the screen's result code and intent back to the main activity as Android would;
        // idle then runs the work this queues before the answer is read.
        shadowOf(activity).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return shadowOf(screen).getResultIntent().getStringExtra(FacebookActivity.EXTRA_TOKEN);
    }

    @Test
    public void authorizeWithFacebookThenGetUserInfo() throws Exception {
        UnitySDKUtilAction sdk = initSdk();
        // Cleared just before sign-in, with logging on only during it, so the token check covers
        // exactly this login.
        ShadowLog.clear();
        LogUtils.getConfig().setLogSwitch(true);
        String token;
        try {
            token = logIn(sdk, "Somchai");
        } finally {
            LogUtils.getConfig().setLogSwitch(false);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log line may contain the token that sign-in returned.
            assertFalse(item.msg.contains(token));
        }
        JSONObject answer = lastAnswer();
        assertEquals("complete", answer.getString("status"));
        assertEquals(1, answer.getInt("action"));
        assertEquals(1003, answer.getInt("platform"));
        String accountId = answer.getJSONObject("res").getString("accountId");
        // The account id is the name's hashCode with the sign bit cleared, so it is never
        // negative; a hash of -1 would give 2147483647.
        assertEquals(String.valueOf("Somchai".hashCode() & 0x7fffffff), accountId);

        sdk.getUserInfo(12, 1003);
        JSONObject info = lastAnswer().getJSONObject("res");
        // Request 12 is answered with action 8, carrying the same account id, the typed name and a
        // picture URL ending in the id.
        assertEquals(8, lastAnswer().getInt("action"));
        assertEquals(accountId, info.getString("accountId"));
        assertEquals("Somchai", info.getString("nickname"));
        assertTrue(info.getString("figureurl_1").endsWith(accountId + "/picture"));
    }

    @Test
    public void authorizeAnswersCancelAndError() throws Exception {
        UnitySDKUtilAction sdk = initSdk();
        sdk.authorize(13, 1003, "{\"LoginType\":\"Facebook\"}");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data is answered with status cancel.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastAnswer().getString("status"));

        // A name of only a space is rejected with error "no user name", so blank names count as
        // missing.
        logIn(sdk, " ");
        assertEquals("error", lastAnswer().getString("status"));
        assertEquals("no user name", lastAnswer().getString("res"));

        // Google sign-in starts no screen and sends nothing back, so the message count stays the
        // same.
        int before = UnityPlayer.sentMessages.size();
        sdk.authorize(14, 1003, "{\"LoginType\":\"Google\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(before, UnityPlayer.sentMessages.size());
    }

    private static String purchaseConfig(String product, String order) {
        // The extra field is the googlePay object as JSON text, quoted by JSONObject.quote so that
        // extra is a string. returnUrl swaps "/index" for "/pay" in the server address, so
        // ".../index" becomes ".../pay".
        String extra = "{\"googlePay\":{\"ProductID\":\"" + product + "\",\"OrderNo\":\"" + order
                + "\",\"returnUrl\":\"" + SERVER.replace("/index", "/pay") + "\"}}";
        return "{\"productID\":\"" + product + "\",\"tradeNo\":\"" + order + "\",\"money\":\"30\",\"extra\":"
                + JSONObject.quote(extra) + "}";
    }

    @Test
    public void paidPurchaseIsAnsweredAndNotifiedToTheServer() throws Exception {
        UnitySDKUtilAction sdk = initSdk();
        // With paying on, the store completes the purchase; it is answered with action 10 and
        // status complete.
        BillingClient.setPaying(true);
        sdk.purchase(20, 1003, purchaseConfig("gem_100", "order-paid"));
        idle();
        assertEquals("complete", lastAnswer().getString("status"));
        assertEquals(10, lastAnswer().getInt("action"));
        Context app = RuntimeEnvironment.getApplication();
        // isPayFinish in the PayInfo preferences turns true only after the payment notice was
        // handled, so it marks the point at which the notice can be checked.
        await(() -> app.getSharedPreferences("PayInfo", 0).getBoolean("isPayFinish", false));
        Map<String, String> notice = GameServer.payNotices.get(GameServer.payNotices.size() - 1);
        assertEquals("order-paid", notice.get("orderno"));
        assertEquals("gem_100", new JSONObject(notice.get("app_data")).getString("productId"));
        // The stored URL is the returnUrl from the purchase config.
        assertTrue(app.getSharedPreferences("PayInfo", 0).getString("url", "").endsWith("/pay"));
    }

    @Test
    public void unpaidAndUnknownPurchasesAnswerCancelAndError() throws Exception {
        UnitySDKUtilAction sdk = initSdk();
        // Paying is off by default, so the purchase is answered with cancel.
        sdk.purchase(21, 1003, purchaseConfig("gem_100", "order-unpaid"));
        idle();
        assertEquals("cancel", lastAnswer().getString("status"));

        BillingClient.setStoreProducts(Collections.singleton("gem_500"));
        // With only gem_500 on sale, gem_100 is answered at once with an error that names the
        // product.
        sdk.purchase(22, 1003, purchaseConfig("gem_100", "order-unknown"));
        assertEquals("error", lastAnswer().getString("status"));
        assertTrue(lastAnswer().getString("res").contains("gem_100"));
    }

    @Test
    public void plainPurchaseReadsTheTopLevelFields() throws Exception {
        UnitySDKUtilAction sdk = initSdk();
        // With the Lua version off, ProductID and OrderNo are read from the top level, with no
        // extra or returnUrl.
        ConfigManager.getInstance().setLuaVersion(false);
        BillingClient.setPaying(true);
        BillingClient.setStoreProducts(Collections.singleton("gem_9"));
        sdk.purchase(23, 1003, "{\"ProductID\":\"gem_9\",\"OrderNo\":\"order-plain\"}");
        idle();
        assertEquals("complete", lastAnswer().getString("status"));
        // The whole notice list is searched because it is shared with other tests and this order's
        // notice need not be last.
        await(() -> {
            for (Map<String, String> notice : GameServer.payNotices) {
                if ("order-plain".equals(notice.get("orderno"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void actionNativelyAndShareSetTheCurrentAction() {
        UnitySDKUtilAction sdk = initSdk();
        Platform th = sdk.getPlatform(1003);
        // ActionType 13 sets ACTION_LEAVE_GAME, and type 26 leaves the current action unchanged.
        sdk.actionNatively(30, 1003, "{\"ActionType\":\"13\"}");
        assertEquals(Platform.ACTION_LEAVE_GAME, th.curAction);
        sdk.actionNatively(31, 1003, "{\"ActionType\":\"26\"}");
        assertEquals(Platform.ACTION_LEAVE_GAME, th.curAction);
        // Calling the platform directly with type 16 returns true and sets ACTION_ENTERLOADING.
        assertTrue(th.actionNatively(new HashMap<>(Collections.singletonMap("ActionType", "16")), null));
        assertEquals(Platform.ACTION_ENTERLOADING, th.curAction);
        sdk.shareContent(32, 1003, "{\"title\":\"Win\"}", 1);
        assertEquals(Platform.ACTION_SHARE, th.curAction);
        // This platform's channel id is empty.
        assertEquals("", sdk.getChannelID(33, 1003));
    }

    @Test
    public void startupParamsFollowTheLaunchIntent() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("meltavex://invite?code=42"));
        // A second main activity with its own deep-link launch intent; getStartupParams is
        // expected to give that intent's data URI as text.
        ActivityController<UnityPlayerMainActiviy> main = Robolectric.buildActivity(UnityPlayerMainActiviy.class, launch).setup();
        UnitySDKUtilAction sdk = new UnitySDKUtilAction(GAME_OBJECT, CALLBACK);
        assertEquals("meltavex://invite?code=42", sdk.getStartupParams(1));
        // After a new intent, the startup params follow the latest URI rather than the launch one.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("meltavex://invite?code=43")));
        assertEquals("meltavex://invite?code=43", sdk.getStartupParams(2));
    }

    @Test
    public void callbacksSendEachOutcomeToTheGame() throws Exception {
        UnitySDKUtilAction sdk = initSdk();
        Platform th = sdk.getPlatform(1003);
        HashMap<String, Object> res = new HashMap<>();
        res.put("score", 9);
        // actionForeignly sends "SDKRoot|OnSDKResult|" and then JSON with the result map under res
        // and status complete.
        sdk.actionForeignly(th, 12, res);
        assertTrue(lastMessage().startsWith(GAME_OBJECT + "|" + CALLBACK + "|"));
        assertEquals(9, lastAnswer().getJSONObject("res").getInt("score"));
        assertEquals("complete", lastAnswer().getString("status"));
        sdk.CallCSFunc(th, 12, res);
        assertEquals("callCSFunc", lastAnswer().getString("status"));
        sdk.ationCancel(th, 12);
        assertEquals("cancel", lastAnswer().getString("status"));
        // An error answer carries the Throwable's message as res, and its reqID is expected to be
        // 0.
        sdk.ationError(th, 12, new Throwable("network down"));
        assertEquals("error", lastAnswer().getString("status"));
        assertEquals("network down", lastAnswer().getString("res"));
        assertEquals(0, lastAnswer().getInt("reqID"));
    }
}
