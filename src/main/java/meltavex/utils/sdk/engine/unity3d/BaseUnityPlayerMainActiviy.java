/*
 * Base for the game's main activity. It records the data string of the launching intent and can
 * cover the Unity view with a full-screen white logo until hideLogoLaunchView removes it. It
 * forwards every lifecycle, result, permission and focus callback to the SDKUtilAction singleton.
 * Each override calls super first and SDKUtilAction second, so platforms see an event after the
 * Unity activity has handled it. A subclass decides on the logo through needStartLogoLaunch, which
 * is read once in onCreate.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerActivity;

import meltavex.utils.DeviceUtil;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;

/**
 * 游戏主界面基类：启动参数、Logo 启动画面，以及把生命周期转发给已加载的平台
 */
public abstract class BaseUnityPlayerMainActiviy extends UnityPlayerActivity {

    /** 启动本界面的 Intent 所带的数据 */
    public String startupParams = "";

    /**
     * Holds the logo overlay while it is shown; it is null when no logo was requested or after the
     * logo has been removed.
     */
    private View logoLaunchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; a launch carrying data keeps its full URI text, and any other
        // launch gives an empty value.
        startupParams = getStartupParams(getIntent());
        if (needStartLogoLaunch()) {
            ImageView logo = new ImageView(this);
            logo.setBackgroundColor(Color.WHITE);
            logo.setScaleType(ImageView.ScaleType.CENTER);
            // The drawable is looked up by name at run time, so the image is taken from the app
            // package rather than from a compiled R field.
            logo.setImageResource(getResources().getIdentifier("launch_logo", "drawable", getPackageName()));
            logoLaunchView = logo;
            // Added on top of the existing content, so the content view holds two children while
            // the logo is up.
            addContentView(logoLaunchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // return true if want to order a logo launch,others return false
    protected abstract boolean needStartLogoLaunch();

    /**
     * 移除 Logo 启动画面，须在 UI 线程调用
     */
    public void hideLogoLaunchView() {
        // The null check makes repeated calls harmless and allows calling this when no logo was
        // ever shown.
        if (logoLaunchView != null) {
            ((ViewGroup) logoLaunchView.getParent()).removeView(logoLaunchView);
            logoLaunchView = null;
        }
    }

    private String getStartupParams(Intent intent) {
        // Never returns null, so startupParams can be handed to the game as is.
        return intent == null || intent.getDataString() == null ? "" : intent.getDataString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtilAction.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtilAction.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtilAction.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtilAction.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKUtilAction.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtilAction.getInstance().onReStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the newest launch before the params are reread
        // and the platforms are told.
        setIntent(intent);
        startupParams = getStartupParams(intent);
        SDKUtilAction.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtilAction.getInstance().onActivityResult(requestCode, resultCode, data);
        // 从“安装未知应用”设置返回后，继续安装
        if (requestCode == DeviceUtil.QUEST_CODE_INSTALL
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls())) {
            // Runs only for the install-settings request, and only if installs are now allowed;
            // below Android O there is no per-app grant, so the check passes. The APK path is read
            // back from ConfigManager.
            new DeviceUtil().installApplication(ConfigManager.getInstance().getInstallApkPath());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Platforms hear of a back press only after the default handling, which may already be
        // finishing the activity.
        SDKUtilAction.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtilAction.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKUtilAction.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKUtilAction.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtilAction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtilAction.getInstance().onWindowFocusChanged(hasFocus);
    }
}
