package com.vivo.unionsdk;

import android.content.Context;

/**
 * Holds the application context given at SDK init.
 */
public class SdkEnvironment {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context so a passed Activity is never held.
        appContext = context.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return appContext;
    }
}
