package com.vivo.unionsdk.core;

import android.app.Application;
import android.content.Context;

import com.vivo.unionsdk.session.SessionManager;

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
     * follow the app's activities from here on.
     */
    public void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            ((Application) appContext).registerActivityLifecycleCallbacks(SessionManager.getInstance());
        }
    }
}
