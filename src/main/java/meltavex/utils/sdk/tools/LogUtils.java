/*
 * Wraps android.util.Log behind one switch held in a shared Config. Every method checks the
 * switch, and getConfig lets callers turn it on or off at run time.
 */
package meltavex.utils.sdk.tools;

import android.util.Log;

/**
 * SDK 日志工具，只在日志开关打开时输出
 */
public class LogUtils {
    private static final String TAG = "SDKUtilAction";
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(String msg) {
        dTag(TAG, msg);
    }

    public static void dTag(String tag, String msg) {
        if (CONFIG.logSwitch) {
            // String.valueOf turns a null message into the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void vTag(String tag, String msg) {
        if (CONFIG.logSwitch) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void eTag(String tag, String msg) {
        if (CONFIG.logSwitch) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static class Config {
        /**
         * Stays on until setLogSwitch(false) is called; setLogSwitch returns the Config so calls
         * can be chained.
         */
        private boolean logSwitch = true;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }
    }
}
