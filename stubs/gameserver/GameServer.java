// Stand-in for the game's server (not rebuilt), for the example and the tests: a small HTTP server
// on 127.0.0.1. A "pack=" post is the DES form of the protocol: Action=setUserRunoffData keeps the
// step (type) or step_2 (type2) and answers the highest step it holds for that imei,
// Action=setGameError keeps the crash report. A pay notice (app_data, app_sign, orderno) answers
// {"code":0} when its fields decode and {"code":1} when not.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import meltavex.utils.sdk.tools.DES;

public class GameServer {
    /** Each decoded step report, "imei type=N" or "imei type2=N", oldest first. */
    public static final List<String> stepReports = new ArrayList<String>();
    /** Each decoded crash report's fields. */
    public static final List<Map<String, String>> errorReports = new ArrayList<Map<String, String>>();
    /** Each pay notice taken: its fields, with orderno decoded. */
    public static final List<Map<String, String>> payNotices = new ArrayList<Map<String, String>>();

    private static final Map<String, Integer> highestSteps = new HashMap<String, Integer>();
    private static HttpServer server;

    /** Starts the server on 127.0.0.1:port, once; a port already taken by one is left to it. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("GameServer: port " + port + " is taken already");
            return;
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer = answer(readForm(exchange.getRequestBody()));
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return parse(body.toString("UTF-8"));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                String value = kv[1];
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // a raw (not URL-encoded) body is taken as it is
                }
                fields.put(kv[0], value);
            }
        }
        return fields;
    }

    static synchronized String answer(Map<String, String> form) {
        try {
            if (form.containsKey("pack")) {
                Map<String, String> data = parse(DES.decrypt(form.get("pack"), DES.DES_KEY_STRING));
                if ("setUserRunoffData".equals(data.get("Action"))) {
                    String imei = data.get("imei");
                    Integer highest = highestSteps.get(imei);
                    if (data.containsKey("type")) {
                        int step = Integer.parseInt(data.get("type"));
                        stepReports.add(imei + " type=" + step);
                        highest = highest == null ? step : Math.max(highest, step);
                        highestSteps.put(imei, highest);
                    } else {
                        stepReports.add(imei + " type2=" + data.get("type2"));
                    }
                    return new JSONObject().put("status", 1)
                            .put("data", new JSONObject().put("type", String.valueOf(highest == null ? -1 : highest))).toString();
                }
                if ("setGameError".equals(data.get("Action"))) {
                    errorReports.add(data);
                    return new JSONObject().put("status", 1).toString();
                }
                return new JSONObject().put("status", 0).toString();
            }
            if (form.containsKey("orderno")) {
                new JSONObject(form.get("app_data"));
                if (form.get("app_sign").isEmpty()) {
                    throw new IllegalArgumentException("app_sign is empty");
                }
                form.put("orderno", DES.decrypt(form.get("orderno"), DES.DES_KEY_STRING));
                payNotices.add(form);
                return new JSONObject().put("code", 0).toString();
            }
            return new JSONObject().put("code", 1).toString();
        } catch (Exception e) {
            return "{\"code\":1,\"status\":0}";
        }
    }
}
