package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.sdkplugin.dialog.AntiAddictionActivity;
import com.vivo.sdkplugin.dialog.AuthenticDialogActivity;
import com.vivo.unionsdk.cookie.WebActivity;
import com.vivo.unionsdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The Android activity that hosts the SDK's pages. Its params are the query of the jump
 * appunion://union.example/openjump?j_type=... plus the intent's extras (as Strings):
 * j_type 1004 shows the anti-addiction prompt ("prompt"); j_type 1001 or a "webUrl" extra opens
 * the web page ("webUrl", "pageType", "forceKillGame"); a "type" extra shows the authentication
 * dialog ("1" update, "2" buy). Anything else closes at once.
 */
public class UnionActivity extends Activity {

    private BaseActivity page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No data, no query or an undecodable query all give null; start from an empty map then.
        Map<String, String> params = MapUtils.parseUrlParams(getIntent().getDataString());
        if (params == null) {
            params = new HashMap<String, String>();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are applied after the query, so an extra overrides a query value with the
            // same key; a null extra becomes the string "null".
            for (String key : extras.keySet()) {
                params.put(key, String.valueOf(extras.get(key)));
            }
        }
        String jumpType = params.get("j_type");
        // The order settles overlaps: j_type 1004 wins over webUrl and webUrl over type, so an
        // intent with both webUrl and type opens the web page.
        if ("1004".equals(jumpType)) {
            page = new AntiAddictionActivity(this, params);
        } else if ("1001".equals(jumpType) || params.containsKey("webUrl")) {
            page = new WebActivity(this, params);
        } else if (params.containsKey("type")) {
            page = new AuthenticDialogActivity(this, params);
        } else {
            // page stays null, so every forward below is skipped.
            finish();
            return;
        }
        page.onCreate();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (page != null) {
            page.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is torn down while the host is still alive, before super.onDestroy.
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
