/*
 * Sends form-encoded HTTP POST requests and classifies each reply as success or failure by its
 * JSON code field, logging the URL, body and response through UnitySDKUtilAction. startPost and
 * startPostWithEncrypt hand a fresh instance to startThread, whose runnable does the work on a new
 * thread. startPostAsync and startPostWithEncryptAysnc do the same work on the calling thread,
 * holding this instance's lock while they use its postUrl, postBody, requestCallback and errMsg
 * fields. The encrypting variants replace the body with a single pack field that holds
 * DES.encrypt's output. Every path goes through sendPost, and a reply counts as success only when
 * it is non-empty JSON whose code is 0.
 */
package meltavex.utils.sdk.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

public class PostRequest2 {

    /**
     * OnSucess is always given an empty string here, not the response body.
     */
    public interface RequestCallback {
        void OnSucess(String postResult);

        void OnError(String errorMsg);
    }

    /**
     * Proxy values are used only when sendPost receives useProxy true, and every call in this
     * class passes false.
     */
    static boolean proxySet = false;
    static String proxyHost = "127.0.0.1";
    static int proxyPort = 8087;

    //单例模式
    private static PostRequest2 instance = null;
    /**
     * Filled for each request, either on a fresh instance by startThread or on this instance by
     * the synchronized methods.
     */
    private String postUrl;
    private String postBody;

    protected PostRequest2() {
    }

    public static PostRequest2 getInstance() {
        if (instance == null) {
            instance = new PostRequest2();
        }

        return instance;
    }

