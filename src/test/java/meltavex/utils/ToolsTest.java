package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import gameserver.GameServer;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.Hashon;
import meltavex.utils.sdk.tools.JRTTADTool;
import meltavex.utils.sdk.tools.NetClient;
import meltavex.utils.sdk.tools.PostRequest;
import meltavex.utils.sdk.tools.PostRequest2;
import meltavex.utils.sdk.tools.PostTriggerStepUtils;
import meltavex.utils.sdk.tools.PostUtils;
import meltavex.utils.sdk.tools.SHA1SignUtils;

public class ToolsTest extends GameTestBase {
    /**
     * The Robolectric application context; tests use it for the device id and as the context of
     * step triggers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A server on 127.0.0.1 that answers HTTP 500 to its first failures posts, then {"code":0}. */
    private static String flakyServer(int failures, AtomicInteger posts) throws Exception {
        // Port 0 lets the system pick a free port, so each call gets its own server; the returned
        // URL reads the real port back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request counts, whatever its path or method: with failures = 2, posts 1 and 2
            // get 500 "busy" and post 3 gets 200 {"code":0}; Integer.MAX_VALUE keeps it failing
            // for the whole test.
            boolean fail = posts.incrementAndGet() <= failures;
            byte[] body = (fail ? "busy" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count of the body, which a response must match
            // exactly.
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        // Nothing in this class stops the server, so it keeps serving for the rest of the run.
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index";
    }

    /**
     * field.get(null) reads a static field only; a wrong name throws NoSuchFieldException, which
     * fails the test or the await that calls it.
     */
    private static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Builds the form body that the posting tools send: "pack=" followed by the plain query,
     * DES-encrypted with the shared key.
     */
    private static String pack(String data) throws Exception {
        return "pack=" + DES.encrypt(data, DES.DES_KEY_STRING);
    }

    @Test
    public void triggerStepReportsOnlyStepsAheadOfTheServer() throws Exception {
        String imei = CommonTool.getDeviceID(app);
        // Ten above the answered step keeps this step ahead of anything earlier tests reported;
        // for a current step of 3 it triggers 13, then 12 and 14.
        int step = currentStep() + 10;
        UserLostAnalysis.triggerStep(app, step);
        // Waiting until the server's answer lifts currentStep to step makes step the high mark
        // before the lower and higher steps are triggered.
        await(() -> currentStep() == step);
        UserLostAnalysis.triggerStep(app, step - 1);
        UserLostAnalysis.triggerStep(app, step + 1);
        // step - 1 was triggered before step + 1, so once step + 1's report arrives, the absence
        // check below does not run before the earlier trigger was handled.
        await(() -> GameServer.stepReports.contains(imei + " type=" + (step + 1)));
        assertFalse(GameServer.stepReports.contains(imei + " type=" + (step - 1)));
    }

    @Test
    public void triggerStep2ReportsEachStepOnce() throws Exception {
        String imei = CommonTool.getDeviceID(app);
        UserLostAnalysis.triggerStep_2(app, 42);
        UserLostAnalysis.triggerStep_2(app, 42);
        // The second call for 42 comes before its answer is recorded; this waits until
        // step_2_Count, keyed by the step as text, holds "42".
        await(() -> ((Map<?, ?>) staticField(UserLostAnalysis.class, "step_2_Count")).containsKey("42"));
        UserLostAnalysis.triggerStep_2(app, 42);
        UserLostAnalysis.triggerStep_2(app, 43);
        await(() -> GameServer.stepReports.contains(imei + " type2=43"));
        // Four calls for 42 across both phases must leave exactly one report: a repeat is dropped
        // both before and after the first answer.
        assertEquals(1, Collections.frequency(GameServer.stepReports, imei + " type2=42"));
    }

    @Test
    public void triggerStepToUrlPostsTheEncryptedData() throws Exception {
        // The URL form takes an already packed body and posts it as is; the unique imei lets the
        // report be found among those of other tests.
        UserLostAnalysis.triggerStep(SERVER, pack("Action=setUserRunoffData&KindID=8&ditch=1003&imei=url-post&type=3"));
        await(() -> GameServer.stepReports.contains("url-post type=3"));
    }

    @Test
    public void postTriggerStepSwitchesToTheIpAddressWhenTheApiFails() throws Exception {
        AtomicInteger apiPosts = new AtomicInteger();
        // The API address is read from this system property, so pointing it at an always-failing
        // server forces the switch to the other address.
        System.setProperty(UserLostAnalysis.URL_API_PROPERTY, flakyServer(Integer.MAX_VALUE, apiPosts));
        List<String> answers = new ArrayList<>();
        try {
            new PostTriggerStepUtils().postTriggerStep(pack("Action=setUserRunoffData&KindID=8&ditch=1003&imei=switch&type=4"),
                    new UserLostAnalysis.OnPostListener() {
                        @Override
                        public void onSuccess(String responseData) {
                            answers.add(responseData);
                        }

                        @Override
                        public void onFailure(String responseData, Throwable e) {
                            answers.add("failure");
                        }
                    });
            await(() -> !answers.isEmpty());
        } finally {
            System.setProperty(UserLostAnalysis.URL_API_PROPERTY, SERVER);
        }
        // Exactly one post reached the failing server: the first failure sends the request
        // elsewhere rather than retrying here.
        assertEquals(1, apiPosts.get());
        assertEquals("4", new JSONObject(answers.get(0)).getJSONObject("data").getString("type"));
    }

    @Test
    public void postUtilsRetriesUntilTheServerTakesIt() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        List<String> answers = new ArrayList<>();
        // Two failures before success: the expected single "ok" and three posts mean two retries,
        // with no failure callback for the 500 answers.
        new PostUtils(flakyServer(2, posts)).post("app_data={}&app_sign=00&orderno=00", new PostUtils.OnPostListener() {
            @Override
            public void onSuccess(String content) {
                answers.add("ok");
            }

            @Override
            public void onFailure(String errorMessage) {
                answers.add(errorMessage);
            }
        });
        await(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("ok"), answers);
        assertEquals(3, posts.get());
    }

