package com.mellador.vivo.core.ad;

/**
 * Feed ad kinds: interstitial is the large-image feed, banner the banner feed.
 */
public enum FeedType {

    /**
     * NativeAd reports clicks only for this kind.
     */
    interstitial,

    banner

}
