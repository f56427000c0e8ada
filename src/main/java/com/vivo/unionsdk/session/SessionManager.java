package com.vivo.unionsdk.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.vivo.sdkplugin.account.PluginAccountInfo;
import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdk.utils.Logger;

/**
 * The player's session (单例): web pages, login result and account.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    private static final SessionManager INSTANCE = new SessionManager();

    private PluginAccountInfo accountInfo;
    private String openId;
    /** True from the start: the session begins with the SDK's init, while the game is starting or shown. */
    private boolean foreground = true;
    /** Identity of the activity resumed last; 0 before the first one after the session began. */
    private int lastResumed;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * False once the activity on screen stopped without another one taking its place; CoreManager
     * registers the session for the activity lifecycle.
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * pageType 0 is the login page, 1 the pay page.
     */
    public void startSession(Activity activity, String url, int pageType) {
        // pageType travels as a String extra, so the page must read it with getStringExtra.
        activity.startActivity(new Intent(activity, UnionActivity.class)
                .putExtra("webUrl", url)
                .putExtra("pageType", String.valueOf(pageType)));
    }

    /**
     * code 0 is a login: the account and its openId are kept, and the login is remembered in the
     * default preferences ("com.vivo.unionsdk.IS_LOGIN", after which CookieHelper adds the IMEI to
     * the page cookies). 1 is a page closed without login, which changes nothing.
     */
    public void onLoginResult(int code, PluginAccountInfo info, int extra) {
        Logger.d("SessionManager", "onLoginResult " + code);
        // A failed login or a missing account leaves the current account untouched.
        if (code != 0 || info == null) {
            return;
        }
        accountInfo = info;
        openId = info.getOpenId();
        Context context = SdkEnvironment.getContext();
        // Before SdkEnvironment.init the login is kept in memory but not stored.
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("com.vivo.unionsdk.IS_LOGIN", true).apply();
        }
    }

    public void setAccountInfo(PluginAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = true;
        // An identity hash rather than a reference, so the activity itself is not held.
        lastResumed = System.identityHashCode(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop from an activity already replaced is ignored: when A opens B, B resumes before A
        // stops, so foreground stays true. A stop before any resume since the session began
        // counts.
        if (lastResumed == 0 || lastResumed == System.identityHashCode(activity)) {
            foreground = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