    /** Collects PostRequest2's answers, "ok" or the error message. */
    private static PostRequest2.RequestCallback collect(List<String> answers) {
        return new PostRequest2.RequestCallback() {
            @Override
            public void OnSucess(String postResult) {
                answers.add("ok");
            }

            @Override
            public void OnError(String errorMsg) {
                answers.add(errorMsg);
            }
        };
    }

    @Test
    public void postRequest2PostsPlainAndEncrypted() throws Exception {
        // Built only for what its constructor sets up; the instance itself is not kept.
        new UnitySDKUtilAction(GAME_OBJECT, CALLBACK);
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // The order number travels DES-encrypted, as the payment tools send it.
        String order = DES.encrypt("order-77", DES.DES_KEY_STRING);
        PostRequest2.getInstance().startPostAsync(SERVER, "app_data={\"a\":1}&app_sign=ff&orderno=" + order, collect(answers));
        PostRequest2.getInstance().startPostAsync(SERVER, "app_data=not-json&app_sign=ff&orderno=" + order, collect(answers));
        // Checked right after the calls return, so the async variant must have run both callbacks
        // already; app_data that is not JSON is expected to give the error "code: 1".
        assertEquals(Arrays.asList("ok", "code: 1"), answers);
        // The encrypting variant is also answered before it returns, and the server decrypts the
        // body and records "p2-sync type2=5".
        PostRequest2.getInstance().startPostWithEncryptAysnc(SERVER, "Action=setUserRunoffData&imei=p2-sync&type2=5", collect(answers));
        assertEquals("ok", answers.get(2));
        assertTrue(GameServer.stepReports.contains("p2-sync type2=5"));
        // Two thread posts at once on the shared instance: each keeps its own body and callback.
        List<String> plain = Collections.synchronizedList(new ArrayList<>());
        List<String> encrypted = Collections.synchronizedList(new ArrayList<>());
        // startPost and startPostWithEncrypt return before answering, hence the await for both
        // lists.
        PostRequest2.getInstance().startPost(SERVER, "app_data={}&app_sign=ee&orderno=" + order, collect(plain));
        PostRequest2.getInstance().startPostWithEncrypt(SERVER, "Action=setUserRunoffData&imei=p2-thread&type2=6", collect(encrypted));
        await(() -> plain.size() + encrypted.size() == 2);
        assertEquals(Arrays.asList("ok"), plain);
        assertEquals(Arrays.asList("ok"), encrypted);
        assertTrue(GameServer.stepReports.contains("p2-thread type2=6"));
    }

    /** Collects PostRequest's answers, the body or "error " and the message. */
    private static PostRequest.RequestCallback answersTo(List<String> answers) {
        return new PostRequest.RequestCallback() {
            @Override
            public void OnSucess(String result) {
                answers.add(result);
            }

            @Override
            public void OnError(String msg) {
                answers.add("error " + msg);
            }
        };
    }

