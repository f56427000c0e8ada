package com.vivo.unionsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Where the device ids come from: the IMEI (only where the app may read it), the Android id
 * as second id, and the oaid/vaid/aaid of the device-id service.
 */
public class DeviceIdSource {

    /**
     * Set by init.
     */
    private static Context appContext;

    /**
     * volatile, so a result stored by the listener is seen by callers of getIdResult on other
     * threads.
     */
    private static volatile MiitHelper.IdResult idResult;

    /**
     * Keeps the app context and asks the device-id service for its ids (from API 29 on).
     */
    public static void init(Context context) {
        // The application context, so this static holds no activity.
        appContext = context.getApplicationContext();
        new MiitHelper(new MiitHelper.IdResultListener() {
            @Override
            public void onResult(MiitHelper.IdResult result) {
                idResult = result;
            }
        }).getDeviceIds(appContext);
    }

    /**
     * "" from API 29 on (apps may no longer read it) and when READ_PHONE_STATE is not granted.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // The API check comes first, so from API 29 on no permission is checked at all.
        // checkPermission with this pid and uid also works below API 23, where checkSelfPermission
        // is missing.
        if (Build.VERSION.SDK_INT >= 29 || context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // getDeviceId can still throw, for example a SecurityException; any exception gives
            // "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Logger.e("DeviceIdSource", "getImei: " + e);
            return "";
        }
    }

    /**
     * The Android id; "" before init or when the device has none.
     */
    public static String getSecondId() {
        if (appContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The ids the device-id service gave; asks again when none arrived yet. May be null.
     */
    public static MiitHelper.IdResult getIdResult(Context context) {
        // Each call made while no result has arrived starts a new request; the value returned is
        // whatever has arrived by now.
        if (idResult == null && context != null) {
            init(context);
        }
        return idResult;
    }
}
