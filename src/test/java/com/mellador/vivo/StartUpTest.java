/*
 * Tests the start-up consent prompt and SDK initialisation end to end, driving the launcher
 * activity through Player against UnionServer. setUp runs restart, which clears lifecycle
 * callbacks and SDK singletons and re-runs Application.onCreate as a new process would. After each
 * test the same statics are cleared again, since Robolectric keeps them. Init outcomes reach the
 * tests only through the registered callback, collected as "success:message". Effects that arrive
 * later are awaited by settling until a condition holds or five seconds pass.
 */
package com.mellador.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

import com.mellador.common.CommonSdk;
import com.mellador.vivo.callback.SdkInitCallback;
import com.mellador.vivo.support.ConfigManager;
import com.mellador.vivo.support.EngineBridge;
import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.core.CoreManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.session.SdkInitializer;
import com.vivo.unionsdk.stub.UnionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static final String PKG = "com.mellador.vivo";
    /**
     * Each onSdkInit appends "success:message", so success with an empty message reads "true:".
     * Each restart registers another callback that appends here too.
     */
    private final List<String> results = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Cleared before the app is created, so a test sees the switch only if it sets it itself.
        UnionServer.setSwitch(PKG, "APKModelList", null);
        restart();
    }

    /** Robolectric keeps statics between tests: what a new process would start without. */
    @After
    public void clearStatics() throws Exception {
        // Clearing these is what makes the next app.onCreate act as a first start. A field left
        // set would carry initialisation into the next test.
        ReflectionHelpers.setStaticField(CommonSdk.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkInitializer.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkEnvironment.class, "appContext", null);
        ReflectionHelpers.setField(CoreManager.getInstance(), "appContext", null);
        ReflectionHelpers.setStaticField(VivoSdk.class, "adController", null);
        ReflectionHelpers.setStaticField(EngineBridge.class, "engineType", null);
        EngineBridge.clearActivity();
    }

    /** A new start of the app: a fresh process where the host creates the app again. */
    private void restart() throws Exception {
        ((List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")).clear();
        // Also runs mid-test, because a test may start the app a second time and the first run's
        // singletons must be gone by then.
        clearStatics();
        UnionServer.ensureStarted();
        UnionServer.requests.clear();
        VivoSdk.registerSdkInitCallback(new SdkInitCallback() {
            @Override
            public void onSdkInit(boolean success, String message) {
                results.add(success + ":" + message);
            }
        });
        // Re-runs onCreate on the same Application object, as the host does in a new process. The
        // lifecycle callbacks were cleared above, so earlier registrations do not fire twice.
        app.onCreate();
    }

    @Test
    public void agreeInitialisesUnionSdkAndAdsAndALaterStartCallsBackWithoutPrompt() throws Exception {
        // Set before the app starts, so this run already meets the switch turned on for the
        // package.
        UnionServer.setSwitch(PKG, "APKModelList", "all");
        final SharedPreferences stored = app.getSharedPreferences("vivo_union_prefs", Context.MODE_PRIVATE);
        Player player = new Player().start();
        assertEquals("Privacy terms | Please read and accept the privacy terms to play. | Disagree | Agree", dialogTexts(player));
        // Nothing is initialised while the prompt waits for an answer.
        assertTrue(results.isEmpty());
        player.tap("Agree");
        assertEquals("[true:]", results.toString());
        // The switch stored so far is off: H5 mode, whose policy sends start report 108; the
        // reply for this package turns the stored switch on for a later start.
        await(player, () -> stored.contains("APKModelList") && report("108") != null);
        // The first config request names this package.
        assertEquals(PKG, UnionServer.received("/config").get(0).get("pkgName"));
        assertTrue(stored.getBoolean("APKModelList", false));

        // Preferences survive restart, so the second start finds both the consent and the switch
        // stored by the first.
        restart();
        player = new Player().start();
        // No prompt this time, yet the callback runs a second time, with no tap.
        assertTrue(player.showingDialogs().isEmpty());
        assertEquals("[true:, true:]", results.toString());
        // Native mode now: its policy sends start report 142.
        await(player, () -> report("142") != null);
        assertEquals("1", report("142").get("versionCode")); // the app type left unset (-1) keeps type 1
        assertFalse(SdkInitializer.getInstance().getH5Mode());
        // The ads were set up on the game's screen, so a banner finds its place there.
        VivoSdk.showBanner("banner-01");
        // Gives the banner a second of looper time to appear in the game's views.
        player.advance(1000);
        assertTrue(Player.texts(player.top().getWindow().getDecorView()).contains("AD"));
    }

    @Test
    public void disagreeInitialisesNothingAndThePromptReturns() throws Exception {
        Player player = new Player().start().tap("Disagree");
        assertTrue(player.showingDialogs().isEmpty());
        assertTrue(results.isEmpty());
        assertNull(SdkEnvironment.getContext());
        // Leaving and returning to the game: after Disagree, the prompt is shown again on resume.
        player.stack.get(0).pause().resume();
        player.settle();
        assertTrue(dialogTexts(player).endsWith("Disagree | Agree"));
    }

    @Test
    public void withoutAnAppidOnlyTheAdsInitialise() throws Exception {
        // VivoConfig.json is read (and kept) before the app's assets are swapped.
        ConfigManager.getInstance().getMediaId();
        // A package shipping no supplierconfig.json: the framework's assets hold none.
        EngineBridge.setAppContext(new Application() {
            {
                // Delegates to the real app for everything except getAssets.
                attachBaseContext(app);
            }

            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        new Player().start().tap("Agree");
        assertEquals("[true:]", results.toString());
        // The union SDK context stays null, so its init did not run, while the callback still
        // reported success.
        assertNull(SdkEnvironment.getContext());
    }

    @Test
    public void initSdkRefusesBadCallsAndSkipsOtherProcesses() throws Exception {
        final SdkInitializer init = SdkInitializer.getInstance();
        final VivoConfigInfo info = new VivoConfigInfo();
        info.setPassPrivacy(true);
        // Carries the other thread's exception back, since the lambda cannot assign a local
        // variable.
        final Throwable[] offMain = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                // initSdk off the main thread must throw IllegalArgumentException, which is
                // checked after join.
                init.initSdk(app, "100000001", false, info);
            } catch (Throwable e) {
                offMain[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertTrue(offMain[0] instanceof IllegalArgumentException);
        assertThrows(IllegalArgumentException.class, () -> init.initSdk(app, "100000001", false, null));
        assertThrows(IllegalArgumentException.class, () -> init.initSdk(app, "", false, info));
        // None of the three refused calls leaves a context set.
        assertNull(SdkEnvironment.getContext());

        // In another process of the app: no init (not even the appid check), no prompt.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(PKG + ":remote", Process.myPid(), null)));
        // The current pid now belongs to a process named ":remote". An empty appid, refused above,
        // passes here without throwing, and the mismatch is recorded.
        init.initSdk(app, "", false, info);
        assertTrue(init.getProcessMismatch());
        assertNull(SdkEnvironment.getContext());
        restart();
        assertTrue(new Player().start().showingDialogs().isEmpty());
    }

    @Test
    public void backKeyOnTheGameAsksBeforeExiting() throws Exception {
        // Agree clears the prompt first, so back on the game opens the exit confirmation.
        Player player = new Player().start().tap("Agree").back();
        Activity game = player.top();
        assertEquals("退出游戏 | 确定要退出游戏吗？ | 取消 | 退出", dialogTexts(player));
        player.tap("取消");
        assertTrue(player.showingDialogs().isEmpty());
        assertFalse(game.isFinishing());
        player.back().tap("退出");
        // Confirming finishes the game, and settle removes it, so no activity is left.
        assertTrue(game.isFinishing());
        assertTrue(player.stack.isEmpty());
    }

    private static String dialogTexts(Player player) {
        return Player.texts(player.showingDialogs().get(0).getWindow().getDecorView());
    }

    /**
     * The first /report request with this key, or null while none has arrived; later ones with the
     * same key are ignored.
     */
    private static Map<String, String> report(String key) {
        for (Map<String, String> request : UnionServer.received("/report")) {
            if (key.equals(request.get("key"))) {
                return request;
            }
        }
        return null;
    }

    private static void await(Player player, Callable<Boolean> done) throws Exception {
        // Settles between checks under a five-second wall-clock limit. Each settle sleeps at least
        // 160 ms (8 rounds of 20), so about thirty rounds fit.
        for (long end = System.currentTimeMillis() + 5000; !done.call(); player.settle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
