package meltavex.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import gameserver.GameServer;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

/**
 * Plays the game's side: the game-server stand-in on 127.0.0.1, the main activity as Android
 * starts it, and UnitySDKUtilAction as the game's C# creates it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected static final String GAME_OBJECT = "SDKRoot";
    protected static final String CALLBACK = "OnSDKResult";
    /**
     * Read once when the class loads. startServer and initSdk expect a full URL with an explicit
     * port, and the path "/index" is what purchaseConfig swaps for "/pay".
     */
    protected static final String SERVER = System.getProperty(UserLostAnalysis.URL_API_PROPERTY);

    protected UnityPlayerMainActiviy activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, on the port of SERVER, so the URLs handed to the SDK reach
        // this server.
        GameServer.start(URI.create(SERVER).getPort());
    }

    /** Starts the game's activity, once step 0, reported at the process's first start, has been answered. */
    @Before
    public void startGame() throws Exception {
        // The list is static and shared across tests, so it is cleared first and lastMessage only
        // sees this test's messages.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();
        // currentStep stays below 0 until step 0 is answered. Tests that compare steps need that
        // baseline.
        await(() -> currentStep() >= 0);
    }

    /** The highest step the server answered, as UserLostAnalysis keeps it. */
    protected static int currentStep() throws Exception {
        // Read by reflection, so renaming the field fails here at run time with
        // NoSuchFieldException.
        Field field = UserLostAnalysis.class.getDeclaredField("currentStep");
        field.setAccessible(true);
        return field.getInt(null);
    }

    protected UnitySDKUtilAction initSdk() {
        UnitySDKUtilAction sdk = new UnitySDKUtilAction(GAME_OBJECT, CALLBACK);
        // Both addresses name the same server, so a post that falls back from url_api still
        // reaches it.
        sdk.initSDKAndSetPlatfromConfig("{\"url_api\":\"" + SERVER + "\",\"url_ip\":\"" + SERVER + "\"}");
        return sdk;
    }

    protected static void idle() {
        // Work posted to the main thread runs only when the looper is idled, including callbacks
        // sent from HTTP threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one that already holds returns without
        // idling.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The sleep gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /** The JSON answer of the last message the game's C# side received. */
    protected static JSONObject lastAnswer() throws Exception {
        // A message reads "object|callback|json". A limit of 3 keeps any '|' inside the JSON, so
        // "SDKRoot|OnSDKResult|{\"a\":\"x|y\"}" still yields the whole object. An empty list gives
        // "", and indexing [2] then throws.
        return new JSONObject(lastMessage().split("\\|", 3)[2]);
    }

    /** The last message the game's C# side received. */
    protected static String lastMessage() {
        // Messages may arrive from other threads, so the emptiness check and the read happen under
        // one lock.
        synchronized (UnityPlayer.sentMessages) {
            return UnityPlayer.sentMessages.isEmpty() ? "" : UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        }
    }
}
