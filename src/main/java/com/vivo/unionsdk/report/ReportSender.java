package com.vivo.unionsdk.report;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends the report maps that PayReporter hands it.
 */
public class ReportSender {

    public static void init(Context context) {
        // PHASE2
    }

    public static void report(HashMap<String, String> map, Context context, int versionCode, String packageName,
                              String appKey, String token, boolean needSign) {
        // PHASE2
    }

    public static void report(HashMap<String, String> map, Context context) {
        // PHASE2
    }
}
