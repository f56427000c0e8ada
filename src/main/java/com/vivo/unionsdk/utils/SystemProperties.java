package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device properties the SDK reports or checks.
 */
public class SystemProperties {

    /**
     * Whether the device can show the SDK's web pages (it has a WebView); without one the
     * anti-addiction notice is shown as a native prompt instead of the sub-account page.
     */
    public static boolean isSupported(Context context) {
        // Reads the declared system feature only; no WebView is created here.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }

    public static String getRomVersion(Context context) {
        // The ROM version is read from Build.DISPLAY, the build's display id.
        return Build.DISPLAY;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
