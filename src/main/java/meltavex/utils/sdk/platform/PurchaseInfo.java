/*
 * Mutable holder for one purchase's details, passed to Platform.purchaseV2 together with a
 * parameter map. Every field is a String, including amounts, levels and the timestamp, so nothing
 * here parses or range-checks values and callers must convert them themselves. Setters accept any
 * value, null included, and toString prints every field in declaration order.
 */
package meltavex.utils.sdk.platform;

public class PurchaseInfo {
    private String productID;
    private String tradeNo;
    /**
     * Kept as text exactly as given; no currency or decimal handling happens here.
     */
    private String money;
    /**
     * Text, not a number; its format is whatever the caller sets.
     */
    private String timeStamp;
    /**
     * Same names as the url_api and url_ip entries that ConfigManager adds to platform maps, but
     * nothing here copies them across, so both stay null until set.
     */
    private String urlAPI;
    private String urlIP;
    private String paySubType;
    private String appName;
    private String playerUserID;
    private String playerGameID;
    private String playerNickName;
    private String playerRoleLevel;
    private String playerVIPLevel;
    private String imagePath;
    /**
     * Also a string; convert it before any arithmetic.
     */
    private String ratio;
    private String playerUserScore;
    private String defaultGameName;

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, so an unset value and the literal text
        // "null" look the same. Player identifiers and the nickname are included, so anything that
        // prints this object prints them too.
        return "PurchaseInfo{" +
                "productID='" + productID + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", money='" + money + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", urlAPI='" + urlAPI + '\'' +
                ", urlIP='" + urlIP + '\'' +
                ", paySubType='" + paySubType + '\'' +
                ", appName='" + appName + '\'' +
                ", playerUserID='" + playerUserID + '\'' +
                ", playerGameID='" + playerGameID + '\'' +
                ", playerNickName='" + playerNickName + '\'' +
                ", playerRoleLevel='" + playerRoleLevel + '\'' +
                ", playerVIPLevel='" + playerVIPLevel + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", ratio='" + ratio + '\'' +
                ", playerUserScore='" + playerUserScore + '\'' +
                ", defaultGameName='" + defaultGameName + '\'' +
                '}';
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Stored unchanged; a value such as "1,000" is not normalized.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUrlAPI() {
        return urlAPI;
    }

    public void setUrlAPI(String urlAPI) {
        this.urlAPI = urlAPI;
    }

    public String getUrlIP() {
        return urlIP;
    }

    public void setUrlIP(String urlIP) {
        this.urlIP = urlIP;
    }

    public String getPaySubType() {
        return paySubType;
    }

    public void setPaySubType(String paySubType) {
        this.paySubType = paySubType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPlayerUserID() {
        return playerUserID;
    }

    public void setPlayerUserID(String playerUserID) {
        this.playerUserID = playerUserID;
    }

    public String getPlayerGameID() {
        return playerGameID;
    }

    public void setPlayerGameID(String playerGameID) {
        this.playerGameID = playerGameID;
    }

    public String getPlayerNickName() {
        return playerNickName;
    }

    public void setPlayerNickName(String playerNickName) {
        this.playerNickName = playerNickName;
    }

    public String getPlayerRoleLevel() {
        return playerRoleLevel;
    }

    public void setPlayerRoleLevel(String playerRoleLevel) {
        this.playerRoleLevel = playerRoleLevel;
    }

    public String getPlayerVIPLevel() {
        return playerVIPLevel;
    }

    public void setPlayerVIPLevel(String playerVIPLevel) {
        this.playerVIPLevel = playerVIPLevel;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getPlayerUserScore() {
        return playerUserScore;
    }

    public void setPlayerUserScore(String playerUserScore) {
        this.playerUserScore = playerUserScore;
    }

    public String getDefaultGameName() {
        return defaultGameName;
    }

    public void setDefaultGameName(String defaultGameName) {
        this.defaultGameName = defaultGameName;
    }
}
