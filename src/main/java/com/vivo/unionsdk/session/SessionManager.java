package com.vivo.unionsdk.session;

import android.app.Activity;

import com.vivo.sdkplugin.account.PluginAccountInfo;

/**
 * The player's session (单例): web pages, login result and account.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private PluginAccountInfo accountInfo;
    private String openId;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isForeground() {
        // PHASE2
        return false;
    }

    /**
     * pageType 0 is the login page, 1 the pay page.
     */
    public void startSession(Activity activity, String url, int pageType) {
        // PHASE2
    }

    /**
     * code 0 is a login, 1 a page closed without login.
     */
    public void onLoginResult(int code, PluginAccountInfo info, int extra) {
        // PHASE2
    }

    public void setAccountInfo(PluginAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
