package com.mellador.vivo.core.ad.adapter;

/**
 * Load result of an ad adapter.
 */
public interface AdLoadListener {

    /**
     * One of the two is called per setListener, unless a later listener replaces this one first.
     */
    void onLoaded();

    void onFailed();
}
