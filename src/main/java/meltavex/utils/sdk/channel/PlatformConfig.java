/*
 * Bean that Gson fills from the decrypted config asset, one field per JSON key. Gson writes the
 * fields directly, so the setters are not involved in parsing. A missing key leaves false or null.
 * Most fields line up with ChannelConfigInfo. Here channelType and channelPlatformType hold text
 * instead of ints, and the quit flag is named useChannelQuit rather than needUseChannelQuit.
 */
package meltavex.utils.sdk.channel;

public class PlatformConfig {
    /**
     * The JSON key is "isMain", taken from the field name, even though the accessors are isMain
     * and setMain.
     */
    private boolean isMain;
    private String version;
    private String channelName;
    /**
     * Text here, so copying into ChannelConfigInfo's int channelType needs parsing, e.g. "2" to 2
     * with Integer.parseInt, which throws on null or non-numeric text.
     */
    private String channelType;
    /**
     * Has no counterpart in ChannelConfigInfo, so it is only readable from this object.
     */
    private boolean needChannelOpenLaunchView;
    private boolean needChannelAutoLogin;
    private boolean needChannelAccountAutoLogin;
    private boolean needChannelBackLogin;
    /**
     * Matches needUseChannelQuit in ChannelConfigInfo despite the different name.
     */
    private boolean useChannelQuit;
    private String channelAccountIDPrefix;
    private String productName;
    private String publishedVersion;
    private boolean needBindSDKAfterPurchase;
    private boolean noZCMLabel;
    private boolean loadDetail;
    /**
     * Text like channelType, while ChannelConfigInfo keeps this value as an int.
     */
    private String channelPlatformType;

    public String getChannelPlatformType() {
        return channelPlatformType;
    }

    /**
     * Setters are for code that builds or edits the config by hand; Gson parsing does not call
     * them.
     */
    public void setChannelPlatformType(String channelPlatformType) {
        this.channelPlatformType = channelPlatformType;
    }

    public boolean isNeedChannelAccountAutoLogin() {
        return needChannelAccountAutoLogin;
    }

    public void setNeedChannelAccountAutoLogin(boolean needChannelAccountAutoLogin) {
        this.needChannelAccountAutoLogin = needChannelAccountAutoLogin;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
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
        this.channelAccountIDPrefix = channelAccountIDPrefix;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public boolean isNeedChannelOpenLaunchView() {
        return needChannelOpenLaunchView;
    }

    public void setNeedChannelOpenLaunchView(boolean needChannelOpenLaunchView) {
        this.needChannelOpenLaunchView = needChannelOpenLaunchView;
    }

    public boolean isNeedChannelAutoLogin() {
        return needChannelAutoLogin;
    }

    public void setNeedChannelAutoLogin(boolean needChannelAutoLogin) {
        this.needChannelAutoLogin = needChannelAutoLogin;
    }

    public boolean isNeedChannelBackLogin() {
        return needChannelBackLogin;
    }

    public void setNeedChannelBackLogin(boolean needChannelBackLogin) {
        this.needChannelBackLogin = needChannelBackLogin;
    }

    public boolean isUseChannelQuit() {
        return useChannelQuit;
    }

    public void setUseChannelQuit(boolean useChannelQuit) {
        this.useChannelQuit = useChannelQuit;
    }

    public String isChannelAccountIDPrefix() {
        return channelAccountIDPrefix;
    }


    public String getPublishedVersion() {
        return publishedVersion;
    }

    public void setPublishedVersion(String publishedVersion) {
        this.publishedVersion = publishedVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields. String fields are quoted, so an absent key shows as, e.g.,
        // channelName='null'.
        return "PlatformConfig{" +
                "isMain=" + isMain +
                ", version='" + version + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelType='" + channelType + '\'' +
                ", needChannelOpenLaunchView=" + needChannelOpenLaunchView +
                ", needChannelAutoLogin=" + needChannelAutoLogin +
                ", needChannelAccountAutoLogin=" + needChannelAccountAutoLogin +
                ", needChannelBackLogin=" + needChannelBackLogin +
                ", useChannelQuit=" + useChannelQuit +
                ", channelAccountIDPrefix='" + channelAccountIDPrefix + '\'' +
                ", productName='" + productName + '\'' +
                ", publishedVersion='" + publishedVersion + '\'' +
                ", needBindSDKAfterPurchase=" + needBindSDKAfterPurchase +
                ", noZCMLabel=" + noZCMLabel +
                ", loadDetail=" + loadDetail +
                ", channelPlatformType='" + channelPlatformType + '\'' +
                '}';
    }
}
