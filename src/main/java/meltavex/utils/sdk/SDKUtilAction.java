/*
 * Loads and drives platform SDK objects for an Android activity through one shared instance. init
 * parses a config string into a map from platform id to parameters. For each id listed in
 * platformClasses, it loads the class by reflection, builds it with the Context, and stores it in
 * the static platforms map. It then hands the parameters to initDevInfo and records it as
 * curPlatform in this object and in ConfigManager. The lifecycle and callback methods forward each
 * call to every stored platform. Before init runs, the map is empty, so those calls do nothing.
 */
package meltavex.utils.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.Hashon;
import meltavex.utils.sdk.tools.LogUtils;

public class SDKUtilAction {
    public static final String	TAG = "SDKUtilAction";

    /**
     * The full class name is this prefix plus the relative name from platformClasses, e.g. 1003
     * gives meltavex.utils.sdk.platform.th.ThPlatform.
     */
    public static String BasePlatformPath = "meltavex.utils.sdk.platform.";

    @SuppressLint("UseSparseArrays")
    protected static HashMap<Integer, Platform> platforms                   = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, String> platformClasses                      = new HashMap<Integer, String>(){
        {
            put(1003, "th.ThPlatform");
        }
    };

    /**上下文引用  */
    protected Context context;
    protected Platform curPlatform;


    private static SDKUtilAction instance;
    /**
     * Lazily creates the instance; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static SDKUtilAction getInstance(){
        if(instance == null){
            synchronized (SDKUtilAction.class) {
                if(instance == null){
                    instance = new SDKUtilAction();
                }
            }
        }

        return instance;
    }
    protected SDKUtilAction(){

    }

    protected void init(Context con, String configsParam) throws ClassNotFoundException {
        context = con;
        HashMap<String, HashMap<String, Object>> allParams;
        // In the Lua branch, ConfigManager keeps the raw string and returns its own parsed map.
        // Otherwise Hashon parses the JSON, and the unchecked cast assumes an object of objects.
        if (ConfigManager.getInstance().isLuaVersion()) {
            LogUtils.d("C# configsParam " + configsParam);
            ConfigManager.getInstance().setConfigsParam(configsParam);
            allParams = ConfigManager.getInstance().getPlatformConfig();
        } else {
            allParams = (HashMap<String, HashMap<String, Object>>) new Hashon().fromJson(configsParam);
        }
        // If parsing produced null, this throws NullPointerException before any platform is
        // created.
        log("最终参数: "+ allParams.toString());
        Set<Map.Entry<String, HashMap<String, Object>>> entries = allParams.entrySet();

        for(Map.Entry<String, HashMap<String, Object>> entry : entries){
            // Keys must be decimal integers. A non-numeric key throws NumberFormatException
            // outside any try, which stops the loop and leaves later entries unloaded.
            int pid = Integer.parseInt(entry.getKey());
            String classPath = platformClasses.get(pid);

            log("平台ID："+pid+"  classPath:"+BasePlatformPath+platformClasses.get(pid));


            if(classPath != null){
                Class<?> platformClass = null;
                // A class that cannot be found is only logged; platformClass stays null and the
                // entry is skipped.
                try {
                    platformClass = Class.forName(BasePlatformPath+platformClasses.get(pid));
                    log("className:"+platformClass.getName());
                } catch (Exception e) {
                    log("Exception:"+e.getMessage());
                }

                if(platformClass!=null){
                    try {
                        log("------------sdk util init 3,C:"+platformClass.getName());

                        // 创建PlatformSDK的实现类对象
                        Constructor<?> constructor = platformClass.getDeclaredConstructor(Context.class);
                        // Requires a constructor taking exactly one Context; setAccessible lets it
                        // be non-public.
                        constructor.setAccessible(true);
                        // The platform is stored before initDevInfo, so if initDevInfo throws, it
                        // stays in platforms and still gets lifecycle calls, but curPlatform is
                        // not moved to it.
                        Platform sdk = (Platform) constructor.newInstance(context);
                        //保存平台SDK
                        platforms.put(pid, sdk);
                        log("保存的平台："+sdk.name());

                        // 初始化PlatformSDK
                        sdk.initDevInfo(entry.getValue());
                        // 输出初始化结束的日志
                        log("初始化平台 [ "+sdk.name()+" ]完成");
                        //设置当前平台
                        curPlatform = sdk;

                        // With several loaded platforms, the last one in HashMap iteration order
                        // ends up as the current platform.
                        ConfigManager.getInstance().setCurPlatform(curPlatform);

                        log("------------sdk Class is "+pid+"****"+platformClass.getName());
                    }catch (Exception e){
                        log(e.getMessage());
                        e.printStackTrace();

                    }

                }
            }
        }

        log("------------sdk util init 4"+platforms.values().toString());
    }

    private void setPlatformDevInfo(int pid, HashMap<String, Object> devInfo) {

        Platform sdk = getPlatform(pid);

        if(sdk != null){
            sdk.initDevInfo(devInfo);
        }

    }

    /**
     * Returns null when no platform was loaded under pid.
     */
    public Platform getPlatform(int pid) {
        return platforms.get(pid);
    }

    // ------------------------------- 基本生命周期 --------------------------------
    public void onNewIntent(Intent intent){
        // Each forwarding loop visits platforms in HashMap order, which is unspecified, so
        // platforms must not rely on receiving calls in a fixed sequence.
        for (Platform sdk : platforms.values()) {
            sdk.onNewIntent(intent);
        }
    }

    public void onResume() {
        LogUtils.vTag(TAG,"onResume");
        for (Platform sdk : platforms.values()) {
            sdk.onResume();
        }
    }

    public void onPause() {
        for (Platform sdk : platforms.values()) {
            sdk.onPause();
        }
    }

    public void onStart() {
        LogUtils.vTag(TAG,"onStart");
        for (Platform sdk : platforms.values()) {
            sdk.onStart();
        }
    }

    public void onStop() {
        LogUtils.vTag(TAG,"onStop");
        for (Platform sdk : platforms.values()) {
            sdk.onStop();
        }
    }

    public void onDestroy() {
        for (Platform sdk : platforms.values()) {
            sdk.onDestroy();
        }
    }

    public void onReStart(){
        for (Platform sdk : platforms.values()) {
            sdk.onReStart();
        }
    }

    // -----------------------------------其他生命周期-----------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every platform receives every result, so each one has to ignore request codes it did not
        // start.
        for (Platform sdk : platforms.values()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed(){
        for (Platform sdk : platforms.values()) {
            sdk.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig){
        for (Platform sdk : platforms.values()) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState){
        for (Platform sdk : platforms.values()) {
            sdk.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState){
        for (Platform sdk : platforms.values()) {
            sdk.onSaveInstanceState(outState);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        for (Platform sdk : platforms.values()) {
            sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus){
        for (Platform sdk : platforms.values()) {
            sdk.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Uses the literal tag "SDKUtilAction", the same value as TAG.
     */
    public void log(String msg){
        LogUtils.vTag("SDKUtilAction", msg);
    }
}
