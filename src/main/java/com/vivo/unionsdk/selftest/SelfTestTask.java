/*
 * Builds a snapshot of the app's own manifest off the main thread and logs it on the main thread.
 * doInBackground reads activities, services, receivers, providers and requested permissions from
 * the PackageManager. It then resolves the launcher intent and the SDK's jump-page intent against
 * this package to attach intent filters, launcher status, actions and categories to the activity
 * entries. onPostExecute writes one log line per list through log, and a failed read yields null
 * and logs nothing beyond the error.
 */
package com.vivo.unionsdk.selftest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.vivo.unionsdk.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 *     desc   : 解析清单 (reads the app's manifest into a ManifestInfo and logs it)
 * </pre>
 */
public class SelfTestTask extends AsyncTask<Void, Void, ManifestInfo> {

    private static final String TAG = "SelfTestTask";

    private Context context;

    public SelfTestTask(Context context) {
        this.context = context;
    }

    /**
     * The components come from the PackageManager. It names no intent filters, so they are found
     * by resolving the intents the app must answer: the launcher and the SDK's jump page.
     */
    @Override
    protected ManifestInfo doInBackground(Void... voids) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                    | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // The task reads its own package, so this fires only if the PackageManager cannot
            // return it; the null then reaches onPostExecute.
            Logger.e(TAG, "manifest not readable: " + e);
            return null;
        }
        ManifestInfo info = new ManifestInfo();
        // Maps activity class name to its ActivityCase, so the filters found by resolving below
        // are added to the same objects already in the activity lists.
        HashMap cases = new HashMap();
        if (pi.activities != null) {
            for (ActivityInfo activity : pi.activities) {
                ActivityCase activityCase = new ActivityCase(activity.name);
                activityCase.setFlags(activity.flags);
                cases.put(activity.name, activityCase);
                info.addActivity(activityCase);
                // An exported activity is listed both among all activities and among the exported
                // ones.
                if (activity.exported) {
                    info.addExportedActivity(activityCase);
                }
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent jump = new Intent(Intent.ACTION_VIEW, Uri.parse("appunion://union.example/openjump"));
        for (Intent intent : new Intent[] {launcher, jump}) {
            // setPackage limits the match to this app and returns the same intent, which keeps the
            // identity check against launcher below valid; GET_RESOLVED_FILTER is what fills
            // resolveInfo.filter.
            List<ResolveInfo> found = pm.queryIntentActivities(intent.setPackage(packageName), PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo resolveInfo : found) {
                ActivityCase activityCase = (ActivityCase) cases.get(resolveInfo.activityInfo.name);
                IntentFilter filter = resolveInfo.filter;
                // A match outside the activities read above, or one without its filter, is skipped
                // rather than recorded.
                if (activityCase == null || filter == null) {
                    continue;
                }
                // An activity answering both intents gets two filters here, one for each intent
                // resolved.
                activityCase.addIntentFilter(filter);
                if (intent == launcher) {
                    info.addLauncherActivity(activityCase);
                }
                // actionsIterator can be null when the filter lists no actions, hence the check;
                // the contains test keeps each action once across all filters, so MAIN appears
                // once even if two activities carry a launcher filter.
                for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
                    String action = it.next();
                    if (!info.getActions().contains(action)) {
                        info.addAction(action);
                    }
                }
                for (Iterator<String> it = filter.categoriesIterator(); it != null && it.hasNext(); ) {
                    String category = it.next();
                    if (!info.getCategories().contains(category)) {
                        info.addCategory(category);
                    }
                }
            }
        }
        if (pi.services != null) {
            for (ComponentInfo service : pi.services) {
                info.addService(new BaseCase(service.name));
            }
        }
        if (pi.receivers != null) {
            for (ComponentInfo receiver : pi.receivers) {
                info.addReceiver(new BaseCase(receiver.name));
            }
        }
        if (pi.providers != null) {
            for (ProviderInfo provider : pi.providers) {
                // Providers keep their authority alongside the name, as a MetaDataCase.
                info.addProvider(new MetaDataCase(provider.name, provider.authority));
            }
        }
        if (pi.requestedPermissions != null) {
            for (String permission : pi.requestedPermissions) {
                info.addPermission(permission);
            }
        }
        return info;
    }

    @Override
    protected void onPostExecute(ManifestInfo info) {
        // Null means the package info could not be read, which doInBackground already logged.
        if (info == null) {
            return;
        }
        log("activities", info.getActivities());
        log("launcherActivities", info.getLauncherActivities());
        log("exportedActivities", info.getExportedActivities());
        log("services", info.getServices());
        log("receivers", info.getReceivers());
        log("providers", info.getProviders());
        log("permissions", info.getPermissions());
        log("actions", info.getActions());
        log("categories", info.getCategories());
    }

    /**
     * One line per list: component names, an activity's with the actions of its filters.
     */
    private static void log(String title, List list) {
        // For example an activity named Main with a launcher filter prints as "activities: Main
        // [android.intent.action.MAIN]"; permissions, actions and categories are plain strings and
        // print as themselves.
        StringBuilder builder = new StringBuilder(title).append(":");
        for (Object item : list) {
            builder.append(" ").append(item instanceof BaseCase ? ((BaseCase) item).getName() : item);
            if (item instanceof ActivityCase) {
                for (Object filter : ((ActivityCase) item).getIntentFilters()) {
                    // Same null guard as in doInBackground: a filter without actions adds nothing
                    // to the line.
                    Iterator<String> it = ((IntentFilter) filter).actionsIterator();
                    while (it != null && it.hasNext()) {
                        builder.append(" [").append(it.next()).append("]");
                    }
                }
            }
        }
        Logger.d(TAG, builder.toString());
    }
}
