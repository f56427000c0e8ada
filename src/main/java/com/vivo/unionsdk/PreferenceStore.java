package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.unionsdk.prefs.PrefsWriter;

/**
 * Stored switches (单例); each getInstance call keeps the latest application context.
 */
public class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private Context context;

    public static PreferenceStore getInstance(Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Shares the file named by PrefsWriter, so both classes read and write the same keys.
        return context.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes in the background, but a read right after already sees the new value from
        // memory.
        prefs().edit().putBoolean(key, value).apply();
    }
}
