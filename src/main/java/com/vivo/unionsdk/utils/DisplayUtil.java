/*
 * Converts dp to pixels using the display density of the context's resources.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;

public class DisplayUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds: 10dp at density 2.75 is 27.5, giving 28.
        return (int) (getDensity(context) * dp + 0.5f); 
    }
}
