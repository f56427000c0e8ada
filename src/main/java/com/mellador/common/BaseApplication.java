package com.mellador.common;

import android.app.Application;

/**
 * Base of the game application: hands itself to CommonSdk so that the privacy prompt can wait for
 * the first activity.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        // Framework setup runs first; attach must run before any registerCallback, which uses the
        // stored application.
        super.onCreate();
        CommonSdk.getInstance().attach(this);
    }
}