    @Test
    public void postRequestAnswersTheBodyOrTheError() throws Exception {
        List<String> served = Collections.synchronizedList(new ArrayList<>());
        List<String> refused = Collections.synchronizedList(new ArrayList<>());
        // Started at once on the shared instance: each post keeps its own url and callback.
        PostRequest.getInstance().startPost(SERVER, "app_data={}&app_sign=aa&orderno=" + DES.encrypt("o-1", DES.DES_KEY_STRING), answersTo(served));
        PostRequest.getInstance().startPost("http://127.0.0.1:1/index", "a=b", answersTo(refused));
        await(() -> served.size() + refused.size() == 2);
        // On success the callback gets the response body verbatim.
        assertEquals(Arrays.asList("{\"code\":0}"), served);
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("error "));
    }

    @Test
    public void netClientGetPostAndPostSync() throws Exception {
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // One handler serves all three calls, so each answer lands in the list in call order and
        // the size tells which call has answered.
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                answers.add("failure " + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                answers.add(responseString);
            }
        };
        NetClient client = new NetClient(NetClient.NetType.NetHttp, 10000);
        client.get(SERVER, handler);
        await(() -> answers.size() == 1);
        assertEquals(1, new JSONObject(answers.get(0)).getInt("code"));
        client.post(SERVER, pack("Action=setUserRunoffData&imei=net-async&type2=8"), handler);
        await(() -> answers.size() == 2);
        // The packed step report is answered with status 1.
        assertEquals(1, new JSONObject(answers.get(1)).getInt("status"));
        // The synchronous post runs off the test thread; an exception's message is added instead,
        // so a failure still makes the count 3.
        Thread sync = new Thread(() -> {
            try {
                client.postSync(SERVER, pack("Action=setGameError&ErrorCon=sync-report&ditch=1003"), handler);
            } catch (Exception e) {
                answers.add(e.getMessage());
            }
        });
        sync.start();
        // Waits at most 10 seconds; if the thread is still running, the size check below fails.
        sync.join(10000);
        assertEquals(3, answers.size());
        assertEquals("sync-report", GameServer.errorReports.get(GameServer.errorReports.size() - 1).get("ErrorCon"));
    }

    @Test
    public void sha1SignsSortedPairsAndText() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", 1);
        params.put("Z", null);
        // Keys are sorted by String order, where "Z" (0x5A) comes before "a" (0x61). Each key is
        // followed by its value with a null as the text "null", all with no separators, giving
        // "Znulla1b2". SHA1_Maps returns the upper-case hex of that.
        assertEquals(SHA1SignUtils.SHA1_String("Znulla1b2").toUpperCase(), SHA1SignUtils.SHA1_Maps(params));
        // SHA1_String returns lower-case hex; "abc" is the well-known SHA-1 test input.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1SignUtils.SHA1_String("abc"));
    }

    @Test
    public void hashonMapsNestedJsonBothWays() throws Exception {
        Hashon hashon = new Hashon();
        // Nested objects become HashMaps, arrays Lists, small numbers Integers, and a JSON null
        // keeps its key with a null value.
        Map<String, Object> map = hashon.fromJson("{\"googlePay\":{\"ProductID\":\"gem\"},\"levels\":[1,{\"x\":null}],\"n\":3}");
        assertEquals("gem", ((HashMap<?, ?>) map.get("googlePay")).get("ProductID"));
        List<?> levels = (List<?>) map.get("levels");
        assertEquals(1, levels.get(0));
        assertTrue(((Map<?, ?>) levels.get(1)).containsKey("x"));
        assertNull(((Map<?, ?>) levels.get(1)).get("x"));
        assertEquals(3, Hashon.getMapValue(map, "n", 0));
        assertEquals("none", Hashon.getMapValue(map, "missing", "none"));
        // Text that is not JSON gives an empty map, not an exception.
        assertTrue(hashon.fromJson("not json").isEmpty());
        HashMap<String, Object> back = hashon.fromJson(hashon.fromHashMap(new HashMap<>(map)));
        // Compared through sorted TreeMaps so that key order does not matter, only keys and values
        // after a round trip through JSON text.
        assertEquals(new TreeMap<>(map).toString(), new TreeMap<>(back).toString());
    }

    @Test
    public void desRoundTripsAsHexAndRefusesAnotherKey() throws Exception {
        String secret = DES.encrypt("Action=setUserRunoffData&imei=泰国&type=1", DES.DES_KEY_STRING);
        // Ciphertext is upper-case hex; 16 hex digits are one 8-byte DES block, so the length is a
        // whole number of blocks.
        assertTrue(secret.matches("[0-9A-F]+"));
        assertEquals(0, secret.length() % 16);
        // Non-ASCII text survives the round trip, so both directions use the same byte encoding.
        assertEquals("Action=setUserRunoffData&imei=泰国&type=1", DES.decrypt(secret, DES.DES_KEY_STRING));
        assertNotEquals(secret, DES.encrypt("Action=setUserRunoffData&imei=泰国&type=1", "another!"));
        // "another!" is 8 bytes, a valid DES key length, so the failure comes from the wrong key,
        // not a bad key size.
        assertThrows(Exception.class, () -> DES.decrypt(secret, "another!"));
    }

    @Test
    public void jrttStateIsOffUntilInitialised() {
        assertFalse(JRTTADTool.GetJRTTState());
        JRTTADTool.SetInitState(true);
        assertTrue(JRTTADTool.GetInitState());
        // Setting the init state does not turn on the JRTT state; the two are read separately.
        assertFalse(JRTTADTool.GetJRTTState());
    }
}
