package com.mellador.vivo.core.ad.adapter;

import com.mellador.vivo.core.ad.AdType;
import com.mellador.vivo.support.CallbackNames;

/**
 * Interstitial ad of one position id; the type is AdType.interstitial or AdType.interstitialVideo.
 * It starts loading when created, shows over the current activity and loads the next one once
 * closed.
 */
public class InterstitialAd extends ServiceAd {
    private final AdType adType;

    public InterstitialAd(String posId, AdType adType) {
        // The failure event is picked from the argument, because the field is not set until after
        // the super call.
        super(posId, 0, adType == AdType.interstitialVideo
                ? CallbackNames.interstitialVideoShowFailed : CallbackNames.interstitialShowFailed);
        this.adType = adType;
        ad.load();
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void onShow() {
        send(adType == AdType.interstitialVideo
                ? CallbackNames.interstitialVideoShow : CallbackNames.interstitialShow);
    }

    @Override
    public void onClick() {
        // Both interstitial types report clicks with the same event.
        send(CallbackNames.interstitialClick);
    }

    @Override
    public void onClose() {
        send(adType == AdType.interstitialVideo
                ? CallbackNames.interstitialVideoClose : CallbackNames.interstitialClose);
        // Reloaded after each close, so the next show has an ad.
        ad.load();
    }
}
