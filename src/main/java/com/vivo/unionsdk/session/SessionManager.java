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
    private int startedActivities;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * True while one of the app's activities is started; CoreManager registers the session for the
     * activity lifecycle.
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    /**
     * pageType 0 is the login page, 1 the pay page.
     */
    public void startSession(Activity activity, String url, int pageType) {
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
        if (code != 0 || info == null) {
            return;
        }
        accountInfo = info;
        openId = info.getOpenId();
        Context context = SdkEnvironment.getContext();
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
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
