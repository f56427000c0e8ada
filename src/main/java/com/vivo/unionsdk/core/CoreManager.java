package com.vivo.unionsdk.core;

import android.content.Context;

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
     * Keeps the application context, so an Activity passed in is never held.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
