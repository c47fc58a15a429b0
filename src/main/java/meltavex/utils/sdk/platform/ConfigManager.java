/*
 * Holds process-wide SDK settings in one lazily created instance and turns them into the forms
 * callers read. The raw SDK parameter JSON is stored as a string and parsed again by
 * getConfigsParam on each call. Channel settings come from a ChannelConfigProvider and
 * getPkgChannelConfig serializes them to JSON. Per-platform maps come from a
 * PlatformConfigProvider, and getPlatformConfig merges the url_api and url_ip parameters into
 * them. The providers and the parameter string must be set before the getters that use them are
 * called. DefaultChannelConfigProviderFromJson supplies most channel values from
 * GameConfigProvider's config and leaves getPayType to subclasses.
 */
package meltavex.utils.sdk.platform;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.ChannelConfigInfo;
import meltavex.utils.sdk.ChannelType;
import meltavex.utils.sdk.PayType;
import meltavex.utils.sdk.channel.GameConfigProvider;
import meltavex.utils.sdk.tools.Hashon;

public class ConfigManager {
    /**
     * Passed to the platform provider as input on each getPlatformConfig call; nothing in this
     * class writes to it, so it stays empty unless the provider fills it.
     */
    private HashMap<Integer, HashMap<String, Object>> platformConfig = new HashMap<>();
    /**
     * Output of getPlatformConfig, keyed by the platform key's decimal string. It is never
     * cleared, so a key returned once stays until a later call returns the same key and overwrites
     * it.
     */
    private HashMap<String, HashMap<String, Object>> mPlatformConfig = new HashMap<>();
    /**
     * Raw JSON text; kept as a string so each getConfigsParam call yields a freshly parsed map.
     */
    private String configsParam;
    private PlatformConfigProvider platformConfigProvider;
    private ChannelConfigProvider channelConfigProvider;
    /**
     * Starts true; only setLuaVersion changes it.
     */
    private boolean isLuaVersion = true;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private ConfigManager() {

    }

    /**
     * Volatile, so another thread reading outside the lock never sees a partly built instance.
     */
    private static volatile ConfigManager manager;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static ConfigManager getInstance() {
        if (null == manager) {
            synchronized (ConfigManager.class) {
                if (null == manager) {
                    manager = new ConfigManager();
                }
            }
        }
        return manager;
    }

    private boolean isApkInstalling;

    public boolean isApkInstalling() {
        return isApkInstalling;
    }

    public void setApkInstalling(boolean isApkInstalling) {
        this.isApkInstalling = isApkInstalling;
    }

    private String installApkPath;

    public String getInstallApkPath() {
        return installApkPath;
    }

    public void setInstallApkPath(String installApkPath) {
        this.installApkPath = installApkPath;
    }

    /**
     * The Platform adapter currently in use; null until setCurPlatform is called.
     */
    private Platform curPlatform;

    public Platform getCurPlatform() {
        return curPlatform;
    }

    public void setCurPlatform(Platform curPlatform) {
        this.curPlatform = curPlatform;
    }

    public boolean isLuaVersion() {
        return isLuaVersion;
    }

    public void setLuaVersion(boolean isLuaVersion) {
        this.isLuaVersion = isLuaVersion;
    }

    /**
     * 获取SDK参数
     *
     * @return SDK参数
     */
    public HashMap<String, Object> getConfigsParam() {
        // Parses the stored string on every call, so changes to the returned map never alter
        // configsParam, and every caller pays the parsing cost again.
        return new Hashon().fromJson(configsParam);
    }

    /**
     * 设置SDK参数
     *
     * @param configsParam SDK参数
     */
    public void setConfigsParam(String configsParam) {
        this.configsParam = configsParam;
    }

    /**
     * 获取打包渠道配置
     *
     * @return 打包渠道配置
     */
    public ChannelConfigProvider getChannelConfigProvider() {
        return channelConfigProvider;
    }

    /**
     * 设置打包渠道配置
     */
    public void setChannelConfigProvider(ChannelConfigProvider channelConfigProvider) {
        this.channelConfigProvider = channelConfigProvider;
    }

