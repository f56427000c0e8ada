package com.vivo.unionsdk.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.sdkplugin.request.OrderQueryRequest;
import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.utils.Logger;

import java.security.MessageDigest;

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

    /**
     * The fingerprint of the app's signing certificate: SHA-256 of its first signature in
     * upper-case hex. "" before SDK init or when the app has no signature.
     */
    @SuppressWarnings("deprecation")
    public String getFingerCode() {
        Context context = SdkEnvironment.getContext();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder code = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
                code.append(String.format("%02X", b));
            }
            return code.toString();
        } catch (Exception e) {
            Logger.e("AppInfoUtils", "getFingerCode: " + e);
            return "";
        }
    }

    /**
     * Whether the self test may run.
     */
    public boolean isEnabled() {
        // PHASE2
        return false;
    }

    /**
     * The start-up report has already sent the value; it is only logged here.
     */
    public void reportValue(int value) {
        Logger.i("AppInfoUtils", "startup report value " + value);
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
