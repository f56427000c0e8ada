package com.mellador.vivo.core.ad.adapter;

import android.view.View;

import com.mellador.vivo.core.ad.AdType2;

/**
 * Native ad of one position id, shown as the interstitial or banner feed.
 */
public class NativeAd {
    private final String posId;

    public NativeAd(String posId) {
        this.posId = posId;
        // PHASE2
    }

    public void loadAd(AdLoadListener listener) {
        // PHASE2
    }

    public void load2() {
        // PHASE2
    }

    public boolean isReady() {
        return false; // PHASE2
    }

    public View createView(AdType2 feedType, int feedStyle, int bannerAutoDismissTime,
                           AdCloseListener closeListener) {
        return null; // PHASE2
    }

    public void release() {
        // PHASE2
    }
}
