/*
 * Declares the ad operations that callers address by ad id. It covers an init call, preload and
 * show keyed by AdType, and separate show calls for splash, feed and native express ads that take
 * placement arguments. Each persistent format has a matching hide call.
 */
package com.mellador.vivo.core.ad;

public interface AdController {

    void init();

    /**
     * 预加载广告
     */
    void preloadAd(AdType adType, String adId);

    /**
     * 展示广告
     */
    void showAd(AdType adType, String adId);

    /**
     * 展示开屏广告
     */
    void showSplash(String adId, String title, String isFullScreen);

    /**
     * 展示信息流广告
     */
    void showFeed(String adId, FeedType feedType, int feedStyle,
                  int verticalDp, int horizontalDp, int autoDismissTimeSeconds, int popupPosition);

    /**
     * 隐藏信息流广告
     */
    void dismissAd(FeedType feedType, String adId);

    /**
     * 隐藏横幅广告
     */
    void removeBanner(String adId);

    /**
     * 隐藏浮窗广告
     */
    void removeFloatingIcon(String adId);

    /**
     * 展示模板Native广告
     */
    void showNativeExpress(String adId, int align, int topDp, int leftDp);

    /**
     * 隐藏模板Native广告
     */
    void hideNativeExpress(String adId);

    /**
     * 释放广告
     */
    void destroy();

}
