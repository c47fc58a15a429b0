/*
 * Concrete application configuration. It adds an empty config map under key 1003, maps platform
 * IDs to pay types on top of the JSON-backed default channel provider, and keeps SDK logging off.
 */
package meltavex.utils.sdk.engine.unity3d;

import java.util.HashMap;

import meltavex.utils.sdk.PayType;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.PlatformType;

public class UnityPlayerMainApplication extends BaseUnityPlayerMainApplication {

    @Override
    protected ConfigManager.PlatformConfigProvider getPlatformConfigProvider() {
        return new ConfigManager.PlatformConfigProvider() {
            @Override
            public HashMap<Integer, HashMap<String, Object>> getPlatformConfig(HashMap<Integer, HashMap<String, Object>> platformConfigs) {
                HashMap<String, Object> thConfig = new HashMap<String, Object>();

                platformConfigs.put(1003,thConfig);

                return platformConfigs;
            }
        };
    }

    @Override
    protected ConfigManager.ChannelConfigProvider getChannelConfigProvider() {
        return new ConfigManager.DefaultChannelConfigProviderFromJson() {
            @Override
            public int getPayType(int platformID) {
                    if(platformID == PlatformType.TH)
                        return PayType.TH;

                if (platformID == PlatformType.GooglePay) {
                    return PayType.GooglePay;
                }
                if (platformID == PlatformType.Mol12Call) {
                    return PayType.Mol12Call;
                }
                if (platformID == PlatformType.MolTrueMoney) {
                    return PayType.MolTrueMoney;
                }
                if (platformID == PlatformType.MolMolPoints) {
                    return PayType.MolMolPoints;
                }
                if (platformID == PlatformType.MolPsms) {
                    return PayType.MolPsms;
                }
                if (platformID == PlatformType.MolTrueWallet) {
                    return PayType.MolTrueWallet;
                }
                if (platformID == PlatformType.MolMpay) {
                    return PayType.MolMpay;
                }
                if (platformID == PlatformType.MolLinePay) {
                    return PayType.MolLinePay;
                }
                return PayType.SwiftPassWap;
            }
        };
    }

    @Override
    protected boolean enableLogUtil() {
        return false;
    }
}