    private RequestCallback requestCallback;
    /**
     * Executed on the thread that startThread starts, so callbacks arrive off the caller's thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String postResult = sendPost(postUrl, postBody, false);

            UnitySDKUtilAction.getInstance().log("postResult:" + postResult);

            if (postResult != null && postResult.length() > 0) {
                // request success
                try {
                    UnitySDKUtilAction.getInstance().log("有效 result:" + postResult);
                    JSONObject postResultJSONObj = new JSONObject(postResult);

                    // optInt yields 0 when code is missing or not numeric, so a reply like
                    // {"msg":"x"} counts as success.
                    int code = postResultJSONObj.optInt("code");
                    if (code == 0) {
                        requestCallback.OnSucess("");
                    } else {
                        String errorMsg = "code: " + code;
                        requestCallback.OnError(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object, such as plain text, reports the parser's
                    // message.
                    requestCallback.OnError(e.getMessage());
                }
            } else {
                requestCallback.OnError(errMsg);
                // Cleared after delivery; an empty reply from a successful request arrives here
                // with errMsg still null.
                errMsg = "";
            }
        }
    };

    public void startPost(String url, String postData, RequestCallback requestCallback) {
        UnitySDKUtilAction.instance.log("url: " + url);
        UnitySDKUtilAction.instance.log("postData: " + postData);
        startThread(url, postData, requestCallback);
    }

    // 每次请求用自己的实例，单例的字段会被同时发起的请求覆盖
    private static void startThread(String url, String body, RequestCallback requestCallback) {
        // Each thread owns its instance, so the errMsg that sendPost writes is read back by the
        // same request's runnable.
        PostRequest2 request = new PostRequest2();
        request.postUrl = url;
        request.postBody = body;
        request.requestCallback = requestCallback;
        new Thread(request.runnable).start();
    }


    /**
     * Performs the request on the calling thread and returns only after the callback has run. It
     * is synchronized so two callers cannot interleave writes to this instance's fields.
     */
    public synchronized void startPostAsync(String url, String postData, RequestCallback requestCallback) {
        UnitySDKUtilAction.getInstance().log("url: " + url);
        UnitySDKUtilAction.getInstance().log("postData: " + postData);

        postUrl = url;
        postBody = postData;
        this.requestCallback = requestCallback;
        try
        {
            String postResult = sendPost(postUrl, postBody, false);

            UnitySDKUtilAction.getInstance().log("postResult:" + postResult);

            if (postResult != null && postResult.length() > 0) {
                // request success
                try {
                    UnitySDKUtilAction.getInstance().log("有效 result:" + postResult);
                    JSONObject postResultJSONObj = new JSONObject(postResult);

                    int code = postResultJSONObj.optInt("code");
                    if (code == 0) {
                        requestCallback.OnSucess("");
                    } else {
                        String errorMsg = "code: " + code;
                        requestCallback.OnError(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestCallback.OnError(e.getMessage());
                }
            } else {
                requestCallback.OnError(errMsg);
                errMsg = "";
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // A null callback makes the earlier callback calls throw NullPointerException, which
            // ends up here and is dropped by this check. An exception thrown from inside a
            // callback also lands here, so OnError can follow an earlier callback.
            if(requestCallback != null)
            {
                requestCallback.OnError(e.getMessage());
            }
        }
    }

    public void startPostWithEncrypt(String url, String postData, RequestCallback requestCallback) {
        UnitySDKUtilAction.instance.log("url: " + url);
        UnitySDKUtilAction.instance.log("postData: " + postData);

        try {
            // The whole body is replaced by one pack field. If encryption throws, no thread starts
            // and OnError runs on the caller's thread.
            startThread(url, "pack=" + DES.encrypt(postData, DES.DES_KEY_STRING), requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if(requestCallback != null)
            {
                requestCallback.OnError(e.getMessage());
            }
        }
    }


    public synchronized void startPostWithEncryptAysnc(String url, String postData, RequestCallback requestCallback) {
        UnitySDKUtilAction.instance.log("url: " + url);
        UnitySDKUtilAction.instance.log("postData: " + postData);

        postUrl = url;
        this.requestCallback = requestCallback;

        try {
            // If DES.encrypt throws, sendPost is skipped and the catch below reports the message
            // through the given callback.
            postBody = "pack=" + DES.encrypt(postData, DES.DES_KEY_STRING);

            String postResult = sendPost(postUrl, postBody, false);

            UnitySDKUtilAction.getInstance().log("postResult:" + postResult);

            if (postResult != null && postResult.length() > 0) {
                // request success
                try {
                    UnitySDKUtilAction.getInstance().log("有效 result:" + postResult);
                    JSONObject postResultJSONObj = new JSONObject(postResult);

                    int code = postResultJSONObj.optInt("code");
                    if (code == 0) {
                        requestCallback.OnSucess("");
                    } else {
                        String errorMsg = "code: " + code;
                        requestCallback.OnError(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestCallback.OnError(e.getMessage());
                }
            } else {
                requestCallback.OnError(errMsg);
                errMsg = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(requestCallback != null)
            {
                requestCallback.OnError(e.getMessage());
            }
        }
    }

    /**
     * Set only by sendPost on failure, read right after on the same thread, then reset to empty.
     */
    private String errMsg;

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return 所代表远程资源的响应结果
     */
    private String sendPost(String url, String param, boolean useProxy) {
        // Accumulates the response; after a failure it returns only what was read before it, which
        // is often nothing.
        String result = "";
        BufferedReader in = null;
        OutputStreamWriter requestWriter = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = null;
            if (useProxy) {
                conn = (HttpURLConnection) realUrl.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort)));
            } else {
                conn = (HttpURLConnection) realUrl.openConnection();
            }

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 设置请求方式
            conn.setRequestMethod("POST");

            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // 建立实际的连接
            conn.connect();
            // 获取URLConnection对象对应的输出流
            OutputStream os = conn.getOutputStream();
            requestWriter = new OutputStreamWriter(os, "UTF-8");

            // 发送请求参数
            requestWriter.write(param);
            // flush输出流的缓冲
            requestWriter.flush();

            // 定义BufferedReader输入流来读取URL的响应
            InputStream inputstream = conn.getInputStream();
            // No charset here means the platform default decodes the reply, while the body is sent
            // as UTF-8.
            InputStreamReader inputStreamReader = new InputStreamReader(inputstream);
            in = new BufferedReader(inputStreamReader);

            String line;
            // Line endings are dropped, so a reply 'a\nb' becomes 'ab' before JSON parsing.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // Failures are not thrown; the message goes to errMsg for the caller's OnError.
            errMsg = e.getMessage();
        } finally {
            try {
                if (requestWriter != null) {
                    requestWriter.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A failure while closing replaces any earlier message.
                errMsg = e.getMessage();
            }
        }
        return result;
    }
}
