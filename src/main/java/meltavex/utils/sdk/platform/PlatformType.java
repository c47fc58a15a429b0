/*
 * Integer payment-type codes. ConfigManager resolves a configured name to one of these by field
 * name through reflection, so renaming a field breaks that lookup.
 */
package meltavex.utils.sdk.platform;

/**
 * 平台类型
 * "Unknown": 未知(0) "SwiftPassWap"微信WAP支付(100)
 */
public interface PlatformType {
    int Unknown = 0;
    // 微信WAP支付
    int SwiftPassWap = 100;
    // 华为支付
    int HuaWei = 1002;

    int TH = 1003;

    int GooglePay = 1005;

    int Mol12Call = 1006;

    int MolTrueMoney = 1007;

    int MolMolPoints = 1008;

    int MolPsms = 1009;

    int MolTrueWallet = 1010;

    int MolMpay = 1011;

    int MolLinePay = 1012;
}
