/*
 * Wraps Facebook login for the host app and reports the outcome through an OnLoginListener. init
 * must run first with an Activity context: it creates the CallbackManager and registers the
 * LoginManager callback. login then starts a read-permission login, and the host must forward its
 * activity results to onActivityResult so that callback fires. On success two Graph requests run
 * one after the other, the first for the user's name and the second for the profile picture URL.
 * Only after both complete does onLoginSuccess deliver the user id, token, name and URL.
 */
package meltavex.utils.sdk.platform.th;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

public class FacebookManager {

    /**
     * Created eagerly, and all login state lives on this one shared instance.
     */
    private static final FacebookManager ourInstance = new FacebookManager();


    /**
     * Set in init and fed by onActivityResult; while it is null, forwarding a result throws a
     * NullPointerException.
     */
    private CallbackManager callbackManager;
    /**
     * getActivity casts this, so it must be an Activity. Otherwise login throws a
     * ClassCastException, which its catch passes to onLoginError.
     */
    private Context mContext;


    /**
     * The callbacks read this field when they run, so a listener set mid-login receives that
     * login's result.
     */
    private OnLoginListener onLoginListener;
    private FacebookManager() {

    }

    public static FacebookManager getInstance(){
        return ourInstance;
    }


    public void setOnLoginListener(OnLoginListener onLoginListener){
        this.onLoginListener =onLoginListener;
    }

    //初始化
    public void init(Context context) {
        mContext =context;

        // Calling init again builds a new CallbackManager and registers the callback again on the
        // shared LoginManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        UnitySDKUtilAction.instance.log("onSuccess " + loginResult.toString());
                        // If no listener is set, or the result has no token, a successful login
                        // ends here with no callback at all.
                        if(onLoginListener!=null&&loginResult!=null&&loginResult.getAccessToken()!=null) {
                            final AccessToken accessToken = loginResult.getAccessToken();
                            UnitySDKUtilAction.instance.log("token received for " + accessToken.getUserId());

                            // The first request asks for the user's default profile fields; only
                            // "name" is read from the reply.
                            GraphRequest meRequest = GraphRequest.newMeRequest(accessToken,
                                    new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                            try {
                                                if (jsonObject != null) {

                                                    // optString returns an empty string when the reply
                                                    // has no "name" field, so the name can be empty but
                                                    // is never null.
                                                    String name = jsonObject.optString("name");
                                                    UnitySDKUtilAction.instance.log("jsonObject： " + jsonObject.toString());
                                                    UnitySDKUtilAction.instance.log("name： " + name);

                                                    // The second request asks only for the "picture"
                                                    // field of the user's own node, and the URL sits at
                                                    // picture.data.url.
                                                    Bundle pictureParams = new Bundle();
                                                    pictureParams.putString("fields", "picture");
                                                    GraphRequest pictureRequest = new GraphRequest(accessToken, accessToken.getUserId(), pictureParams, HttpMethod.GET, new GraphRequest.Callback() {
                                                        @Override
                                                        public void onCompleted(GraphResponse pictureResponse) {
                                                            JSONObject pictureJson = pictureResponse.getJSONObject();
                                                            // If the reply has no JSON or any level of
                                                            // picture.data.url is missing, this stays empty and
                                                            // success is still reported.
                                                            String pictureUrl="";
                                                            if (pictureJson != null) {
                                                                JSONObject picture = pictureJson.optJSONObject("picture");
                                                                if (picture != null) {
                                                                    JSONObject data = picture.optJSONObject("data");
                                                                    if (data != null) {
                                                                        pictureUrl = data.optString("url");
                                                                    }
                                                                }
                                                            }
                                                            // The name comes from the first reply and the token
                                                            // from the login result, so all four values reach
                                                            // the listener together.
                                                            onLoginListener.onLoginSuccess(accessToken.getUserId(),accessToken.getToken(),name,pictureUrl);
                                                        }
                                                    });
                                                    // Runs asynchronously, so the outer callback returns
                                                    // before the picture reply arrives.
                                                    pictureRequest.executeAsync();
                                                }
                                                else{
                                                    UnitySDKUtilAction.instance.log("jsonObject Null");
                                                    // When the profile reply is null the picture request
                                                    // is never sent, and the login counts as failed.
                                                    onLoginListener.onLoginError(new Exception("获取用户信息失败"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                UnitySDKUtilAction.instance.log("onError " + e.toString());
                                            }
                                        }
                                    });
                            meRequest.executeAsync();
                        }
                    }

                    @Override
                    public void onCancel() {

                        UnitySDKUtilAction.instance.log("onCancel ");
                        if(onLoginListener!=null){
                            onLoginListener.onLoginCancel();
                        }

                    }

                    @Override
                    public void onError(FacebookException error) {
                        UnitySDKUtilAction.instance.log("onError " + error.toString());
                        if(onLoginListener!=null){
                            onLoginListener.onLoginError(error);
                        }
                    }
                });
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    //发起登录
    public void login() {

        try {
            // The installed Facebook app handles the login if it is available; otherwise the flow
            // falls back to a web dialog.
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // The result comes back through onActivityResult, then callbackManager, then the
            // callback registered in init.
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));

        }
        catch (Exception e){
            // Without a listener the exception is dropped, and it is not logged either.
            if(onLoginListener!=null) {
                UnitySDKUtilAction.instance.log(e.getMessage());
                onLoginListener.onLoginError(e);
            }
        }
    }

    public void logOut(){
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult after init; otherwise no login
        // callback ever fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
