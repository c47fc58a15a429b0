/*
 * Holds one channel's settings as plain fields with getters and setters, with no validation or
 * cross-field logic. Four string setters (productName, channelName, publishedVersion,
 * channelAccountIDPrefix) pass their input through getNotNullString, so once set they hold ""
 * rather than null. Every other setter, including setVersion, stores its argument unchanged. Until
 * a setter runs, a field keeps the Java default: null for strings, 0 for ints, false for booleans.
 * toString prints every field, which makes the whole object visible in one log line.
 */
package meltavex.utils.sdk;

public class ChannelConfigInfo {
    private String productName;
    private String channelName;
    private String version;
    private String publishedVersion;
    /**
     * Numeric channel id, 0 until setChannelID is called, so 0 cannot be told apart from "never
     * set".
     */
    private int channelID;
    /**
     * Stored as an int here, while PlatformConfig keeps channelType as text.
     */
    private int channelType;
    private boolean needChannelAccountAutoLogin;
    private boolean needChannelAutoLogin;
    private boolean isMain;
    private boolean needUseChannelQuit;
    private boolean noZCMLabel;
    private boolean loadDetail;
    /**
     * Also an int here, unlike the String held under the same name in PlatformConfig.
     */
    private int channelPlatformType;

    private boolean needBindSDKAfterPurchase;
    /**
     * Null only before setChannelAccountIDPrefix is first called; the setter turns a null argument
     * into "".
     */
    private String channelAccountIDPrefix;
    private boolean needChannelBackLogin;

    public boolean isNeedChannelBackLogin() {
        return needChannelBackLogin;
    }

    public void setNeedChannelBackLogin(boolean needChannelBackLogin) {
        this.needChannelBackLogin = needChannelBackLogin;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        // A null name is stored as "", so getProductName returns "" rather than null after
        // setProductName(null).
        this.productName = getNotNullString(productName);
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = getNotNullString(channelName);
    }

    public String getPublishedVersion() {
        return publishedVersion;
    }

    public void setPublishedVersion(String publishedVersion) {
        this.publishedVersion = getNotNullString(publishedVersion);
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public boolean isNeedChannelAutoLogin() {
        return needChannelAutoLogin;
    }

    public void setNeedChannelAutoLogin(boolean needChannelAutoLogin) {
        this.needChannelAutoLogin = needChannelAutoLogin;
    }

    public boolean isNeedChannelAccountAutoLogin() {
        return needChannelAccountAutoLogin;
    }

    public void setNeedChannelAccountAutoLogin(boolean needChannelAccountAutoLogin) {
        this.needChannelAccountAutoLogin = needChannelAccountAutoLogin;
    }

    public int getChannelPlatformType() {
        return channelPlatformType;
    }

    public void setChannelPlatformType(int channelPlatformType) {
        this.channelPlatformType = channelPlatformType;
    }

    public boolean isNeedBindSDKAfterPurchase() {
        return needBindSDKAfterPurchase;
    }

    public void setNeedBindSDKAfterPurchase(boolean needBindSDKAfterPurchase) {
        this.needBindSDKAfterPurchase = needBindSDKAfterPurchase;
    }

    public String getChannelAccountIDPrefix() {
        return channelAccountIDPrefix;
    }

    public void setChannelAccountIDPrefix(String channelAccountIDPrefix) {
        this.channelAccountIDPrefix = getNotNullString(channelAccountIDPrefix);
    }


    @Override
    public String toString() {
        // Quotes string fields; a string that was never set prints inside the quotes, e.g.
        // version='null', while a normalized one prints as ''.
        return "ChannelConfigInfo{" +
                "productName='" + productName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", version='" + version + '\'' +
                ", publishedVersion='" + publishedVersion + '\'' +
                ", channelID=" + channelID +
                ", channelType=" + channelType +
                ", needChannelAccountAutoLogin=" + needChannelAccountAutoLogin +
                ", needChannelAutoLogin=" + needChannelAutoLogin +
                ", channelPlatformType=" + channelPlatformType +
                ", needBindSDKAfterPurchase=" + needBindSDKAfterPurchase +
                ", needChannelBackLogin=" + needChannelBackLogin +
                ", channelAccountIDPrefix='" + channelAccountIDPrefix + '\'' +
                ", isMain=" + isMain +
                ", needUseChannelQuit=" + needUseChannelQuit +
                ", noZCMLabel=" + noZCMLabel +
                ", loadDetail=" + loadDetail +
                '}';
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        // Stored as passed, so getVersion can return null, unlike the four normalized string
        // getters.
        this.version = version;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public boolean isNeedUseChannelQuit() {
        return needUseChannelQuit;
    }

    public void setNeedUseChannelQuit(boolean needUseChannelQuit) {
        this.needUseChannelQuit = needUseChannelQuit;
    }

    public boolean isNoZCMLabel() {
        return noZCMLabel;
    }

    public void setNoZCMLabel(boolean noZCMLabel) {
        this.noZCMLabel = noZCMLabel;
    }

    public boolean isLoadDetail() {
        return loadDetail;
    }

    public void setLoadDetail(boolean loadDetail) {
        this.loadDetail = loadDetail;
    }

    /**
     * Returns "" for null and otherwise the same reference, e.g. null gives "" and "abc" gives
     * "abc"; it is public, so callers can reuse it.
     */
    public String getNotNullString(String value){
        if(value == null){
            return "";
        }else{
            return value;
        }
    }
}
