// Stand-in for the Facebook SDK's LoginManager (sign-in is not rebuilt): it opens the stand-in's
// login screen for a result and turns that result into onSuccess, onCancel or onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /**
     * 0xface is 64206; the game activity must hand this code to CallbackManager.onActivityResult
     * for the handler below to run.
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                            data.getStringExtra(FacebookActivity.EXTRA_NAME),
                            data.getStringExtra(FacebookActivity.EXTRA_PICTURE))));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        // Permissions and login behavior go out as extras that FacebookActivity never reads, so
        // neither changes the login.
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        intent.putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** The stand-in keeps no session: the signed-in user travels in the AccessToken it hands on. */
    public void logOut() {
    }
}