    /**
     * 获取渠道配置
     *
     * @return 渠道配置
     */
    public String getPkgChannelConfig() {
        // If the provider is never set, the result is an empty string, not JSON.
        ChannelConfigProvider channelConfigProvider = getChannelConfigProvider();
        if (null == channelConfigProvider) {
            return "";
        }
        ChannelConfigInfo info = new ChannelConfigInfo();
        info.setChannelAccountIDPrefix(channelConfigProvider.getChannelAccountIDPrefix());
        info.setChannelID(channelConfigProvider.getChannelID());
        info.setProductName(channelConfigProvider.getProductName());
        info.setChannelName(channelConfigProvider.getChannelName());
        info.setChannelPlatformType(channelConfigProvider.getChannelPlatformType());
        // Stores the enum's ordinal, not its name, so the JSON number changes if ChannelType's
        // constants are reordered.
        info.setChannelType(channelConfigProvider.getChannelType().ordinal());
        info.setLoadDetail(channelConfigProvider.isLoadDetail());
        info.setMain(channelConfigProvider.isMain());
        info.setNeedChannelAccountAutoLogin(channelConfigProvider.isNeedChannelAccountAutoLogin());
        info.setNeedChannelAutoLogin(channelConfigProvider.isNeedChannelAutoLogin());
        info.setNeedUseChannelQuit(channelConfigProvider.isNeedUseChannelQuit());
        info.setNeedChannelBackLogin(channelConfigProvider.isNeedChannelBackLogin());
        info.setPublishedVersion(channelConfigProvider.getPublishedVersion());
        info.setVersion(channelConfigProvider.getVersion());
        info.setNoZCMLabel(channelConfigProvider.isNoZCMLabel());
        info.setNeedBindSDKAfterPurchase(channelConfigProvider.isNeedBindSDKAfterPurchase());
        // Gson writes the ChannelConfigInfo fields out as a single JSON object string.
        return new Gson().toJson(info);
    }

    /**
     * 获取SDK配置
     *
     * @return SDK配置参数
     */
    public HashMap<String, HashMap<String, Object>> getPlatformConfig() {
        // Requires setPlatformConfigProvider to have been called first; the provider receives the
        // platformConfig field, and the map it returns is what gets iterated.
        HashMap<Integer, HashMap<String, Object>> providedConfigs = platformConfigProvider.getPlatformConfig(platformConfig);
        for (Integer key : providedConfigs.keySet()) {
            // The inner map the provider returned is modified in place, and that same object is
            // stored below, not a copy. Each put parses configsParam again, with "" given as the
            // fallback value.
            providedConfigs.get(key).put("url_api", Hashon.getMapValue(getConfigsParam(), "url_api", ""));
            providedConfigs.get(key).put("url_ip", Hashon.getMapValue(getConfigsParam(), "url_ip", ""));
            // An Integer key of 22 is stored under "22"; an existing entry with that string key is
            // replaced.
            mPlatformConfig.put(String.valueOf(key), providedConfigs.get(key));
        }
        return mPlatformConfig;
    }

    public void setPlatformConfigProvider(PlatformConfigProvider platformConfigProvider) {
        this.platformConfigProvider = platformConfigProvider;
    }

    /**
     * 根据类型获取支付类型
     *
     * @param payChannelType 渠道支付类型
     * @return 支付类型
     */
    public int getPayType(int payChannelType) {
        // PlatformType.SwiftPassWap always maps to PayType.SwiftPassWap before the channel
        // provider is asked. Every other value needs a provider to be set, or this throws
        // NullPointerException.
        if (payChannelType == PlatformType.SwiftPassWap) {
            return PayType.SwiftPassWap;
        }
        return getChannelConfigProvider().getPayType(payChannelType);
    }

    /**
     * Source of every value getPkgChannelConfig serializes, plus the pay-type mapping that
     * getPayType delegates to.
     */
    public interface ChannelConfigProvider {
        boolean isMain();

        String getChannelName();

        String getVersion();

        ChannelType getChannelType();

        boolean isNeedChannelAccountAutoLogin();

