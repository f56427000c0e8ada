/*
 * Registers an app widget provider whose update callback does nothing, so widget update broadcasts
 * change nothing.
 */
package com.vivo.sdkplugin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class AccountAppWidgetProvider extends AppWidgetProvider {
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }
}
