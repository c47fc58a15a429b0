/*
 * Integer identifiers for third-party platforms, declared as interface constants, which are
 * implicitly public, static and final. The numbers are neither contiguous nor ordered, and all of
 * them are distinct within this interface. Values 1001 to 1004 also appear in PlatformType with
 * other meanings, so the two sets must not be mixed.
 */
package meltavex.utils.sdk.platform;

/**
 * 平台标识
 */
public interface PlatformID {
    // 微信
    public static final int WECHAT = 22;
    // QQ
    public static final int QQ = 24;
    public static final int YSDK = 61;
    //奇虎360
    public static final int QIHOO = 60;
    //豌豆荚
    public static final int WANDOUJIA = 59;
    //小米
    public static final int XIAOMI = 58;

    //JPush
    public static final int JPUSH = 54;

    //金立
    public static final int JINLI = 55;

    //安智
    public static final int ANZHI = 56;

    //华为
    public static final int NEWHUAWEI = 62;

    //UC
    public static final int UC = 63;

    // oppo
    public static final int OPPOP = 64;

    // 联想
    public static final int LENOVO = 65;

    // 联想API
    public static final int LENOVO_API = 66;

    //魅族
    public static final int MEIZU = 67;

    //支付宝
    public static final int ALIPAY = 50;

    //支付宝
    public static final int ALIPAYNEW = 68;

    //VIVO
    public static final int VIVO = 77;

    //三星
    public static final int SAMSUNG = 78;


    // 当乐网
    public static final int DANGLEWANG = 79;

    //HPLAY
    public static final int HPLAY = 97;

    // 酷派
    public static final int NEWCOOLPAD = 70;

    public static final int MASTERKEY = 101;

    // 应用汇
    public static final int YINGYONGHUI = 75;

    public static final int DUNIANG = 85;

    /**
     * IDs are plain ints and several exceed 255 (356, 384, 385), so code must not assume an ID
     * fits in a byte.
     */
    public static final int PAYPACK = 356;

    //搜狗游戏
    public static final int SOGOU = 83;

    public static final int CHENGDUXUNYO = 91;

    //nubia
    public static final int NUBIA = 92;

    //voice
    public static final int TTVOICE = 102;

    //vivo泰国，东南亚
    public static final int VIVOEN_TH = 1003;

    //vivo印尼平台
    public static final int VIVOEN_IN = 1004;


    public static final int XAREA = 104;

    public static final int VIVODS = 103;

    public static final int HANFENG=105;

    //UC单机
    public static final int UCSINGLE = 106;

    /**
     * The explicit final public static modifiers change nothing; these behave like the other
     * constants.
     */
    final public static int MANBA = 384;

    // 泡泡游
    final public static int PAPAYOU = 385;

    //欧珀海外
    final public static int OPPOABROAD = 1001;

    //欧珀海外多后端
    final public static int MULTI = 1002;
}
