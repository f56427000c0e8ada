package com.mellador.vivo.core.ad.adapter;

/**
 * Floating icon ad of one position id.
 */
public class FloatIconAd {
    private final String posId;

    public FloatIconAd(String posId) {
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

    public void close() {
        // PHASE2
    }
}
