/*
 * Static helpers that read device and install facts: a channel number from the assets, a launch
 * counter kept in SharedPreferences, and device identifiers from system services. Failures in the
 * channel and IMEI lookups are logged and turned into 0 or an empty string instead of exceptions.
 */
package meltavex.utils.sdk.tools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 渠道号、启动次数与设备信息
 */
public class CommonTool {
    /** 打包时写入的渠道号文件 */
    public static final String CHANNEL_FILE = "channel.txt";
    private static final String TAG = "SDKUtilAction";

    // 本进程已计入的启动次数，-1 表示还未计数
    private static long processLaunchCount = -1;

    public static int getChannelID(Context context) {
        try {
            // Only the first line is read, and surrounding whitespace is trimmed before parsing.
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(CHANNEL_FILE)));
            String line = br.readLine();
            br.close();
            return Integer.parseInt(line.trim());
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getChannelID error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 每次进程启动只计一次
     */
    public static synchronized long getLaunchCount(Context context) {
        // On the first call a stored count of 4 becomes 5, is saved and is cached, and later calls
        // in the same process return 5. synchronized keeps two concurrent first calls from both
        // incrementing.
        if (processLaunchCount < 0) {
            SharedPreferences sp = context.getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
            processLaunchCount = sp.getLong("launchCount", 0) + 1;
            // apply writes in the background; callers always get the cached value.
            sp.edit().putLong("launchCount", processLaunchCount).apply();
        }
        return processLaunchCount;
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceMode(Context context) {
        return Build.MODEL;
    }

    public static String getWifiMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE the answer is an empty string rather than a SecurityException.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtils.eTag(TAG, "getIMEI error: " + e.getMessage());
            return "";
        }
    }
}
