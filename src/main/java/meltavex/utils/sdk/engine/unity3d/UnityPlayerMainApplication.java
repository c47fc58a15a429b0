package meltavex.utils.sdk.engine.unity3d;

import java.util.HashMap;

import meltavex.utils.sdk.platform.ConfigManager;

public class UnityPlayerMainApplication extends BaseUnityPlayerMainApplication {

    @Override
    protected ConfigManager.PlatformConfigProvider getPlatformConfigProvider() {
        return new ConfigManager.PlatformConfigProvider() {
            @Override
            public HashMap<Integer, HashMap<String, Object>> getPlatformConfig(HashMap<Integer, HashMap<String, Object>> platformConfigs) {
                HashMap<String, Object> jkzfConfig = new HashMap<String, Object>();

                platformConfigs.put(1003,jkzfConfig);

                return platformConfigs;
            }
        };
    }

    @Override
    protected ConfigManager.ChannelConfigProvider getChannelConfigProvider() {
        return new ConfigManager.DefaultChannelConfigProviderFromJson() {
            @Override
            public int getPayType(int platformID) {
                    if(platformID == 1003)
                        return 1101;

                if (platformID == 1005) {
                    return 1101;
                }
                if (platformID == 1006) {
                    return 1102;
                }
                if (platformID == 1007) {
                    return 1103;
                }
                if (platformID == 1008) {
                    return 1104;
                }
                if (platformID == 1009) {
                    return 1105;
                }
                if (platformID == 1010) {
                    return 1106;
                }
                if (platformID == 1011) {
                    return 1107;
                }
                if (platformID == 1012) {
                    return 1108;
                }
                return 27;
            }
        };
    }

    @Override
    protected boolean enableLogUtil() {
        return false;
    }
}
