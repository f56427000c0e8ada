package com.vivo.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.mellador.vivo.support.EngineBridge;
import com.vivo.unionsdk.SdkEnvironment;

/**
 * App, device and game-ending helpers of the union SDK.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Version of this SDK, the same as the "sdkversion" of the pay report.
     */
    private static final String SDK_VERSION = "4.7.2.0";

    /**
     * A preinstalled (system) app counts as first party; a game the player installed is third
     * party. False before SdkEnvironment.init.
     */
    public static boolean isFirstParty() {
        Context context = SdkEnvironment.getContext();
        // A null context gives false instead of throwing.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Closes the game from the background (anti-addiction limit reached).
     */
    public static void exitGame() {
        killGame();
    }

    /**
     * Exits the app (anti-addiction prompt confirmed).
     */
    public static void exitApp() {
        killGame();
    }

    /**
     * Ends the game by killing this app's process, which ends all its activities at once.
     */
    public static void killGame() {
        Logger.i(TAG, "killGame");
        // The process ends here: no onDestroy runs for any activity, and nothing after this call
        // can be relied on to run.
        Process.killProcess(Process.myPid());
    }

    /**
     * Opens the url in the app that views it (the browser); does nothing when there is none.
     */
    public static void openUrl(Activity activity, String url) {
        // Catches ActivityNotFoundException when nothing handles the url, and a null url, which
        // makes Uri.parse throw.
        try {
            // Started from an activity, so FLAG_ACTIVITY_NEW_TASK is not needed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Logger.e(TAG, "openUrl " + url + ": " + e);
        }
    }

    /**
     * A download started by a web page is handed to the app that views its url.
     */
    public static void handleDownload(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    /**
     * "" when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName is null when the manifest sets none; that and a missing package both
            // give "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Name of the running process with this pid; "" when it is not listed. The game-facing side
     * already looks it up for its own start, so the lookup is shared.
     */
    public static String getCurrentProcessName(Context context) {
        return EngineBridge.getProcessName(context);
    }

    /**
     * Whether the phone is made by vivo.
     */
    public static boolean isVivoMobile() {
        // The case of Build.MANUFACTURER does not matter.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return isVivoMobile();
    }
}
