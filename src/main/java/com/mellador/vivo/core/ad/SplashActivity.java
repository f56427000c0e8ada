package com.mellador.vivo.core.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the splash ad in its own activity. VivoSdk.showSplash hands on (posId, title,
 * isFullScreen), so AdManagerImpl's extra1 is the title and extra2 the full-screen flag.
 */
public class SplashActivity extends Activity {
    private static final String EXTRA_POS_ID = "posId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FULL_SCREEN = "isFullScreen";

    public static Intent newIntent(Context context, String posId, String title, String isFullScreen) {
        return new Intent(context, SplashActivity.class)
                .putExtra(EXTRA_POS_ID, posId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_FULL_SCREEN, isFullScreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PHASE2
    }
}
