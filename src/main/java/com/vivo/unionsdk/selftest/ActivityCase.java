/*
 * Holds one parsed activity: its name, kept by the superclass, an int flags value and the intent
 * filters declared for it.
 */
package com.vivo.unionsdk.selftest;

import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : Activity解析对象
 * </pre>
 */
public class ActivityCase extends BaseCase {

    private int flags;

    private ArrayList intentFilters = new ArrayList();

    public ActivityCase(String name) {
        super(name);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Null filters are dropped, so the list never holds null; the getter returns this same live
     * list.
     */
    public void addIntentFilter(IntentFilter intentFilter) {
        if (intentFilter != null) {
            intentFilters.add(intentFilter);
        }
    }

    public ArrayList getIntentFilters() {
        return intentFilters;
    }

    /**
     * Flags are left out of this text; only the name and filters are printed.
     */
    @Override
    public String toString() {
        return "ActivityCase{" + "\n" + "\t" + "name = " + getName() + "\n" + "\t" + "intentFilters = " + intentFilters +
                "\n" + "\t" + '}';
    }
}
