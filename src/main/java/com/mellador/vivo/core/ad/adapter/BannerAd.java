package com.mellador.vivo.core.ad.adapter;

import android.view.View;

import com.mellador.vivo.support.CallbackNames;

/**
 * Banner ad of one position id; it starts loading when created.
 */
public class BannerAd extends ServiceAd {

    public BannerAd(String posId) {
        super(posId, 0, CallbackNames.bannerShowFailed);
        ad.load();
    }

    public void setListener(AdLoadListener listener) {
        await(listener);
    }

    /**
     * The loaded banner as a view; it counts as shown once handed out.
     */
    public View getView() {
        return ad.showAsView(activity());
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void detach() {
        preload();
    }

    /**
     * Takes a showing banner away; one that is not showing stays as it is.
     */
    public void close() {
        if (ad.isShowing()) {
            ad.close();
            onClose();
        }
    }

    @Override
    public void onShow() {
        send(CallbackNames.bannerShow);
    }

    @Override
    public void onClose() {
        send(CallbackNames.bannerRemoved);
        ad.load();
    }
}
