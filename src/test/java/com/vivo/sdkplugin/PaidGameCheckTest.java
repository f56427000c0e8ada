/*
 * Tests the paid-game check on a started app whose privacy prompt has already been agreed to. Each
 * test records sales or purchases in UnionServer, then builds an AuthenticationChain for an appid
 * and starts it with next(). Success shows as verifyOk adding the appid to ok. Failures show as
 * the "notifyFailure" lines logged under the AuthenticManager tag, read back as their codes in
 * order. One Player serves the whole test, so later checks run on the same game activity and their
 * failure codes accumulate.
 */
package com.vivo.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mellador.vivo.Player;
import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.session.AuthenticManager;
import com.vivo.unionsdk.stub.UnionServer;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The paid-game check: AuthenticationChain, its steps, the dialogs and the buy flow. */
@RunWith(RobolectricTestRunner.class)
public class PaidGameCheckTest {
    /**
     * Appids whose check called verifyOk, in call order.
     */
    private final List<String> ok = new ArrayList<>();
    /**
     * Made by the first check and reused by later ones, so the game is started and agreed to once
     * per test.
     */
    private Player player;

    private AuthenticationChain check(final String appId) throws Exception {
        if (player == null) {
            player = new Player().start().tap("Agree");
        }
        AuthenticationChain chain = AuthenticationChain.create(new AuthenticCallback() {
            @Override
            public void verifyOk() {
                ok.add(appId);
            }
        }, player.top(), appId, "com.mellador.vivo", "player-1", "");
        // Starts the first step. The rest depend on server answers and looper work that until and
        // dialog drive.
        chain.next();
        return chain;
    }

    private void until(Callable<Boolean> done) throws Exception {
        // At most 50 settles, about eight seconds of sleeping. It does not fail when the condition
        // never holds; the assertions after it do. The final settle lets work triggered by the
        // last change finish.
        for (int i = 0; i < 50 && !done.call(); i++) {
            player.settle();
        }
        player.settle();
    }

    /** The dialog the check shows, once the server has answered. */
    private String dialog() throws Exception {
        until(() -> !player.showingDialogs().isEmpty());
        return Player.texts(player.showingDialogs().get(0).getWindow().getDecorView());
    }

    /** The failures reported, as "code code ...". */
    private String failures() {
        StringBuilder codes = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AuthenticManager")) {
            if (item.msg.startsWith("notifyFailure ")) {
                // substring(14) drops the 14-character "notifyFailure " prefix, so "notifyFailure
                // 106" gives "106".
                codes.append(codes.length() > 0 ? " " : "").append(item.msg.substring(14));
            }
        }
        return codes.toString();
    }

    /** Buys on the dialog, then the cashier page reports the result and closes. */
    private String pay(int result) throws Exception {
        player.tap("立即购买");
        // Waits for the cashier activity to be on top with its WebView laid out before acting as
        // the page.
        until(() -> player.top() instanceof UnionActivity && player.webView() != null);
        WebView web = player.webView();
        player.js("onPayResult", result, "", "");
        player.js("close");
        // The WebView was captured before close, since close can remove the activity that holds
        // it.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void boughtGamePassesThroughTheStepsInOrderWithoutDialog() throws Exception {
        UnionServer.markBought("g-bought", "player-1");
        AuthenticationChain chain = check("g-bought");
        // prepare has made it the check in progress; verify waits for the server
        assertSame(chain, AuthenticManager.getInstance().getGameInfo());
        assertTrue(ok.isEmpty());
        until(() -> !ok.isEmpty());
        assertEquals("[g-bought]", ok.toString());
        assertNull(AuthenticManager.getInstance().getGameInfo());
        assertTrue(player.showingDialogs().isEmpty());
        // Only the game remains: a bought game opens no other screen.
        assertEquals(1, player.stack.size());
        List<Map<String, String>> asked = UnionServer.received("/auth/verify");
        assertEquals("1", asked.get(asked.size() - 1).get("versionCode"));
        // a later success report does not pass anything again
        AuthenticManager.getInstance().notifySuccess();
        assertEquals(1, ok.size());
    }

    @Test
    public void notBoughtGameIsBoughtThroughTheCashierPage() throws Exception {
        UnionServer.sellGame("g-buy", 0, "6.00");
        check("g-buy");
        assertTrue(dialog().contains("购买此付费游戏"));
        assertTrue(ok.isEmpty());
        String cashier = pay(0);
        // The cashier URL must be on the pay host and carry the price given to sellGame.
        assertTrue(cashier, cashier.startsWith("https://pay.vivo.com.cn/") && cashier.contains("6.00"));
        assertEquals("player-1", UnionServer.received("/order/query").get(0).get("userId"));
        assertEquals("[g-buy]", ok.toString());
        assertEquals("", failures());
        assertEquals(1, player.stack.size());
    }

    @Test
    public void buyDialogFailuresEndTheCheck() throws Exception {
        UnionServer.sellGame("g-fail", 0, "1.00");
        check("g-fail");
        dialog();
        player.tap("取消");
        check("g-fail");
        dialog();
        player.back();
        // Cancel and back on the buy dialog each end their check with 106.
        assertEquals("106 106", failures());
        assertEquals(1, player.stack.size());
        check("g-fail");
        dialog();
        // The page reports result 3, which appears as failure 3.
        pay(3);
        // No sale is set up for g-free. Buying on its dialog ends with 105 once only the game
        // remains.
        check("g-free");
        dialog();
        player.tap("立即购买");
        until(() -> player.stack.size() == 1);
        assertEquals("106 106 3 105", failures());
        assertTrue(ok.isEmpty());
        assertNull(AuthenticManager.getInstance().getGameInfo());
    }

    @Test
    public void updateDialogOpensThePageOnceAndFailsOnLeaving() throws Exception {
        UnionServer.sellGame("g-old", 2, "1.00");
        check("g-old");
        assertTrue(dialog().contains("发现新版本"));
        player.tap("更新").tap("更新").tap("更新");
        // Three taps on update still send one outside intent.
        assertEquals(1, player.outside.size());
        assertEquals("topic.example", player.outside.get(0).getData().getHost());
        ActivityController<?> host = player.stack.get(1);
        // Index 1 is the activity the check opened over the game. Cycling it through stop and
        // restart stands for returning from the page, which ends the check with 102.
        host.pause().stop().restart().resume();
        player.settle();
        assertEquals("102", failures());
        check("g-old");
        dialog();
        player.tap("取消");
        check("g-old");
        dialog();
        player.back();
        // A direct start of UnionActivity with extra type "9" adds failure 107.
        player.launch(new Intent(RuntimeEnvironment.getApplication(), UnionActivity.class).putExtra("type", "9"));
        player.settle();
        assertEquals("102 101 101 107", failures());
        assertEquals(1, player.stack.size());
        assertTrue(ok.isEmpty());
    }

    @Test
    public void withoutAnAnswerTheCheckFails() throws Exception {
        String url = ParamCodec.URL_VERIFY;
        // Port 1 on the local host refuses the connection, so verify gets no answer and the check
        // fails with -1. The finally block restores the static URL for the other tests.
        ParamCodec.URL_VERIFY = "http://127.0.0.1:1/auth/verify";
        try {
            UnionServer.markBought("g-off", "player-1");
            check("g-off");
            until(() -> !failures().isEmpty());
        } finally {
            ParamCodec.URL_VERIFY = url;
        }
        assertEquals("-1", failures());
        assertTrue(ok.isEmpty());
    }
}
