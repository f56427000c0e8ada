/*
 * Ad kinds used to look up configured position ids and to choose the load and show path.
 */
package com.mellador.vivo.core.ad;

public enum AdType {

    banner,

    rewardVideo,

    interstitialVideo,

    interstitial,

    feed,

    splash,

    floatingIcon,

    nativeExpress

}
