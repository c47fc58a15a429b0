/*
 * Wraps the loopj async-http library to send GET and form-encoded POST requests, with one timeout
 * value per instance. The constructor chooses a transport from NetType, and only NetHttp builds
 * the shared asynchronous client that get and post use. post and postSync turn a query-style
 * string into RequestParams the same way. postSync sends through a blocking client instead, which
 * it creates on first use and then keeps.
 */
package meltavex.utils.sdk.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class NetClient {
    private AsyncHttpClient httpClient;
    private SyncHttpClient mSyncHttpClient;
    private int timeOut;

    public enum NetType {
        NetHttp,
        NetSocket,
    }

    public NetType netType;

    public NetClient(NetType type, int timeOut) {
        this.netType = type;
        this.timeOut = timeOut;
        switch (this.netType) {
            case NetHttp:
                // NetSocket creates no client here, so get and post need an instance built with
                // NetHttp.
                initHttp(timeOut);
                break;
        }
    }

    private void initHttp(int timeOut) {
        httpClient = new AsyncHttpClient();
        // With encoding off, URLs pass through as given, so callers must encode them first.
        httpClient.setURLEncodingEnabled(false);
        httpClient.setTimeout(timeOut);
    }

    public void get(String url, TextHttpResponseHandler httpResponseHandler) {
        httpClient.get(url, httpResponseHandler);
    }

    public void post(String url, String postData, TextHttpResponseHandler httpResponseHandler) throws Exception {
        try {
            RequestParams params = new RequestParams();
            String[] pair = postData.split("&");
            if (pair != null && pair.length > 0) {
                for (int i = 0; i < pair.length; i++) {
                    // Limit 2 keeps later '=' signs in the value: 'sig=a=b' gives key sig and
                    // value 'a=b'. A piece with no '=' is skipped.
                    String[] p = pair[i].split("=", 2);
                    if (p != null && p.length == 2) {
                        params.put(p[0], p[1]);
                    }
                }
            }
            httpClient.post(url, params, httpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures, including a null postData, come back as a plain Exception that carries the
            // original message.
            throw new Exception("params is not correct?" + e.getMessage());
        }
    }

    public void postSync(String url, String postData, TextHttpResponseHandler httpResponseHandler) throws Exception {
        try {
            RequestParams params = new RequestParams();
            String[] pair = postData.split("&");
            if (pair != null && pair.length > 0) {
                for (int i = 0; i < pair.length; i++) {
                    String[] p = pair[i].split("=", 2);
                    if (p != null && p.length == 2) {
                        params.put(p[0], p[1]);
                    }
                }
            }
            // Made only on the first call, so its timeout is the one the constructor stored.
            if (mSyncHttpClient == null) {
                mSyncHttpClient = new SyncHttpClient();
                mSyncHttpClient.setURLEncodingEnabled(false);
                mSyncHttpClient.setTimeout(timeOut);
            }
            mSyncHttpClient.post(url, params, httpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("params is not correct?" + e.getMessage());
        }
    }
}
