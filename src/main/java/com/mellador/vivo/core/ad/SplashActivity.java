package com.mellador.vivo.core.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mellador.vivo.support.CallbackNames;
import com.mellador.vivo.support.EngineBridge;
import com.vivo.mobilead.placeholder.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Shows the splash ad in its own activity. The placeholder splash has no title and its activity
 * is always full screen, so of (posId, title, isFullScreen) only posId is kept.
 * The splash shows for SHOW_MILLIS or until the player closes it, then the activity finishes.
 */
public class SplashActivity extends Activity {
    private static final String EXTRA_POS_ID = "posId";
    /**
     * Five seconds, which is passed to the placeholder as its show time.
     */
    static final long SHOW_MILLIS = 5000;

    private PlaceholderAd ad;
    private boolean shown;

    public static Intent newIntent(Context context, String posId, String title, String isFullScreen) {
        return new Intent(context, SplashActivity.class).putExtra(EXTRA_POS_ID, posId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = new PlaceholderAd(getIntent().getStringExtra(EXTRA_POS_ID), SHOW_MILLIS,
                new PlaceholderAd.Events() {
                    @Override
                    public void onReady() {
                        // The load can finish after the activity began finishing; the view is not
                        // set in that case.
                        if (!isFinishing()) {
                            setContentView(ad.showAsView(SplashActivity.this));
                        }
                    }

                    @Override
                    public void onFailed(VivoAdError error) {
                        // This reports only the failure; shown stays false, so onDestroy sends no
                        // dismiss.
                        EngineBridge.invokeAdCallback(CallbackNames.splashShowFailed);
                        finish();
                    }

                    @Override
                    public void onShow() {
                        // Set before the event, so the later onDestroy knows it must send the
                        // dismiss.
                        shown = true;
                        EngineBridge.invokeAdCallback(CallbackNames.splashShow);
                    }

                    @Override
                    public void onClose() {
                        // Finishing leads to onDestroy, which sends the dismiss once the splash
                        // was shown.
                        finish();
                    }

                    @Override
                    public void onPlayEnd() {
                        finish();
                    }
                });
        ad.load();
    }

    /**
     * However a shown splash ends (its time is up, the player closes it or leaves), the game is
     * told once.
     */
    @Override
    protected void onDestroy() {
        // ad is set in onCreate, so it is not null here; it is closed before the dismiss goes out.
        ad.close();
        if (shown) {
            EngineBridge.invokeAdCallback(CallbackNames.splashDismiss);
        }
        super.onDestroy();
    }
}
