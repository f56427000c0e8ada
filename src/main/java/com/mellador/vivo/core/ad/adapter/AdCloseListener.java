package com.mellador.vivo.core.ad.adapter;

/**
 * Told when a shown ad view is closed.
 */
public interface AdCloseListener {

    /**
     * NativeAd and NativeExpressAd drop their listener on release or destroy, so it is not called
     * after that.
     */
    void onClose();
}
