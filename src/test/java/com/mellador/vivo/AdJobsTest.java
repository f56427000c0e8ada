/*
 * Drives the SDK's ad entry points in Robolectric through a Player and asserts both the callbacks
 * the SDK makes and what appears on screen. Setup clears the statics the SDK keeps (ad controller,
 * loading dialog, config), so each test starts cold. It registers an init callback and a proxy ad
 * callback that write into one shared events list. Most tests call start() to pass the consent
 * prompt and the delayed preload, then drain events with took(). Controller internals are read by
 * field name through reflection, so renaming those fields breaks these tests.
 */
package com.mellador.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mellador.vivo.bean.Config;
import com.mellador.vivo.callback.SdkInitCallback;
import com.mellador.vivo.callback.VivoAdCallback;
import com.mellador.vivo.core.ad.AdManagerImpl;
import com.mellador.vivo.support.ConfigManager;
import com.mellador.vivo.support.EngineBridge;
import com.mellador.vivo.support.LoadingDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The ad jobs of VivoSdk from the start, as the engine calls them and the player sees them. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Call order of every callback: "init <success> <message>" for init, else the ad-callback
     * method's name; took() drains it.
     */
    private final List<String> events = new ArrayList<>();
    private Player player;

    @Before
    public void reset() throws Exception {
        // Statics survive between tests of one sandbox: a fresh controller, engine, config, dialog.
        ReflectionHelpers.setStaticField(VivoSdk.class, "adController", null);
        // The loading dialog is tied to an activity of an earlier test's run, so it is dropped
        // before a new Player starts.
        ReflectionHelpers.setField(LoadingDialog.getInstance(), "dialog", null);
        // A null config is loaded again on first use; the media-id test relies on this when it
        // edits the freshly loaded config.
        ReflectionHelpers.setField(ConfigManager.getInstance(), "config", null);
        // With an empty message this records "init true " with a trailing space, as the first test
        // expects.
        VivoSdk.registerSdkInitCallback(new SdkInitCallback() {
            @Override
            public void onSdkInit(boolean success, String message) {
                events.add("init " + success + " " + message);
            }
        });
        // The handler records each VivoAdCallback method's name and always yields null, as a void
        // method needs; the ternary only lets add run inside one expression.
        VivoSdk.registerVivoAdCallback((VivoAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VivoAdCallback.class}, (proxy, method, args) -> events.add(method.getName()) ? null : null));
    }

    @After
    public void clear() throws Exception {
        // Both callbacks are static registrations, so they would outlast this test without this.
        VivoSdk.unregisterVivoAdCallback();
        VivoSdk.unregisterSdkInitCallback();
        // Bridge and Cocos statics are reset because the routing test switches the engine to a
        // Cocos2dxActivity and the sandbox keeps statics.
        ReflectionHelpers.setStaticField(EngineBridge.class, "engineType", null);
        EngineBridge.currentActivity = null;
        Cocos2dxActivity.sContext = null;
    }

    /**
     * Tapping Agree starts init, and the 1500 ms pass goes beyond the one-second preload delay, so
     * every configured position is cached; took() discards the init event.
     */
    private void start() throws Exception {
        player = new Player();
        player.print = false;
        player.start().tap("Agree").advance(1500);
        took();
    }

    /**
     * Returns the events since the last call and empties the list, so each assertion sees only the
     * steps after the previous one.
     */
    private List<String> took() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private static List<String> list(String... names) {
        return Arrays.asList(names);
    }

    /** A field of the controller AdManagerImpl, e.g. its bannerContainer. */
    private static <T> T controller(String name) {
        // The return type is inferred at the call site, so a field of another type fails there
        // with a ClassCastException.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(VivoSdk.class, "adController"), name);
    }

    private static ViewGroup layout(String name) {
        return controller(name);
    }

    /**
     * "" means nothing has been drawn into the game's own content view.
     */
    private String game() {
        return Player.texts(player.top().findViewById(android.R.id.content));
    }

    /**
     * Only the first window is read, and only while a dialog shows; otherwise this gives "".
     */
    private String dialogs() {
        return player.showingDialogs().isEmpty() ? "" : Player.texts(player.windows().get(0).getDecorView());
    }

    /**
     * Init answers at once on Agree, yet the cache stays empty at 900 ms and holds all seven
     * positions, loaded, by 1400 ms.
     */
    @Test
    public void adInitAnswersThenPreloadsEveryConfiguredPositionASecondLater() throws Exception {
        player = new Player().start().tap("Agree");
        assertEquals(list("init true "), took());
        Map<?, ?> cache = controller("adCache");
        player.advance(900);
        assertTrue(cache.isEmpty());
        player.advance(500);
        assertEquals(new TreeSet<>(list("banner-01", "reward-01", "ivideo-01", "inter-01", "feed-01", "float-01",
                "express-01")), new TreeSet<>(cache.keySet()));
        for (Object ad : cache.values()) {
            // A NativeAd reports readiness through isReady; every other cached ad type uses
            // isLoaded.
            String ready = ad.getClass().getSimpleName().equals("NativeAd") ? "isReady" : "isLoaded";
            assertEquals(ad + " loaded", true, ad.getClass().getMethod(ready).invoke(ad));
        }
    }

    @Test
    public void withoutAMediaIdInitFailsAndEveryShowFailsShowingNothing() throws Exception {
        // This call makes ConfigManager load its config, so the field read next is not null and
        // can be edited.
        ConfigManager.getInstance().getMediaId();
        ((Config) ReflectionHelpers.getField(ConfigManager.getInstance(), "config")).mediaId = "";
        player = new Player();
        player.print = false;
        player.start().tap("Agree").advance(1500);
        // The empty media id makes init fail with that message, and each later show then fails
        // with its own callback.
        assertEquals(list("init false mediaId is empty"), took());
        VivoSdk.showBanner();
        VivoSdk.showInterstitial();
        VivoSdk.showInterstitialVideo();
        VivoSdk.showRewardVideo();
        VivoSdk.showFloatingIcon();
        VivoSdk.showNativeExpress();
        VivoSdk.showInterstitialFeed(0, 0, 0, 0);
        VivoSdk.showSplash("", "");
        player.settle().advance(300);
        VivoSdk.showBannerFeed(0, 0, 0);
        player.settle().advance(300);
        List<String> failed = took();
        // Sorted because only the set of failures is checked; their order is not.
        Collections.sort(failed);
        assertEquals(list("onBannerFeedShowFailed", "onBannerShowFailed", "onFloatIconShowFailed",
                "onInterstitialFeedShowFailed", "onInterstitialShowFailed", "onInterstitialVideoShowFailed",
                "onNativeExpressShowFailed", "onRewardVideoFailed", "onSplashShowFailed"), failed);
        // Nothing replaced the game's activity, added a dialog or drew into the game.
        assertEquals(UnityPlayer.currentActivity, player.top());
        assertEquals("", dialogs());
        assertEquals("", game());
    }

    /**
     * Close ends the first splash, while the second ends without a tap within 5300 ms; each show
     * gives one dismiss.
     */
    @Test
    public void splashShowsInItsOwnActivityUntilClosedOrItsTimeIsUp() throws Exception {
        start();
        VivoSdk.showSplash("", "");
        player.settle().advance(300);
        assertEquals("SplashActivity", player.top().getClass().getSimpleName());
        assertEquals("AD | Close", game());
        player.tap("Close");
        assertEquals(UnityPlayer.currentActivity, player.top());
        VivoSdk.showSplash("", "splash-01");
        player.settle().advance(5300);
        assertEquals(UnityPlayer.currentActivity, player.top());
        assertEquals(list("onSplashShow", "onSplashDismiss", "onSplashShow", "onSplashDismiss"), took());
    }

    /**
     * The interstitial and the interstitial video appear as dialogs over the game; a second
     * interstitial still shows after the first is closed.
     */
    @Test
    public void interstitialsShowOverTheGameUntilThePlayerClosesThem() throws Exception {
        start();
        VivoSdk.showInterstitial();
        player.settle();
        assertEquals("AD | Close", dialogs());
        // Tapping AD records a click without closing the ad; only Close removes the dialog.
        player.tap("AD").tap("Close");
        assertEquals("", dialogs());
        VivoSdk.showInterstitialVideo();
        player.settle().tap("Close").advance(300);
        VivoSdk.showInterstitial();
        player.settle();
        assertEquals("AD | Close", dialogs());
        assertEquals(list("onInterstitialShow", "onInterstitialClick", "onInterstitialClose",
                "onInterstitialVideoShow", "onInterstitialVideoClose", "onInterstitialShow"), took());
    }

    @Test
    public void rewardVideoCompletesAfterItsPlayTimeAndAColdLoadShowsLoading() throws Exception {
        start();
        VivoSdk.showRewardVideo();
        player.settle();
        assertEquals("AD | Close", dialogs());
        // Idling 30 seconds plays the video through, so onRewardVideoComplete comes before the
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        player.tap("Close");
        assertEquals(list("onRewardVideoShow", "onRewardVideoComplete", "onRewardVideoClose"), took());
        // reward-02 is not preloaded, so a Loading… dialog shows for 300 ms until the ad appears.
        VivoSdk.showRewardVideo("reward-02");
        player.settle();
        assertEquals("Loading…", dialogs());
        player.advance(300);
        assertEquals("AD | Close", dialogs());
        player.tap("Close");
        assertEquals("", dialogs());
        assertEquals(list("onRewardVideoShow", "onRewardVideoClose"), took());
        // the game's screen is replaced: the next loading dialog shows on the new one
        Activity old = player.top();
        // The old game activity finishes only after the new one is on top, so the next dialog has
        // to find the new activity.
        player.launch(new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class));
        old.finish();
        player.settle();
        VivoSdk.showRewardVideo("reward-03");
        player.settle();
        assertEquals("Loading…", dialogs());
        // A dialog's context wraps the activity, so the base context is compared with the current
        // top.
        assertEquals(player.top(), ((ContextWrapper) player.showingDialogs().get(0).getContext()).getBaseContext());
    }

    /**
     * The banner goes into the controller's bannerContainer, and the floating icon becomes the
     * last child of the game's content view.
     */
    @Test
    public void bannerAndFloatingIconShowInTheGameAndGoOnRemove() throws Exception {
        start();
        VivoSdk.showBanner();
        player.settle();
        assertEquals("AD | Close", Player.texts(layout("bannerContainer")));
        VivoSdk.removeBanner();
        player.settle();
        assertEquals(0, layout("bannerContainer").getChildCount());
        VivoSdk.showFloatingIcon();
        player.settle();
        ViewGroup content = player.top().findViewById(android.R.id.content);
        // The icon is kept before removal so its parent can be checked once it is gone.
        View icon = content.getChildAt(content.getChildCount() - 1);
        assertEquals("AD | Close", Player.texts(icon));
        VivoSdk.removeFloatingIcon();
        player.advance(300);
        // Removal takes effect only after the 300 ms pass, and the view is then detached from the
        // content view.
        assertNull(icon.getParent());
        VivoSdk.showBanner("banner-01");
        // A banner the player closes also reports onBannerRemoved, as the event list shows.
        player.settle().tap("Close");
        assertEquals("", game());
        assertEquals(list("onBannerShow", "onBannerRemoved", "onFloatIconShow", "onFloatIconRemoved",
                "onBannerShow", "onBannerRemoved"), took());
    }

    /**
     * Each feed and native-express ad lives in its own controller layout. Remove calls detach that
     * layout, and the Close button ends a banner feed with onUserCloseBannerFeed.
     */
    @Test
    public void feedsAndNativeExpressShowInTheirLayoutsAndGoOnRemoveOrClose() throws Exception {
        start();
        VivoSdk.showInterstitialFeed(0, 0, 0, 0);
        player.settle();
        assertEquals("AD | Close", Player.texts(layout("interstitialLayout")));
        player.tap("AD");
        VivoSdk.removeInterstitialFeed();
        player.settle();
        // The interstitial feed's removal detaches the whole overlayLayout, not just its content.
        assertNull(layout("overlayLayout").getParent());
        VivoSdk.showBannerFeed(0, 0, 0);
        player.advance(300);
        assertEquals("AD | Close", Player.texts(layout("bannerLayout")));
        player.tap("Close");
        assertEquals("", game());
        VivoSdk.showBannerFeed("feed-02", 0, 0, 0); // a cold load, closed by the player
        player.advance(300).tap("Close");
        VivoSdk.showNativeExpress();
        player.settle();
        assertEquals("AD | Close", Player.texts(layout("nativeExpressContainer")));
        VivoSdk.removeNativeExpress();
        player.settle();
        assertNull(layout("nativeExpressContainer").getParent());
        assertEquals(list("onInterstitialFeedShow", "onInterstitialFeedClick", "onInterstitialFeedRemove",
                "onBannerFeedShow", "onUserCloseBannerFeed", "onBannerFeedShow", "onUserCloseBannerFeed", "onNativeExpressShow", "onNativeExpressRemoved"), took());
    }

    /**
     * Without a registered ad callback, events go to the engine of the current activity: first
     * Unity, then Cocos once Cocos2dxActivity is on top. Those calls appear as printed lines, so
     * System.out is captured and restored in finally.
     */
    @Test
    public void withoutACallbackEventsGoToUnityElseToCocos() throws Exception {
        start();
        VivoSdk.unregisterVivoAdCallback();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            VivoSdk.showBanner();
            player.settle();
            // Both current activities are cleared so that only the launched Cocos2dxActivity can
            // receive the next event.
            EngineBridge.currentActivity = null;
            UnityPlayer.currentActivity = null;
            player.launch(new Intent(RuntimeEnvironment.getApplication(), Cocos2dxActivity.class));
            VivoSdk.showInterstitial();
            player.settle();
        } finally {
            System.setOut(old);
        }
        // Unity gets the object name vivoAdCallback, the method and an empty argument; Cocos gets
        // a JavaScript call string.
        assertTrue(out.toString().contains("UnitySendMessage vivoAdCallback onBannerShow \n"));
        assertTrue(out.toString().contains("evalString vivoAdCallback.onInterstitialShow()\n"));
        // No callback was registered, so nothing reached events.
        assertEquals(list(), took());
    }
}