        boolean isNeedChannelAutoLogin();

        int getChannelPlatformType();

        String getChannelAccountIDPrefix();

        String getProductName();

        String getPublishedVersion();

        int getChannelID();

        boolean isNeedUseChannelQuit();

        boolean isNeedChannelBackLogin();

        boolean isLoadDetail();

        boolean isNoZCMLabel();

        boolean isNeedBindSDKAfterPurchase();

        int getPayType(int payChannelType);
    }

    /**
     * Receives ConfigManager's platformConfig map and returns the per-platform maps. Each returned
     * inner map must be non-null and accept put, since getPlatformConfig adds two entries to it.
     */
    public interface PlatformConfigProvider {
        HashMap<Integer, HashMap<String, Object>> getPlatformConfig(HashMap<Integer, HashMap<String, Object>> platformConfig);
    }

    /**
     * Reads each value from GameConfigProvider's config on every call and caches nothing.
     * getChannelID reads the static UserLostAnalysis.channelID instead. getPayType is not
     * implemented here, so concrete subclasses must provide it.
     */
    public static abstract class DefaultChannelConfigProviderFromJson implements ChannelConfigProvider {

        @Override
        public String getChannelName() {
            return GameConfigProvider.getInstance().getConfig().getChannelName();
        }

        @Override
        public String getVersion() {
            return GameConfigProvider.getInstance().getConfig().getVersion();
        }

        @Override
        public ChannelType getChannelType() {
            // Enum valueOf needs the exact constant name: any other string throws
            // IllegalArgumentException, and null throws NullPointerException.
            return ChannelType.valueOf(GameConfigProvider.getInstance().getConfig().getChannelType());
        }

        @Override
        public boolean isNeedChannelAccountAutoLogin() {
            return GameConfigProvider.getInstance().getConfig().isNeedChannelAccountAutoLogin();
        }

        @Override
        public boolean isNeedChannelAutoLogin() {
            return GameConfigProvider.getInstance().getConfig().isNeedChannelAutoLogin();
        }

        @Override
        public int getChannelPlatformType() {
            String channelPlatformTypeName = GameConfigProvider.getInstance().getConfig().getChannelPlatformType();
            try {
                // Looks up a PlatformType constant by its field name, e.g. "SwiftPassWap" gives
                // 100 and "GooglePay" gives 1005. Interface fields are static, so passing null as
                // the target object works.
                return PlatformType.class.getDeclaredField(channelPlatformTypeName).getInt(null);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached only after a failed lookup; 0 equals PlatformType.Unknown. A null name is
            // not caught, because getDeclaredField(null) throws NullPointerException.
            return 0;
        }

        @Override
        public String getChannelAccountIDPrefix() {
            return GameConfigProvider.getInstance().getConfig().getChannelAccountIDPrefix();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public String getProductName() {
            return GameConfigProvider.getInstance().getConfig().getProductName();
        }

        @Override
        public String getPublishedVersion() {
            return GameConfigProvider.getInstance().getConfig().getPublishedVersion();
        }

        @Override
        public int getChannelID() {
            // Comes from a static field rather than from the game config, unlike the other values
            // here.
            return UserLostAnalysis.channelID;
        }

        @Override
        public boolean isNeedBindSDKAfterPurchase() {
            return GameConfigProvider.getInstance().getConfig().isNeedBindSDKAfterPurchase();
        }

        @Override
        public boolean isMain() {
            return GameConfigProvider.getInstance().getConfig().isMain();
        }

        @Override
        public boolean isNeedUseChannelQuit() {
            return GameConfigProvider.getInstance().getConfig().isUseChannelQuit();
        }

        @Override
        public boolean isNeedChannelBackLogin() {
            return GameConfigProvider.getInstance().getConfig().isNeedChannelBackLogin();
        }

        @Override
        public boolean isNoZCMLabel() {
            return GameConfigProvider.getInstance().getConfig().isNoZCMLabel();
        }

        @Override
        public boolean isLoadDetail() {
            return GameConfigProvider.getInstance().getConfig().isLoadDetail();
        }
    }
}
