package com.mellador.vivo.core.ad.adapter;

import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * Native express (template) ad of one position id.
 */
public class NativeExpressAd {
    private final String posId;

    public NativeExpressAd(String posId) {
        this.posId = posId;
        // PHASE2
    }

    public void setListener(AdLoadListener listener) {
        // PHASE2
    }

    public boolean isLoaded() {
        return false; // PHASE2
    }

    public boolean isShown() {
        return false; // PHASE2
    }

    public VivoNativeExpressView show(AdCloseListener closeListener) {
        return null; // PHASE2
    }

    public void detach() {
        // PHASE2
    }

    public void destroy() {
        // PHASE2
    }
}
