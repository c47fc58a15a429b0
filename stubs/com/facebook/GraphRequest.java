// Stand-in for the Facebook SDK's GraphRequest (the Graph API is not rebuilt): it answers on the
// main thread from the signed-in user that the access token carries: /me gives id and name, a
// request for the "picture" field gives picture.data.url. Fields are read with GET only; a POST
// to a user node reads nothing and is answered without a JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Bundle parameters;
    private final Callback callback;
    private final HttpMethod httpMethod;

    /**
     * The graph path is ignored, and every request answers from the token's user; the SDK calls
     * that path.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
        this.httpMethod = httpMethod;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        return new GraphRequest(accessToken, "me", parameters, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        if (httpMethod != HttpMethod.GET) {
            return null;
        }
        try {
            JSONObject json = new JSONObject().put("id", accessToken.getUserId());
            String fields = parameters.getString("fields", "");
            if (fields.contains("name")) {
                json.put("name", accessToken.name);
            }
            if (fields.contains("picture")) {
                json.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
