package com.vivo.unionsdk.report;

import android.content.Context;

import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.cookie.WaveCookieSigner;
import com.vivo.unionsdk.network.HttpRequest;
import com.vivo.unionsdk.session.AppInfoUtils;

import java.util.HashMap;

/**
 * Sends the report maps that PayReporter hands it to the report URL, with the app's fields.
 */
public class ReportSender {

    /**
     * Nothing to set up: each report carries its own context.
     */
    public static void init(Context context) {
    }

    /**
     * A signed report carries "sign", computed over its values and the token, which itself is not
     * sent.
     */
    public static void report(HashMap<String, String> map, Context context, int versionCode, String packageName,
                              String appKey, String token, boolean needSign) {
        // Set before signing, so these fields are covered by the sign.
        map.put("versionCode", String.valueOf(versionCode));
        map.put("pkgName", packageName);
        if (appKey != null) {
            map.put("appKey", appKey);
        }
        if (needSign) {
            // A copy, so the token is part of the signed values but never put into the posted map.
            HashMap<String, String> signed = new HashMap<String, String>(map);
            signed.put("token", token);
            // The sign is computed before it is added, so it never covers itself.
            map.put("sign", WaveCookieSigner.signCookies(context, signed));
        }
        // No callback or parser: the outcome of the post is not read.
        HttpRequest.post(ParamCodec.reportUrl, map, null, null);
    }

    /**
     * Adds the app's fields to a map that its caller posts itself.
     */
    public static void report(HashMap<String, String> map, Context context) {
        map.put("pkgName", context.getPackageName());
        map.put("versionCode", String.valueOf(AppInfoUtils.getVersionCode(context, context.getPackageName())));
    }
}
