package com.mellador.vivo.callback;

/**
 * Java receiver of the ad events. EngineBridge looks the methods up by the CallbackNames strings
 * with no parameters, so every name here must match one of them exactly.
 */
public interface VivoAdCallback {

    /**
     * Renaming a method here without renaming its CallbackNames string breaks delivery of that
     * event, because the lookup is by name.
     */
    void onRewardVideoComplete();

    /**
     * Sent on every close of the reward video, whether or not Complete was sent before.
     */
    void onRewardVideoClose();

    void onRewardVideoFailed();

    void onRewardVideoShow();

    void onInterstitialShow();

    void onInterstitialClose();

    void onInterstitialShowFailed();

    void onInterstitialVideoShow();

    void onInterstitialVideoClose();

    void onInterstitialVideoShowFailed();

    void onSplashShow();

    void onSplashShowFailed();

    void onSplashDismiss();

    void onBannerFeedShow();

    void onBannerFeedShowFailed();

    void onBannerFeedRemove();

    void onInterstitialFeedShow();

    void onInterstitialFeedShowFailed();

    void onInterstitialFeedRemove();

    void onFloatIconShow();

    void onFloatIconRemoved();

    void onFloatIconShowFailed();

    void onBannerShow();

    void onBannerShowFailed();

    void onBannerRemoved();

    void onInterstitialFeedClick();

    void onInterstitialClick();

    void onNativeExpressShowFailed();

    void onNativeExpressShow();

    void onNativeExpressClick();

    void onNativeExpressRemoved();

    void onUserCloseBannerFeed();

    void onUserCloseLargeFeed();

    void onUserCloseInterstitialFeed();
}
