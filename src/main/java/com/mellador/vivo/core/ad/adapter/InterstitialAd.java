package com.mellador.vivo.core.ad.adapter;

import com.mellador.vivo.core.ad.AdType;

/**
 * Interstitial ad of one position id; the type is AdType.interstitial or AdType.interstitialVideo.
 */
public class InterstitialAd {
    private final String posId;
    private final AdType adType;

    public InterstitialAd(String posId, AdType adType) {
        this.posId = posId;
        this.adType = adType;
        // PHASE2
    }

    public AdType getAdType() {
        return adType;
    }

    public void setListener(AdLoadListener listener) {
        // PHASE2
    }

    public boolean isLoaded() {
        return false; // PHASE2
    }

    public void show() {
        // PHASE2
    }

    public void detach() {
        // PHASE2
    }
}
