/*
 * Application base for the Unity SDK. It switches SDK logging on or off and reads the channel ID
 * as soon as the base context is attached. In onCreate, step-0 tracking runs only in the main
 * process, whose name equals the package name. Every process then hands the subclass's platform
 * and channel config providers to the ConfigManager singleton and installs the crash handler.
 * Subclasses supply the two providers and the log switch.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.tools.LogUtils;

public abstract class BaseUnityPlayerMainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this);
        LogUtils.vTag("SDKUtilAction", "processName:" + processName + ",packageName" + getPackageName());
        // A secondary process has a name other than the package name, so the channel read and step
        // tracking here run only in the main process. A failed lookup yields "", which never
        // matches either.
        if (processName.equals(getPackageName())) {
            LogUtils.vTag("SDKUtilAction", "init application");
            UserLostAnalysis.setChannelIDByTxtFile(this);
            triggerStep();
        }
        ConfigManager.getInstance().setPlatformConfigProvider(getPlatformConfigProvider());
        ConfigManager.getInstance().setChannelConfigProvider(getChannelConfigProvider());
        CrashManager.getInstance().init(getApplicationContext());
    }

    // 是否显示日志，开启后能看到sdk各操作的日志
    private void initLogUtil() {
        LogUtils.getConfig().setLogSwitch(enableLogUtil());
    }

    /**
     * Scans the running processes for the entry whose pid is this process's pid. It returns ""
     * when the list is null or no named entry matches, so the caller can compare without a null
     * check.
     */
    private String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == android.os.Process.myPid()) {
                if (processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        }
        return "";
    }

    private void triggerStep() {
        UserLostAnalysis.triggerStep(this, 0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before Application.onCreate, so the log switch is set before any
        // logging in onCreate happens.
        initLogUtil();
        UserLostAnalysis.setChannelIDByTxtFile(this);
    }

    // 实现getPlatformConfigProvider和getChannelConfigProvider来进行个性化配置
    protected abstract ConfigManager.PlatformConfigProvider getPlatformConfigProvider();

    protected abstract ConfigManager.ChannelConfigProvider getChannelConfigProvider();

    // 是否显示日志，开启后能看到sdk各操作的日志
    protected abstract boolean enableLogUtil();
}
