/*
 * Runs Robolectric checks on four housekeeping areas of the SDK: the self test that logs the app's
 * manifest only for a debuggable build, the copying of bundled assets into the SDK's files folder
 * and its removal, the account widget receiver declared in the manifest, and the device ids
 * fetched through MiitHelper and then saved to preferences. Every test works on the one
 * application from RuntimeEnvironment. The two self-test tests share selfTestLog, which sets the
 * debuggable flag before SdkEnvironment.init and SelfTestManager.start.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.mellador.vivo.R;
import com.vivo.unionsdk.prefs.PrefsWriter;
import com.vivo.unionsdk.resource.ResourceInstaller;
import com.vivo.unionsdk.resource.ResourceTask;
import com.vivo.unionsdk.selftest.SelfTestManager;
import com.vivo.unionsdk.utils.DeviceIdSource;
import com.vivo.unionsdk.utils.DeviceIdUtil;
import com.vivo.unionsdk.utils.MiitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Self test, resources, account widget and device ids. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {
    /**
     * The Robolectric application; the tests change its ApplicationInfo flags, files folder and
     * secure settings in place.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the self test and collects the messages logged under the SelfTestTask tag. For a
     * release build it returns an empty list at once, because the loop condition needs debuggable.
     * For a debuggable build it polls up to 50 times, 100 ms apart (about 5 s), and stops as soon
     * as nine or more lines are present. Each round rebuilds the list, so it holds a fresh
     * snapshot of the log.
     */
    private List<String> selfTestLog(boolean debuggable) throws Exception {
        if (debuggable) {
            // The flag must be set before init and start run.
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        SdkEnvironment.init(app);
        // Drops earlier output so only this run's lines are collected.
        ShadowLog.clear();
        SelfTestManager.start(app);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 50 && debuggable && lines.size() < 9; i++) {
            Thread.sleep(100);
            // The sleep and the idle together let work posted to the main looper run between
            // polls.
            shadowOf(Looper.getMainLooper()).idle();
            lines.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SelfTestTask")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void selfTestLogsTheManifestOfADebuggableApp() throws Exception {
        // The lines are joined into one string so each assertion can look for a fragment and print
        // the whole log when it fails.
        String log = selfTestLog(true).toString();
        assertTrue(log, log.contains("activities: com.unity3d.player.UnityPlayerActivity [android.intent.action.MAIN]"
                + " com.mellador.vivo.core.ad.SplashActivity com.vivo.unionsdk.ui.UnionActivity [android.intent.action.VIEW]"));
        assertTrue(log, log.contains("launcherActivities: com.unity3d.player.UnityPlayerActivity [android.intent.action.MAIN],"));
        assertTrue(log, log.contains("exportedActivities: com.unity3d.player.UnityPlayerActivity [android.intent.action.MAIN],"));
        assertTrue(log, log.contains("services:, receivers: com.vivo.sdkplugin.AccountAppWidgetProvider, providers:,"
                + " permissions: android.permission.INTERNET, actions: android.intent.action.MAIN android.intent.action.VIEW,"
                + " categories: android.intent.category.LAUNCHER android.intent.category.DEFAULT"));
    }

    @Test
    public void selfTestDoesNotRunInAReleaseBuild() throws Exception {
        // With the flag unset the helper returns without polling, so this checks that
        // SelfTestManager logged nothing at all.
        selfTestLog(false);
        assertTrue(ShadowLog.getLogsForTag("SelfTestManager").isEmpty());
    }

    @Test
    public void resourcesAreCopiedFromAssetsIntoAClearedFolderAndCleared() throws Exception {
        File dir = new File(app.getFilesDir(), "vivounionsdk");
        // A stale file in a subfolder shows that the copy clears the folder's old content first.
        File old = new File(dir, "old/stale.txt");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "x".getBytes());
        File dest = new File(dir, "version.txt");
        assertTrue(ResourceInstaller.copyFromAssets(app, "version.txt", dest));
        assertEquals("1\n", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        assertFalse(old.getParentFile().exists());
        // An asset that does not exist makes the copy return false.
        assertFalse(ResourceInstaller.copyFromAssets(app, "missing.txt", new File(dir, "missing.txt")));

        new File(dir, "a/b").mkdirs();
        SdkEnvironment.init(app);
        // An anonymous ResourceTask with an empty execute is built only to reach clearResources,
        // which must remove the whole folder, nested subfolders included.
        new ResourceTask(app, "clear", 1, null) {
            @Override
            public void execute() {
            }
        }.clearResources();
        assertFalse(dir.exists());
    }

    @Test
    public void theHostFindsTheAccountWidget() {
        // Queries this package's receivers for the widget update action, as a widget host would,
        // with meta-data so the provider's XML resource can be checked.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals("com.vivo.sdkplugin.AccountAppWidgetProvider", found.get(0).activityInfo.name);
        assertEquals(R.xml.account_widget, found.get(0).activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
    }

    @Test
    public void deviceIdsReachTheListenerAndAreStored() {
        // Gives the device a known, non-empty Android id before the ids are requested.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        final List<MiitHelper.IdResult> results = new ArrayList<>();
        new MiitHelper(new MiitHelper.IdResultListener() {
            @Override
            public void onResult(MiitHelper.IdResult idResult) {
                results.add(idResult);
            }
        }).getDeviceIds(app);
        // The first result is read right after the call with no waiting, so getDeviceIds must
        // answer the listener synchronously.
        MiitHelper.IdResult ids = results.get(0);
        assertFalse(ids.getOaid().isEmpty() || ids.getVaid().isEmpty() || ids.getAaid().isEmpty());

        DeviceIdSource.init(app);
        DeviceIdUtil.getDeviceIdsInfo(app);
        PrefsWriter prefs = new PrefsWriter(app);
        // The three ids are compared joined together, so one assertion checks that DeviceIdUtil
        // stored the listener's values under the oaid, vaid and aaid keys.
        assertEquals(ids.getOaid() + ids.getVaid() + ids.getAaid(),
                prefs.getString("oaid", "") + prefs.getString("vaid", "") + prefs.getString("aaid", ""));
    }
}
