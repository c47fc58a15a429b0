// Replacement for utilcode's PermissionUtils (the served utilcode 1.30.7 / utilcodex 1.31.1 have
// a two-argument OnRationaleListener.rationale and no ThemeCallback form): asks for the
// permissions the app does not hold yet on a transparent screen of its own, and answers from
// what the app holds afterwards.
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores this request in the static pending field and starts PermissionActivity, after an optional
 * rationale step; a request started before the last one answers replaces it.
 */
public class PermissionUtils {
    private static final String STORAGE_GROUP = "android.permission-group.STORAGE";
    private static PermissionUtils pending;

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }

    private final List<String> permissions = new ArrayList<String>();
    private SimpleCallback callback;
    private OnRationaleListener rationale;
    private ThemeCallback theme;

    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            // Only the storage group name is expanded, into read and write storage; utilcode
            // expands each of its groups, but here other group names pass through unchanged.
            if (STORAGE_GROUP.equals(permission)) {
                this.permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                this.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                this.permissions.add(permission);
            }
        }
    }

    /**
     * Unlike utilcode's own app context, this needs UnityPlayer.currentActivity set before any
     * call.
     */
    private static Context app() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (app().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionUtils rationale(OnRationaleListener rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionUtils theme(ThemeCallback theme) {
        this.theme = theme;
        return this;
    }

    public void request() {
        if (isGranted(permissions.toArray(new String[0]))) {
            answer();
            return;
        }
        Activity activity = UnityPlayer.currentActivity;
        boolean showRationale = false;
        for (String permission : permissions) {
            showRationale |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (rationale != null && showRationale) {
            rationale.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        startRequest();
                    } else {
                        answer();
                    }
                }
            });
        } else {
            startRequest();
        }
    }

    private void startRequest() {
        pending = this;
        app().startActivity(new Intent(app(), PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void answer() {
        if (callback == null) {
            return;
        }
        if (isGranted(permissions.toArray(new String[0]))) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /** The transparent screen that asks for the permissions. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (pending == null) {
                finish();
                return;
            }
            if (pending.theme != null) {
                pending.theme.onActivityCreate(this);
            }
            requestPermissions(pending.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = pending;
            pending = null;
            finish();
            request.answer();
        }
    }
}
