package com.vivo.unionsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.cookie.WaveCookieSigner;
import com.vivo.unionsdk.session.AppInfoUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters and URL queries.
 */
public class MapUtils {

    /**
     * Adds the app and device facts every request carries: packageName, versionCode, versionName,
     * sdkVersion and model.
     */
    public static void addCommonParams(Context context, HashMap<String, String> params) {
        String packageName = context.getPackageName();
        params.put("packageName", packageName);
        params.put("versionCode", String.valueOf(AppInfoUtils.getVersionCode(context, packageName)));
        params.put("versionName", AppUtils.getVersionName(context, packageName));
        params.put("sdkVersion", AppUtils.getSdkVersion(context));
        params.put("model", DeviceIdUtil.getModel());
    }

    /**
     * For example ("appunion://union.example/openjump", {j_type=1004}) gives
     * "appunion://union.example/openjump?j_type=1004".
     */
    public static String buildUrl(String baseUrl, Map<String, String> params) {
        return appendParams(baseUrl, params);
    }

    /**
     * Appends each pair URL-encoded, after "?" when the url has none yet, else after "&"; a null
     * value gives "k=". A url ending in "#" gets its query in the fragment ("cashier#?a=1").
     */
    public static String appendParams(String url, Map params) {
        // Nothing to add gives the url back as is, without a trailing "?".
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        // Pairs follow the map's iteration order, which a HashMap does not fix.
        for (Object item : params.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = entry.getValue();
            sb.append(separator).append(ParamCodec.encode(String.valueOf(entry.getKey())))
                    .append('=').append(ParamCodec.encode(value == null ? null : String.valueOf(value)));
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * The request signature as a pair: key "s" (as the cookie "vvc_s") and the cookie signature
     * of the values. No params give an empty array.
     */
    public static String[] toPair(HashMap params) {
        if (params == null || params.isEmpty()) {
            return new String[0];
        }
        return new String[] {"s", WaveCookieSigner.signCookies(SdkEnvironment.getContext(), params)};
    }

    /**
     * scheme://host[:port] of the url; throws IllegalArgumentException when it has no host.
     */
    public static String toReferer(String url) {
        Uri uri = Uri.parse(url);
        // A url without a scheme, such as "h/p", has no host and throws.
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new IllegalArgumentException("no host: " + url);
        }
        String referer = uri.getScheme() + "://" + uri.getHost();
        return uri.getPort() == -1 ? referer : referer + ":" + uri.getPort();
    }

    /**
     * Decoded pairs of the text after the first "?" of the url (up to a following "#"), wherever
     * it stands, so a query inside a fragment counts too. Null when there is no query or it cannot
     * be decoded.
     */
    public static Map<String, String> parseUrlParams(String url) {
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return null;
        }
        String query = url.substring(start + 1);
        int end = query.indexOf('#');
        if (end >= 0) {
            query = query.substring(0, end);
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            // split drops trailing empty strings; empty pairs from "&&" are skipped.
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                // Split at the first '=', so "a=b=c" gives a = "b=c".
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // "+" decodes to a space, and a later duplicate key overwrites: "a=1&a=2" gives a
                // = "2".
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (Exception e) {
            // A malformed % escape in any pair makes URLDecoder throw, and then the whole result
            // is null.
            Logger.e("MapUtils", "parseUrlParams: " + e);
            return null;
        }
        return params;
    }
}
