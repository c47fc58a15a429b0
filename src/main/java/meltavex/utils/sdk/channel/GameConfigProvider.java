/*
 * On first use, reads the "config" asset from Unity's current activity. It joins the lines,
 * decrypts them with DES using DES.DES_KEY_STRING, and maps the JSON onto PlatformConfig with
 * Gson. The singleton caches the result. If reading, decrypting or parsing fails, the error is
 * printed and getConfig returns null for the life of the process.
 */
package meltavex.utils.sdk.channel;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.LogUtils;

public class GameConfigProvider {

    private static GameConfigProvider manager;
    private PlatformConfig platformConfig;

    private GameConfigProvider() {
        try {
            initJsonFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单例模式
     */
    public static GameConfigProvider getInstance() {
        if (manager == null) {
            synchronized (GameConfigProvider.class) {
                if (manager == null)
                    manager = new GameConfigProvider();
            }
        }
        return manager;
    }


    private void initJsonFile() throws IOException {
        // UnityPlayer.currentActivity must already be set. A null activity throws
        // NullPointerException, which the constructor's IOException catch does not stop.
        InputStream is = UnityPlayer.currentActivity.getAssets().open("config");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String result = br.readLine();
        StringBuilder sb = new StringBuilder();
        while (result != null) {
            // Lines are appended with no separator, so line breaks in the asset never reach the
            // decrypter.
            sb.append(result);
            result = br.readLine();
        }
        br.close();
        is.close();
        String jsonData = sb.toString();
        LogUtils.d("读取配置 ：" + jsonData);
        try {
            String config = DES.decrypt(jsonData, DES.DES_KEY_STRING);
            LogUtils.d("解密配置 ：" + config);
            // Gson fills fields by name through reflection, so JSON keys must match
            // PlatformConfig's field names.
            platformConfig = new Gson().fromJson(config, PlatformConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when loading failed; the cached instance never retries.
     */
    public PlatformConfig getConfig() {
        return platformConfig;
    }
}
