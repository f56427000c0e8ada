package com.vivo.unionsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's string settings in SharedPreferences "vivo_union_prefs".
 */
public class PrefsWriter {

    /** The SDK's one preferences file, shared with PreferenceStore's switches. */
    public static final String PREFS_NAME = "vivo_union_prefs";

    private SharedPreferences prefs;

    public PrefsWriter(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes asynchronously: the value can be read back at once, but may not be on disk
        // yet.
        prefs.edit().putString(key, value).apply();
    }
}
