package com.mellador.vivo.core.ad.adapter;

import android.view.View;

import com.mellador.vivo.support.CallbackNames;

/**
 * Banner ad of one position id; it starts loading when created.
 */
public class BannerAd extends ServiceAd {

    public BannerAd(String posId) {
        // Zero play time; a failed load or show is reported as bannerShowFailed.
        super(posId, 0, CallbackNames.bannerShowFailed);
        ad.load();
    }

    /**
     * The loaded banner as a view; it counts as shown once handed out.
     */
    public View getView() {
        return ad.showAsView(activity());
    }

    @Override
    public void onShow() {
        send(CallbackNames.bannerShow);
    }

    @Override
    public void onClose() {
        send(CallbackNames.bannerRemoved);
        // Reloaded right after close, so the next getView has an ad.
        ad.load();
    }
}
