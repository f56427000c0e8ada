package com.vivo.unionsdk.session;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.sdkplugin.request.OrderQueryRequest;
import com.vivo.unionsdk.SdkEnvironment;

/**
 * App facts and the pre-order query (单例).
 */
public class AppInfoUtils {

    private static final AppInfoUtils INSTANCE = new AppInfoUtils();

    public static AppInfoUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Queries the pre-order of the paid game; the callback may receive null.
     */
    public void queryPayGameOrderInfo(OrderQueryRequest request, PayInfoCallback callback, String packageName) {
        // PHASE2
    }

    public String getFingerCode() {
        // PHASE2
        return "";
    }

    /**
     * Whether the self test may run: only in a debuggable build of the app, and not before
     * SdkEnvironment.init.
     */
    public boolean isEnabled() {
        Context context = SdkEnvironment.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void reportValue(int value) {
        // PHASE2
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
