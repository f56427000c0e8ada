/*
 * Runs the anti-addiction countdown against UnionServer, which records each request's params by
 * path. AsyncTasks run on a real thread pool and are counted in inFlight, so run() can advance the
 * clock and wait for the replies. Each test sets an account's remaining minutes, starts the
 * countdown from a web page or directly, and checks polls, toasts, "00083|114" reports, prompts
 * and whether the process was killed.
 */
package com.mellador.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;

import com.vivo.sdkplugin.AntiAddictionManager;
import com.vivo.unionsdk.core.CoreManager;
import com.vivo.unionsdk.prefs.PrefsWriter;
import com.vivo.unionsdk.session.SessionManager;
import com.vivo.unionsdk.stub.UnionServer;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private Application app;
    private Player player;
    /**
     * Count of /report requests before the test, so attentions() sees only new ones.
     */
    private int reports;
    /**
     * Tasks submitted but not yet finished; run() waits while it is above zero.
     */
    private final AtomicInteger inFlight = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive the test's application: follow this app's activities.
        ReflectionHelpers.setField(CoreManager.getInstance(), "appContext", null);
        ReflectionHelpers.setField(SessionManager.getInstance(), "foreground", true);
        ReflectionHelpers.setField(SessionManager.getInstance(), "lastResumed", 0);
        // With a 10-minute poll interval and no warning shown yet, the timings in the tests hold.
        ReflectionHelpers.setField(AntiAddictionManager.getInstance(), "pollIntervalMinutes", 10L);
        ReflectionHelpers.setField(AntiAddictionManager.getInstance(), "attentionShown", false);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counting before the task is handed to the pool means run() cannot see zero between
            // submission and start.
            inFlight.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    inFlight.decrementAndGet();
                }
            });
        });
        player = new Player().start().tap("Agree");
        reports = UnionServer.received("/report").size();
    }

    /**
     * Twelve minutes left: the warning toast comes at minute 2 (ten minutes left), and the first
     * poll at minute 5. The prompt and a status "1" report come at minute 12, and the warning is
     * never repeated.
     */
    @Test
    public void pageStartsCountdownWarnsOnceThenPromptExits() throws Exception {
        UnionServer.setRemainingMinutes("p1", 12);
        int polls = UnionServer.received("/anti/poll").size();
        page("p1", true);
        Map<String, String> online = last("/anti/online");
        for (String key : new String[] {"packageName", "versionCode", "versionName", "sdkVersion", "model"}) {
            assertTrue(key, online.containsKey(key));
        }
        assertEquals("p1", online.get("openid"));
        // "1" because the test app is not a system app, so it counts as third party.
        assertEquals("1", online.get("isThird"));
        run(2);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("距离游戏下线还有10分钟", ShadowToast.getTextOfLatestToast());
        run(2.9);
        assertEquals(polls, UnionServer.received("/anti/poll").size());
        run(0.1);
        assertEquals(polls + 1, UnionServer.received("/anti/poll").size());
        assertTrue(last("/anti/poll").get("uuid").length() > 0);
        run(6.9);
        assertTrue(attentions().isEmpty());
        run(0.1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("1", attentions().get(0).get("status"));
        assertTrue(Player.texts(player.showingDialogs().get(0).getWindow().getDecorView())
                .contains("账号p1今日游戏时间已用完"));
        // After the prompt, polling goes on, but no second report or dialog appears until the
        // button tap kills the process.
        polls = UnionServer.received("/anti/poll").size();
        run(5);
        assertEquals(polls + 1, UnionServer.received("/anti/poll").size());
        assertEquals(1, attentions().size());
        assertEquals(1, player.showingDialogs().size());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        player.tap("确定");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * With a WebView present and no forced web login, time running out opens the sub-account page
     * instead of the native prompt. The stored attention text replaces the toast text.
     */
    @Test
    public void withoutForcedWebLoginTheSubAccountPageOpensAndItsBackKeyKills() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        new PrefsWriter(app).putString("antiAddictionAttention", "还剩十分钟");
        UnionServer.setRemainingMinutes("p2", 11);
        page("p2", false);
        run(1);
        assertEquals("还剩十分钟", ShadowToast.getTextOfLatestToast());
        run(10);
        assertEquals("2", attentions().get(0).get("status"));
        assertTrue(player.top().getIntent().getData().toString().contains("game-subaccount-login"));
        player.back();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Without a WebView, zero minutes left shows the prompt over a UnionActivity at once and
     * reports status "1".
     */
    @Test
    public void noTimeLeftWithoutWebViewShowsThePromptAtOnce() throws Exception {
        UnionServer.setRemainingMinutes("p3", 0);
        init("p3", false);
        assertEquals("1", attentions().get(0).get("status"));
        assertEquals(UnionActivity.class, player.top().getClass());
        assertEquals(1, player.showingDialogs().size());
    }

    /**
     * 1.9/60 minutes is 1900 ms: the status "3" report has gone, but the kill comes only at 2000
     * ms. The stack still holds one activity because the kill ends the process without finishing
     * activities.
     */
    @Test
    public void inTheBackgroundTheGameIsReportedAndExitsTwoSecondsLater() throws Exception {
        player.stack.get(0).pause().stop();
        UnionServer.setRemainingMinutes("p4", 0);
        init("p4", true);
        run(1.9 / 60);
        assertEquals("3", attentions().get(0).get("status"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        run(0.1 / 60);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, player.stack.size());
    }

    /**
     * After the server stops giving a limit for p5, the next 11 minutes bring one poll and no
     * more.
     */
    @Test
    public void anAccountOutsideTheLimitStopsThePolling() throws Exception {
        UnionServer.setRemainingMinutes("p5", 30);
        init("p5", true);
        run(5);
        UnionServer.setRemainingMinutes("p5", null);
        int polls = UnionServer.received("/anti/poll").size();
        assertEquals("1", last("/anti/poll").get("accountType"));
        run(11);
        assertEquals(polls + 1, UnionServer.received("/anti/poll").size());
    }

    /**
     * An empty openid makes the request fail, and it is retried only after each 10-minute
     * interval: none at 9.9, one at 10, another at 20.
     */
    @Test
    public void aFailedRequestIsRetriedAfterTheInterval() throws Exception {
        int polls = UnionServer.received("/anti/poll").size();
        init("", true);
        run(9.9);
        assertEquals(polls, UnionServer.received("/anti/poll").size());
        run(0.1);
        assertEquals(polls + 1, UnionServer.received("/anti/poll").size());
        run(10);
        assertEquals(polls + 2, UnionServer.received("/anti/poll").size());
    }

    /** Opens a trusted page and lets it call doAntiAddiction on its AppWebClient interface. */
    private void page(String openId, boolean debug) throws Exception {
        SessionManager.getInstance().startSession(player.top(), "https://game.vivo.com.cn/anti", 0);
        player.settle();
        player.js("doAntiAddiction", openId, debug);
        run(0);
    }

    private void init(String openId, boolean forceWebLogin) throws Exception {
        AntiAddictionManager.getInstance().init(app, openId, forceWebLogin);
        run(0);
    }

    /** Advances the clock a second at a time, letting the requests in flight answer on the way. */
    private void run(double minutes) throws Exception {
        // Minutes become milliseconds stepped down by 1000 until zero is included. For example,
        // 2.9 gives 174000 ms in 175 steps, the last idling 0 ms, and run(0) still idles once and
        // settles.
        for (long left = Math.round(minutes * 60000); left >= 0; left -= 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, left)));
            // Each round sleeps up to 2.5 s in 10 ms steps and then settles the main looper so
            // posted replies run. It repeats because a reply can start another request.
            while (inFlight.get() > 0) {
                for (int i = 0; i < 250 && inFlight.get() > 0; i++) {
                    Thread.sleep(10);
                }
                player.settle();
            }
        }
        player.settle();
    }

    /** The reports 00083|114 received since the test began. */
    private List<Map<String, String>> attentions() {
        List<Map<String, String>> found = UnionServer.received("/report");
        found = found.subList(reports, found.size());
        // Going backwards keeps the indices of the entries still to check valid while others are
        // removed.
        for (int i = found.size() - 1; i >= 0; i--) {
            if (!"00083|114".equals(found.get(i).get("key"))) {
                found.remove(i);
            }
        }
        return found;
    }

    /**
     * The params of the latest request to that path; this throws when none was received.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> found = UnionServer.received(path);
        return found.get(found.size() - 1);
    }
}
