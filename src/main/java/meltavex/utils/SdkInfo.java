package meltavex.utils;

/**
 * SDK 初始化 需要使用的配置, 由本地库提供
 */
public class SdkInfo {
	/**
	 * 根据类型获取应用Id
	 */
	public static native String getAppId(int it);
	
	/**
	 * 根据类型获取应用秘钥
	 */
	public static native String getAppScreet(int it);

	/**
	 * 根据类型获取Host Url地址
	 */
	public static native String getHostUrl(int it);

	/**
	 * 根据类型获取Host IP地址
	 */
	public static native String getHostIP(int it);
}
