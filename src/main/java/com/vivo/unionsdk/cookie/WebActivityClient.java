/*
 * Follows the WebActivity's page loads: it shows and hides the progress bar, and loads http and
 * https links itself. Before each such load it stores the target in the activity's lastUrl, which
 * the JavaScript bridge checks. Other schemes go to an ACTION_VIEW intent. Main-frame errors blank
 * the page and show the error view. Certificate errors ask the user through one shared dialog. A
 * history clear requested through the bridge is applied on the next visited-history update.
 */
package com.vivo.unionsdk.cookie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

class WebActivityClient extends WebViewClient {

    final WebActivity webActivity;

    WebActivityClient(WebActivity webActivity) {
        super();
        this.webActivity = webActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        // Shown for each load and hidden in onPageFinished, while the chrome client fills in the
        // progress.
        webActivity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Logger.i("WebActivity", "onPageFinished"+url);
        webActivity.progressBar.setVisibility(View.GONE);
    }

    /**
     * A null URL is left to the WebView (false). Every other URL is handled here (true).
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url == null) {
            return false;
        }
        Logger.i("WebActivity", "shouldOverrideUrlLoading：" + url);
        if (URLUtil.isNetworkUrl(url)) {
            // Recorded before loading, so bridge calls from the new page are checked against the
            // new address even for plain http.
            webActivity.lastUrl = url;
            String lastUrl = view.getUrl();
            Logger.i("WebActivity", "lastUrl=" + lastUrl);
            // With no current page there is nothing to use as Referer, so the URL loads without
            // extra headers.
            if (TextUtils.isEmpty(lastUrl)) {
                view.loadUrl(url);
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                try {
                    extraHeaders.put("Referer", MapUtils.toReferer(view.getUrl()));
                    view.loadUrl(url, extraHeaders);
                } catch (Exception e) {
                    Logger.e("WebActivity", "append referer exception", e);
                    view.loadUrl(url);
                }
            }
            return true;
        } else {
            // Schemes such as tel: or market: go to whichever app handles ACTION_VIEW; if none
            // can, the exception is only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webActivity.activity.startActivity(intent);
            } catch (Exception e) {
                Logger.i("WebActivity", e.getMessage());
            }
            return true;
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Failed sub-resources such as images or scripts are ignored; only the main document's
        // failure brings up the error view.
        if (!request.isForMainFrame()) {
            return;
        }
        // Empties the body before the error view covers it, and the error view's tap handler
        // reloads.
        webView.loadUrl("javascript:document.body.innerHTML=\" \"");
        webActivity.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
        // Built again for each error that finds no dialog showing, so the buttons answer its handler.
        if (webActivity.sslErrorDialog == null || !webActivity.sslErrorDialog.isShowing()) {
            webActivity.sslErrorDialog = new AlertDialog.Builder(webActivity.activity)
                    .setTitle("安全警告")
                    .setMessage("该网站的安全证书有问题。")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            webActivity.sslErrorDialog.cancel();
                            // ssl error, still perform this action
                            handler.proceed();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes back through the host activity's onBackPressed without
                            // answering the handler.
                            webActivity.sslErrorDialog.cancel();
                            webActivity.activity.onBackPressed();
                        }
                    })
                    .create();
        }
        // Shows the dialog just built or, when one was already showing, calls show on that one
        // again.
        webActivity.sslErrorDialog.show();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // The flag is cleared only when the WebView still exists, so the clear runs once, after
        // the entry for the new page has been recorded.
        if (webActivity.clearHistoryPending) {
            if (webActivity.webView != null) {
                webActivity.clearHistoryPending = false;
                webActivity.webView.clearHistory();
            }
        }
    }
}
