/*
 * Groups integer payment-method codes as interface constants, which are implicitly public static
 * final, so callers compare plain ints against them.
 */
package meltavex.utils.sdk;

public interface PayType {

    int Alipay          = 1;
    int WeChatSession   = 2;
    int SwiftPassWap    = 27;

    int TH  = 1101;
    int Mol12Call       =1102;//Mol
    int MolTrueMoney    =1103;
    int MolMolPoints    =1104;
    int MolPsms         =1105;
    int MolTrueWallet   =1106;
    int MolMpay         =1107;
    int MolLinePay      =1108;
    int GooglePay 		= 1101;

}
