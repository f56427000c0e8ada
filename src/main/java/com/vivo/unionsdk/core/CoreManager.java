package com.vivo.unionsdk.core;

import android.app.Application;
import android.content.Context;

import com.vivo.unionsdk.session.CookieShareManager;
import com.vivo.unionsdk.session.CookieSyncCallback;
import com.vivo.unionsdk.session.SessionManager;
import com.vivo.unionsdk.utils.Logger;

/**
 * Core state of the SDK (单例).
 */
public class CoreManager {

    private static final CoreManager INSTANCE = new CoreManager();

    private Context appContext;

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context, so an Activity passed in is never held, and lets the session
     * follow the app's activities from here on. Then the account cookie saved at the last login
     * is restored (CookieShareManager), so the pages find the account even when the web cookies
     * were lost since.
     */
    public void init(Context context) {
        // Only the first call registers the lifecycle callbacks, so a repeated init does not
        // register the session twice.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            ((Application) appContext).registerActivityLifecycleCallbacks(SessionManager.getInstance());
        }
        // Runs on every call, not only the first.
        CookieShareManager.getInstance(context).syncShareCookie(new CookieSyncCallback() {
            @Override
            public void onFinished() {
                Logger.d("CoreManager", "share cookie synced");
            }
        });
    }
}
