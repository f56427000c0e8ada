package com.vivo.sdkplugin.account;

/**
 * The player's account as the login page leaves it in the cookies, plus the app key and secret
 * the page hands over for signing reports.
 */
public class PluginAccountInfo {

    /**
     * Phone, sub open id and both tokens are only set here; only openId, appKey and appSecret are
     * read back.
     */
    private String phone;
    private String subOpenId;
    private String openToken;
    private String vivoToken;
    /**
     * Null until setOpenId runs.
     */
    private String openId;
    private String appKey;
    private String appSecret;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSubOpenId(String subOpenId) {
        this.subOpenId = subOpenId;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
