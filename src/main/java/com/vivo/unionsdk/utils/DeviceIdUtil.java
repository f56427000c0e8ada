/*
 * Supplies device identifiers, caching each in a static field where an empty string means not yet
 * fetched, so an empty lookup is retried on the next call. getDeviceIdsInfo also copies the vaid,
 * oaid and aaid it obtains into PrefsWriter.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.prefs.PrefsWriter;

public class DeviceIdUtil {

    private static String imei = "";
    private static String cachedSecondId = "";
    private static String cachedModel = "";

    public static String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            Logger.d("Device", "getImei, try to get imei..");
            imei = DeviceIdSource.getImei(context);
        }
        // Below API 29 an empty IMEI is replaced by, and cached as, a fixed fallback; from API 29
        // that fallback is hidden as an empty string.
        if (Build.VERSION.SDK_INT < 29) {
            if (TextUtils.isEmpty(imei)) {
                imei = "123456789012345";
            }
        } else {
            if ("123456789012345".equals(imei)) {
                return "";
            }
        }
        return imei;
    }

    public static String getModel() {
        if (TextUtils.isEmpty(cachedModel)) {
            cachedModel = SystemProperties.getModel();
        }
        return cachedModel;
    }

    public static String getSecondId() {
        if (TextUtils.isEmpty(cachedSecondId)) {
            cachedSecondId = DeviceIdSource.getSecondId();
        }
        return cachedSecondId;
    }

    /**
     * Returns null if getIdResult throws or returns null, the latter through the caught
     * NullPointerException from getVaid.
     */
    public static MiitHelper.IdResult getDeviceIdsInfo(Context context) {
        MiitHelper.IdResult result = null;
        try {
            result = DeviceIdSource.getIdResult(context);
            PrefsWriter prefs = new PrefsWriter(context);
            prefs.putString("vaid", result.getVaid());
            prefs.putString("oaid", result.getOaid());
            prefs.putString("aaid", result.getAaid());
        } catch (Exception e) {
            Logger.e("Device", "getDeviceAvalidIds Exception : " + e.toString());
        }
        return result;
    }
}
