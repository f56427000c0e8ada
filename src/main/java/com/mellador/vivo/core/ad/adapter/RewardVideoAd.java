package com.mellador.vivo.core.ad.adapter;

/**
 * Reward video ad of one position id.
 */
public class RewardVideoAd {
    private final String posId;

    public RewardVideoAd(String posId) {
        this.posId = posId;
        // PHASE2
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
