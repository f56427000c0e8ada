/*
 * Shows a web page inside the SDK's own window and gives that page a JavaScript bridge for login,
 * logout, cookies, payment and game control. onCreate builds the views, configures the WebView,
 * reads pageType, webUrl and forceKillGame from params, and loads the page. WebActivityClient sets
 * lastUrl as the page navigates, and each bridge call (except close) checks the https vivo host
 * rule against it before acting. onDestroy settles the session first: an unfinished login reports
 * failure, and an open payment is finished.
 */
package com.vivo.unionsdk.cookie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.sdkplugin.AntiAddictionManager;
import com.vivo.sdkplugin.account.PluginAccountInfo;
import com.vivo.unionsdk.ThreadHelper;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.session.AppInfoUtils;
import com.vivo.unionsdk.session.CookieShareManager;
import com.vivo.unionsdk.session.SessionManager;
import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.DisplayUtil;
import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;
    TextView errorView;
    /**
     * Stays -1 unless params holds a numeric pageType; 0 marks a login page and 1 a payment page
     * in releaseSession.
     */
    private int pageType = -1;
    /**
     * Written by loadPage and by WebActivityClient.shouldOverrideUrlLoading, and read by the
     * bridge methods, which Android calls on a thread other than the UI thread.
     */
    volatile String lastUrl;
    private String currentUrl;
    /**
     * Set by onVivoAccountLogin so that releaseSession does not report a failed login after one
     * succeeded.
     */
    private boolean loggedIn;
    /**
     * Set by clearHistory with a nonzero type and consumed once by
     * WebActivityClient.doUpdateVisitedHistory.
     */
    boolean clearHistoryPending;
    private boolean forceKillGame = false;
    /**
     * Owned by WebActivityClient.onReceivedSslError, which builds, shows and reuses it.
     */
    AlertDialog sslErrorDialog;

    public WebActivity(Activity activity, Map map) {
        super(activity, map);
    }

    /**
     * The views must exist before configureWebView sets clients on them, and pageType is parsed
     * before the first load.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWebView();
        configureWebView();
        parsePageType((String) params.get("pageType"));
        loadPage((String) params.get("webUrl"));
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other non-empty
        // text sets false, and a missing value keeps false.
        if (!TextUtils.isEmpty((String) params.get("forceKillGame"))) {
            forceKillGame = Boolean.parseBoolean((String) params.get("forceKillGame"));
        }
    }

    /**
     * Pins the window to portrait and only logs if the platform refuses.
     */
    @Override
    protected void lockScreenOrientation(){
        try {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Logger.w("WebActivity", "lockScreenOrientation exception:"+e.getMessage());
        }
    }

    /**
     * releaseSession runs first so SessionManager or PayManager get their result while the page
     * still exists, before the WebView is detached from its parent, destroyed and nulled.
     */
    @Override
    protected void onDestroy() {
        releaseSession();
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * The back key walks back through the page history first; only when none is left does it
     * optionally kill the game and defer to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (forceKillGame) {
            AppUtils.killGame();
        }
        return super.onBackPressed();
    }

    /**
     * Stacks the full-size WebView, a full-size error text view (hidden at start) and a 2 dp
     * progress bar in one RelativeLayout and makes it the content view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initWebView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout root = new RelativeLayout(activity);
        webView = new WebView(activity);
        root.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorView = new TextView(activity);
        RelativeLayout.LayoutParams lpErrorView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpErrorView.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(errorView, lpErrorView);
        errorView.setText("请检查网络或稍后再试");
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        // While the error view shows, every touch is consumed; lifting the finger hides it and
        // reloads the page. Otherwise the touch passes on (false).
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (errorView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    errorView.setVisibility(View.GONE);
                    if (webView != null) {
                        webView.reload();
                    }
                }
                return true;
            }
        });

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 2.0F));
        root.addView(progressBar, progressParams);

        activity.setContentView(root);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowFileAccess(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        // This second setCacheMode call replaces the LOAD_DEFAULT set above, so pages load with
        // LOAD_NO_CACHE.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Takes these three names off the page's JavaScript, so only the bridge added in loadPage
        // stays reachable.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebActivityClient(this));
        // Feeds load progress (0 to 100) into the horizontal bar that WebActivityClient shows and
        // hides.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // Hands each download to AppUtils; if the download URL is the page currently shown, the
        // WebView steps back off it.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                AppUtils.handleDownload(activity, url);
                if (TextUtils.equals(url, webView.getUrl())) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * Empty URLs are ignored. A URL failing isTrustedUrl loads nothing and removes the
     * AppWebClient bridge. Otherwise the bridge is added, from=native is appended, the login event
     * is reported and the result becomes both currentUrl and lastUrl before loading.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void loadPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isTrustedUrl(url)) {
            if (webView != null) {
                webView.removeJavascriptInterface("AppWebClient");
            }
            return;
        }
        if (webView != null) {
            webView.addJavascriptInterface(new JsBridge(), "AppWebClient");
            Map<String, String> params = new HashMap<String, String>();
            params.put("from", "native");
            currentUrl = MapUtils.appendParams(url, params);
            CookieHelper.reportLoginEvent(activity, currentUrl);
            lastUrl = currentUrl;
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * pageType 0 without a login reports code 1 with no account; pageType 1 ends a payment that
     * PayManager still reports as running; -1 or any other value does nothing.
     */
    private void releaseSession() {
        if (pageType == 0) {
            if (!loggedIn) {
                SessionManager.getInstance().onLoginResult(1, null, -1);
            }
        } else if (pageType == 1) {
            if (PayManager.getInstance().isPaying()) {
                PayManager.getInstance().onPayFinished(activity);
            }
        }
    }

    /**
     * For example "1" gives pageType 1, while "abc" only logs the NumberFormatException and leaves
     * -1.
     */
    private void parsePageType(String pageTypeStr) {
        try {
            if (!TextUtils.isEmpty(pageTypeStr)) {
                pageType = Integer.valueOf(pageTypeStr);
            }
        } catch (NumberFormatException e) {
            Logger.d("WebActivity", e.toString());
        }
    }

    /**
     * Exposed to the page as AppWebClient; each method except close returns without acting
     * (getFingerCode returns "") when lastUrl fails isTrustedUrl.
     */
    class JsBridge {
        @JavascriptInterface
        public void onVivoAccountLogin(final String json) {
            Logger.d("WebActivity", "onVivoAccountLogin");
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            // Set before the posted callback so that a destroy racing with it still sees the
            // login.
            loggedIn = true;
            final String cookie = CookieHelper.getCookie(json);
            final PluginAccountInfo accountInfo = CookieHelper.getPluginUserInfo(json);
            // set account info for session.
            SessionManager.getInstance().setAccountInfo(accountInfo);
            // report the login, update the pay account and close on the webView's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().onLoginResult(0, accountInfo, -1);
                    PayManager.getInstance().setAccount(json);
                    finish();
                }
            });
            // do share cookie.
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    CookieShareManager.getInstance(activity).updateShareCookie(accountInfo, cookie);
                }
            });
        }

        /**
         * Only typeCode 1 acts: it clears all cookies (checking lastUrl again) and reports the
         * login event for currentUrl once more.
         */
        @JavascriptInterface
        public void onVivoAccountLogout(int typeCode) {
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            if (typeCode == 1) {
                clearAllCookie();
                if (webView != null) {
                    CookieHelper.reportLoginEvent(activity, currentUrl);
                }
            }
        }

        @JavascriptInterface
        public void addAccountSecretParam(final String data) {
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            CookieHelper.addSecretParam(activity, data);
        }

        @JavascriptInterface
        public void clearAllCookie() {
            Logger.w("CookieShareManager", "clearAllCookie!!!");
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            CookieHelper.clearCookies();
        }

        /**
         * Type 0 clears the history right away on the WebView's thread; any other type defers the
         * clear until the next history update.
         */
        @JavascriptInterface
        public void clearHistory(final int type) {
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            if (type == 0) {
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    });
                }
            } else {
                clearHistoryPending = true;
            }
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void onPayResult(int statusCode, String tips, String orderNumber) {
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            PayManager.getInstance().onPayResult(statusCode, tips, orderNumber);
        }

        @JavascriptInterface
        public void restartPay(String cpt, String t) {
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            Logger.i("WebActivity", "restartPay, cpt=" + cpt + ", t=" + t);
            PayManager.getInstance().onPayFinished(activity);
        }

        @JavascriptInterface
        public String getFingerCode() {
            if (!isTrustedUrl(lastUrl)) {
                return "";
            }
            return AppInfoUtils.getInstance().getFingerCode();
        }

        @JavascriptInterface
        public void doAntiAddiction(String uids, boolean debug) {
            Logger.d("WebActivity", "doAntiAddiction");
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            AntiAddictionManager.getInstance().init(activity.getApplicationContext(), uids, debug);
        }

        @JavascriptInterface
        public void forceKillGame() {
            if (!isTrustedUrl(lastUrl)) {
                return;
            }
            AppUtils.killGame();
        }
    }

    private boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!URLUtil.isHttpsUrl(url)) {
            return false;
        }

        String[] trustHosts = new String[] {".vivo.com.cn", ".vivo.com"};
        Uri uri = Uri.parse(url);
        if (uri.getUserInfo() != null) {
            return false;
        }
        String host = uri.getHost();
        Logger.i("WebActivity", "[+]real url host is: " + host);
        if (host.contains("\\")) {
            return false;
        }

        for (String trust : trustHosts) {
            if (host.endsWith(trust)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9527:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限通过，
                } else {
                    //权限未通过，

                }
                break;
            default:
                break;
        }
    }

}
