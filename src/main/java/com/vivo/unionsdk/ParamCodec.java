package com.vivo.unionsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server URLs and parameter encoding. The URLs are built once, when this class loads, from the
 * system property "unionsdk.server" (default https://union.example).
 */
public class ParamCodec {

    /**
     * Read once at class load, so setting the property later changes no URL.
     */
    private static final String BASE = System.getProperty("unionsdk.server", "https://union.example");

    /**
     * None of the URLs are final, so an assignment after load changes where requests go.
     */
    public static String URL_ANTI_ONLINE = BASE + "/anti/online";
    public static String URL_ANTI_POLL = BASE + "/anti/poll";
    public static String reportUrl = BASE + "/report";
    public static String URL_CONFIG = BASE + "/config";
    public static String URL_ORDER_QUERY = BASE + "/order/query";
    public static String URL_VERIFY = BASE + "/auth/verify";

    /**
     * URL-encodes the value as UTF-8; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch never runs in practice.
            return value;
        }
    }
}
