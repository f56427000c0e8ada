package com.mellador.vivo.core.ad.adapter;

import android.view.View;

/**
 * Banner ad of one position id.
 */
public class BannerAd {
    private final String posId;

    public BannerAd(String posId) {
        this.posId = posId;
        // PHASE2
    }

    public void setListener(AdLoadListener listener) {
        // PHASE2
    }

    public View getView() {
        return null; // PHASE2
    }

    public boolean isLoaded() {
        return false; // PHASE2
    }

    public void detach() {
        // PHASE2
    }

    public void close() {
        // PHASE2
    }
}
