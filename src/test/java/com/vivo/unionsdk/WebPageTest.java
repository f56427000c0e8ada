/*
 * Robolectric tests drive the game through the Player helper to check the SDK's web page. They
 * cover payment through the cashier page with its result handed back to the game, the JavaScript
 * bridge calls, login cookies saved to an encrypted file and restored later, the trust check on
 * page URLs, certificate and load errors, and reports sent to the test server. setUp resets the
 * shared singletons and starts the game past the privacy prompt, so each test begins from the same
 * state. The pay and open helpers start a flow and then settle the player so posted work runs
 * before the assertions; report polls the received reports until one matches.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.mellador.vivo.Player;
import com.vivo.sdkplugin.account.PluginAccountManager;
import com.vivo.unionsdk.cookie.CookieHelper;
import com.vivo.unionsdk.cookie.WaveCookieSigner;
import com.vivo.unionsdk.open.*;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.session.*;
import com.vivo.unionsdk.stub.UnionServer;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdk.utils.CookieEncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;

/** Jobs 13, 14, 15 and 18: the web page and its JavaScript bridge, payment, login cookies, reports. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * ACCOUNT is the cookie domain handed to the login bridge call. OID is the open id and also
     * names the encrypted cookie file.
     */
    static final String ACCOUNT = ".account.example", OID = "a1b2c3d4e5f60718"; // 16 bytes: the AES key
    /**
     * Each pay callback appends "code:transNo" here; tests compare the whole list, so both the
     * order and the count of entries matter.
     */
    final List<String> results = new ArrayList<>();
    Player player;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Marks the privacy state as passed before the game starts.
        LaunchReporter.getInstance().setPrivacyState(true, 1);
        // Singletons outlive a test, so the pay manager, account info, recorded server requests
        // and killed-process list are reset; otherwise a result or report from an earlier test
        // could satisfy a later assertion.
        PayManager.getInstance().release();
        PluginAccountManager.getInstance().setAccountInfo(app.getPackageName(), null);
        UnionServer.requests.clear();
        ShadowProcess.clearKilledProcesses();
        // Taps Agree on the privacy prompt so the SDK continues past it.
        player = new Player().start().tap("Agree");
    }

    /**
     * An order with a fixed cp number, amount and description; appId may be null to test a
     * pay-info report without an app id.
     */
    VivoPayInfo order(String appId) {
        VivoPayInfo info = new VivoPayInfo();
        info.setAppId(appId);
        info.setCpOrderNo("cp-7");
        info.setOrderAmount("600");
        info.setProductDesc("60 gems");
        return info;
    }

    void pay(VivoPayInfo info) throws Exception {
        // Pays through the SDK's current policy on the top activity, and settle then lets the page
        // open before the caller inspects it.
        SdkInitializer.getInstance().getPolicy().pay(player.top(), info, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo result) {
                // getTransNo may be null, which appears as "null" in the list, as in "-1:null".
                results.add(code + ":" + result.getTransNo());
            }
        });
        player.settle();
    }

    void open(String url, int pageType) throws Exception {
        // The tests pass pageType 0 for the login page and 1 for the others.
        SessionManager.getInstance().startSession(player.top(), url, pageType);
        player.settle();
    }

    /** Gives the app a signing certificate, from which the page's fingerprint is made. */
    void signPackage() {
        // A fixed certificate makes the fingerprint that theBridgeDoesWhatThePageAsks expects the
        // same on every run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2})};
    }

    /** The first report on the stand-in server whose field has the value, waiting up to 5 s. */
    static Map<String, String> report(String field, String value) throws Exception {
        // 100 rounds of 50 ms give the 5 s limit. The sleep runs in the loop update, so the first
        // check happens at once. Each round rescans every received report, because sending may lag
        // behind the call that caused it.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            for (Map<String, String> r : UnionServer.received("/report")) {
                if (value.equals(r.get(field))) {
                    return r;
                }
            }
        }
        // Fails with the missing field and value rather than returning null.
        throw new AssertionError("no report " + field + "=" + value);
    }

    @Test
    public void payOpensTheCashierAndItsResultReachesTheGame() throws Exception {
        pay(order("app-1"));
        assertTrue(player.top() instanceof UnionActivity);
        // The order travels as query fields after the '#?' fragment; the space in the description
        // is form-encoded as '+'.
        String url = shadowOf(player.webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://pay.vivo.com.cn/vcoin/wap/cashier#?"));
        for (String field : new String[] {"appId=app-1", "cpOrderNumber=cp-7", "orderAmount=600",
                "productDesc=60+gems", "pushBySdk=1", "isDirectPay=0", "from=native"}) {
            assertTrue(field, url.contains(field));
        }
        // A result from the page is held back, not delivered: the list stays empty until the page
        // closes.
        player.js("onPayResult", 0, "cp-7", "T-1");
        assertEquals("[]", results.toString());
        player.js("close");
        assertFalse(player.top() instanceof UnionActivity);
        // Closing delivers the held code 0 with transaction T-1.
        assertEquals("[0:T-1]", results.toString());
        assertEquals("app-1", report("cpOrderNumber", "cp-7").get("appid"));
        assertEquals("1", report("key", "198").get("custom1"));
        // custom2 of report 199 carries the pay result code: 0 here, and -1 for the page closed
        // without a result in the next test.
        assertEquals("0", report("key", "199").get("custom2"));
        assertEquals("1", report("key", "9043").get("custom2"));
    }

    @Test
    public void aPageClosedWithoutResultGivesMinusOneAndRestartPayFinishesAtOnce() throws Exception {
        // No app id and a transaction number already set; the URL then carries pushBySdk=0 instead
        // of 1.
        VivoPayInfo info = order(null);
        info.setTransNo("T-9");
        pay(info);
        assertTrue(shadowOf(player.webView()).getLastLoadedUrl().contains("pushBySdk=0"));
        // Leaving by back gives -1 with the order's own transaction T-9.
        player.back();
        assertEquals("[-1:T-9]", results.toString());
        assertEquals("-1", report("key", "199").get("custom2"));
        // the pay-info report without an app id is refused: 9043 tells the server's reason
        assertEquals("no key", report("key", "9043").get("custom3"));

        pay(order("app-1"));
        // restartPay finishes the open payment at once with -1 and no transaction, which becomes
        // the -1:null entry checked below, while the page itself stays open.
        player.js("restartPay", "cp-7", "T-2");
        player.js("restartPay", "cp-7", "T-2"); // finished already: nothing more
        assertTrue(player.top() instanceof UnionActivity);
        // Neither this result nor the back that follows adds an entry, because the payment is
        // already finished.
        player.js("onPayResult", 0, "cp-7", "T-2");
        player.back();
        assertEquals("[-1:T-9, -1:null]", results.toString());
    }

    @Test
    public void loginReadsTheAccountSetsThePayAccountAndSharesTheCookie() throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        // Sets the open id, token, sub open id and phone cookies the login reads; the token ends
        // in '==' so its encoding can be checked later.
        for (String c : new String[] {"vivo_account_cookie_iqoo_openid=" + OID, "vivo_account_cookie_iqoo_vivotoken=tok-1==",
                "vvf_subopenid=sub-1", "vvf_phone=138"}) {
            cookies.setCookie(ACCOUNT, c);
        }
        // The full cookie string is kept to compare with what is later decrypted from the shared
        // file.
        String cookie = cookies.getCookie(ACCOUNT);
        open("https://passport.vivo.com.cn/login", 0);
        // The login call closes the page and stores the login flag in the default preferences.
        player.js("onVivoAccountLogin", ACCOUNT);
        assertFalse(player.top() instanceof UnionActivity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.vivo.unionsdk.IS_LOGIN", false));
        File shared = new File(app.getFilesDir(), OID);
        // Waits up to 5 s, in 50 ms steps, for the file to get content.
        for (int i = 0; i < 100 && shared.length() == 0; i++) {
            Thread.sleep(50);
        }
        // Read as ISO-8859-1 so any bytes map to characters; the plain token must not appear,
        // which shows the stored content is encrypted.
        assertFalse(new String(Files.readAllBytes(shared.toPath()), "ISO-8859-1").contains("tok-1"));
        assertEquals(cookie, CookieEncryptUtil.decryptFromFile(app, OID));

        pay(order("app-1"));
        String url = shadowOf(player.webView()).getLastLoadedUrl();
        // The pay URL carries the open id, the sub open id as extuid and the token, with each '='
        // percent-encoded as %3D.
        assertTrue(url, url.contains("openid=" + OID) && url.contains("extuid=sub-1") && url.contains("token=tok-1%3D%3D"));

        // a later start with the web cookies lost restores the shared cookie of the last account
        cookies.removeAllCookies(null);
        VivoConfigInfo config = new VivoConfigInfo();
        config.setPassPrivacy(true);
        // Initialising again with privacy passed restores the last account's cookie from the
        // shared file into the emptied cookie store.
        VivoUnionSDK.initSdk(app, "105", false, config);
        assertTrue(cookies.getCookie(ACCOUNT).contains("vivo_account_cookie_iqoo_vivotoken=tok-1=="));
    }

    @Test
    public void theBridgeDoesWhatThePageAsks() throws Exception {
        signPackage();
        CookieManager.getInstance().setCookie("https://passport.vivo.com.cn", "vivo_account_cookie_iqoo_openid=o");
        open("https://passport.vivo.com.cn/login", 0);
        assertEquals("A12871FEE210FB8619291EAEA194581CBD2531E4B23759D225F6806923F63222", player.js("getFingerCode"));

        // Logout with 0 keeps the account cookies; logout with 1 removes the open id but leaves
        // the package-name cookie vvc_pn.
        player.js("onVivoAccountLogout", 0);
        assertTrue(CookieManager.getInstance().getCookie(".vivo.com.cn").contains("openid=o"));
        player.js("onVivoAccountLogout", 1);
        String left = CookieManager.getInstance().getCookie(".vivo.com.cn");
        assertFalse(left, left.contains("openid=o"));
        assertTrue(left, left.contains("vvc_pn=com.mellador.vivo"));
        player.js("clearAllCookie");
        // clearAllCookie empties the domain, so getCookie returns null.
        assertNull(CookieManager.getInstance().getCookie(".vivo.com.cn"));

        WebView web = player.webView();
        shadowOf(web).pushEntryToHistory("https://passport.vivo.com.cn/a");
        shadowOf(web).pushEntryToHistory("https://passport.vivo.com.cn/b");
        player.back(); // goes back in the page, which stays open
        assertTrue(player.top() instanceof UnionActivity);
        shadowOf(web).pushEntryToHistory("https://passport.vivo.com.cn/c");
        // clearHistory with 1 leaves the history in place until the next visited-history update,
        // after which there is nothing to go back to; with 0 it clears at once.
        player.js("clearHistory", 1);
        assertTrue(web.canGoBack());
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://passport.vivo.com.cn/d", false);
        assertFalse(web.canGoBack());
        shadowOf(web).pushEntryToHistory("https://passport.vivo.com.cn/e");
        shadowOf(web).pushEntryToHistory("https://passport.vivo.com.cn/f");
        player.js("clearHistory", 0);
        assertFalse(web.canGoBack());

        player.js("forceKillGame");
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        player.js("close"); // closed without a login
        assertFalse(player.top() instanceof UnionActivity);
        // The page closed without a login leaves the login flag unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.vivo.unionsdk.IS_LOGIN", false));
    }

    @Test
    public void untrustedPagesGetNoBridgeAndALeftPageIsIgnored() throws Exception {
        // Each URL fails the trust check in a different way: a host that only begins with the
        // trusted name, user info before the host, a non-HTTP scheme, and plain HTTP.
        for (String url : new String[] {"https://pay.vivo.com.cn.evil.example/", "https://x@pay.vivo.com.cn/",
                "ftp://pay.vivo.com.cn/", "http://pay.vivo.com.cn/"}) {
            open(url, 1);
            // An untrusted page gets neither the AppWebClient bridge nor a load.
            assertNull(url, shadowOf(player.webView()).getJavascriptInterface("AppWebClient"));
            assertNull(url, shadowOf(player.webView()).getLastLoadedUrl());
            player.back();
        }
        signPackage();
        pay(order("app-1"));
        // Once the trusted cashier page navigates to another host, later bridge calls are ignored:
        // the fingerprint is empty, the result and the kill are dropped, and closing gives -1 with
        // no transaction.
        shadowOf(player.webView()).getWebViewClient().shouldOverrideUrlLoading(player.webView(), "https://evil.example/");
        assertEquals("", player.js("getFingerCode"));
        player.js("onPayResult", 0, "cp-7", "T-1");
        player.js("forceKillGame");
        player.js("close");
        assertEquals("[-1:null]", results.toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eachCertificateErrorAsksAndOnlyAFailedPageShowsTheErrorView() throws Exception {
        open("https://pay.vivo.com.cn/x", 1);
        WebView web = player.webView();
        List<String> answered = new ArrayList<>();
        // Two errors in a row must each show the dialog; tapping the 继续 button calls proceed, so
        // both names are recorded in order.
        for (String name : new String[] {"first", "second"}) {
            shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
                @Override
                public void proceed() {
                    answered.add(name);
                }
            }, null);
            player.settle().tap("继续");
        }
        assertEquals("[first, second]", answered.toString());
        for (boolean mainFrame : new boolean[] {false, true}) {
            // A dynamic proxy answers as the WebResourceRequest: isForMainFrame gives the loop
            // flag and every other method returns the image URI.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
                            method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("https://pay.vivo.com.cn/i.png"));
            shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
                public int getErrorCode() {
                    return -2;
                }

                public CharSequence getDescription() {
                    return "failed";
                }
            });
            // Only the main-frame failure shows the error text; a failed sub-resource leaves the
            // page as it is.
            assertEquals(mainFrame, Player.texts(player.top().getWindow().getDecorView()).contains("请检查网络或稍后再试"));
        }
    }

    @Test
    public void reportsReachTheServerWithTheirFieldsAndSignOnlyOncePrivacyPassed() throws Exception {
        Map<String, String> startup = report("key", "108"); // sent by the start (H5 mode)
        assertEquals("--", startup.get("value"));
        assertTrue(startup.containsKey("startTime") && startup.containsKey("sign"));
        assertEquals("com.mellador.vivo", startup.get("pkgName"));

        VivoConfigInfo config = new VivoConfigInfo();
        // Report 77, sent while privacy is not passed, must never reach the server; this is
        // checked at the end after the 500 ms wait.
        VivoUnionSDK.initSdk(app, "105", false, config); // privacy not passed
        PayReporter.trackEventWithParams(app, "77");
        Thread.sleep(500);
        config.setPassPrivacy(true);
        VivoUnionSDK.initSdk(app, "105", false, config);

        open("https://pay.vivo.com.cn/x", 1);
        // The page supplies the app key and secret; the key is sent as appKey, and the secret is
        // used as the token when signing.
        player.js("addAccountSecretParam", "{\"appKey\":\"k-1\",\"appSecret\":\"s-1\"}");
        PayReporter.trackEventWithParams(app, "78", "a", "b");
        // A report with an empty key: the one carrying custom1 c must not be sent.
        PayReporter.trackEventWithParams(app, "", "c");
        PayReporter.trackEventWithParams(app, "79", "50%"); // not URL encoding: signed as given
        assertEquals("50%", report("key", "79").get("custom1"));
        HashMap<String, String> signed = new HashMap<>(report("key", "78"));
        assertEquals("k-1 a b 1", signed.get("appKey") + " " + signed.get("custom1") + " "
                + signed.get("custom2") + " " + signed.get("versionCode"));
        // To recompute the sign, path, s and sign are dropped from the received fields and the
        // secret is added as token; signCookies over the rest must give the same sign.
        signed.keySet().removeAll(Arrays.asList("path", "s"));
        String sign = signed.remove("sign");
        signed.put("token", "s-1");
        assertEquals(WaveCookieSigner.signCookies(app, signed), sign);
        for (Map<String, String> r : UnionServer.received("/report")) {
            assertFalse(r.toString(), "77".equals(r.get("key")) || "c".equals(r.get("custom1")));
        }
    }

    /**
     * Splits the domain's cookie header into name and value pairs. A pair without '=' maps to its
     * own name, and a missing header yields the single key "null".
     */
    static Map<String, String> cookies() {
        Map<String, String> map = new HashMap<>();
        for (String pair : String.valueOf(CookieManager.getInstance().getCookie(".vivo.com.cn")).split("; ")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv[kv.length - 1]);
        }
        return map;
    }

    @Test
    public void loginCookiesAreSignedForTrustedUrlsOnly() throws Exception {
        CookieManager manager = CookieManager.getInstance();
        // Hosts that fail the trust check: another host, plain HTTP, a host ending in the domain
        // name without the dot, and the trusted name used as the prefix of another host. Neither
        // sync nor report may add a vvc_ cookie for them.
        for (String url : new String[] {"https://evil.example/", "http://pay.vivo.com.cn/", "https://evilvivo.com/",
                "https://pay.vivo.com.cn.evil.example/"}) {
            manager.setCookie(url, "vivo_account_cookie_iqoo_openid=o-1");
            assertFalse(url, CookieHelper.syncLoginCookies(app, url));
            CookieHelper.reportLoginEvent(app, url);
            assertFalse(url, cookies().toString().contains("vvc_"));
            manager.removeAllCookies(null);
        }
        manager.setCookie("https://pay.vivo.com.cn", "vivo_account_cookie_iqoo_openid=o-1");
        manager.setCookie("https://pay.vivo.com.cn", "vivo_account_cookie_iqoo_vivotoken=t-1==");
        // The packageName query field of the page URL becomes vvc_pn, and the token's '=' signs
        // are percent-encoded in vvc_r.
        CookieHelper.reportLoginEvent(app, "https://pay.vivo.com.cn/p?packageName=com.other");
        Map<String, String> c = cookies();
        assertEquals("o-1 t-1%3D%3D com.other 1 0", c.get("vvc_openid") + " " + c.get("vvc_r") + " " + c.get("vvc_pn")
                + " " + c.get("vvc_sdk_support") + " " + c.get("vvc_origin"));
        HashMap<String, String> signed = new HashMap<>();
        // vvc_s must be the sign over exactly these eight fields, taken without their vvc_ prefix.
        for (String name : new String[] {"u", "model", "openid", "r", "elapsedtime", "aaid", "oaid", "vaid"}) {
            signed.put(name, c.get("vvc_" + name));
        }
        assertEquals(WaveCookieSigner.signCookies(app, signed), c.get("vvc_s"));
    }
}
