/*
 * Names of the ad events the native layer reports to the game, one public static string per event,
 * each in the form "on" followed by the event name. Each value has the form
 * EngineBridge.invokeAdCallback expects for its method name. That name serves as a no-argument
 * method on VivoAdCallback, as the Unity function called on the vivoAdCallback game object, and as
 * the method in the Cocos script vivoAdCallback.<name>(). A value therefore has to match those
 * handler names exactly. The fields are not final, so any code can reassign them.
 */
package com.mellador.vivo.support;

/**
 * 原生向游戏引擎发送的广告回调消息列表
 */
@SuppressWarnings("unused")
public class CallbackNames {
    /**
     * 激励视频播放完成事件
     * 参数：空
     */
    public static String rewardVideoComplete = "onRewardVideoComplete";

    /**
     * 激励视频关闭时事件
     * 参数：空
     */
    public static String rewardVideoClose = "onRewardVideoClose";


    /**
     * 激励视频播放异常事件
     */
    public static String rewardVideoFailed = "onRewardVideoFailed";

    /**
     * 激励视频显示事件
     */
    public static String rewardVideoShow = "onRewardVideoShow";

    /**
     * 插屏广告显示事件
     * 参数：空
     */
    public static String interstitialShow = "onInterstitialShow";

    /**
     * 插屏广告关闭事件
     * 参数：空
     */
    public static String interstitialClose = "onInterstitialClose";


    /**
     * 插屏广告加载失败
     */
    public static String interstitialShowFailed = "onInterstitialShowFailed";

    /**
     * 插屏视频 广告显示事件
     * 参数：空
     */
    public static String interstitialVideoShow = "onInterstitialVideoShow";

    /**
     * 插屏视频广告关闭事件
     * 参数：空
     */
    public static String interstitialVideoClose = "onInterstitialVideoClose";


    /**
     * 插屏视频广告加载失败
     */
    public static String interstitialVideoShowFailed = "onInterstitialVideoShowFailed";

    /**
     * 开屏广告显示事件
     * 参数：空
     */
    public static String splashShow = "onSplashShow";

    /**
     * 开屏广告加载失败事件
     */
    public static String splashShowFailed = "onSplashShowFailed";


    /**
     * 开屏广告结束事件
     * 参数：空
     */
    public static String splashDismiss = "onSplashDismiss";

    /**
     * banner feed显示事件
     * 参数：空
     */
    public static String bannerFeedShow = "onBannerFeedShow";

    /**
     * banner feed加载失败事件
     */
    public static String bannerFeedShowFailed = "onBannerFeedShowFailed";



    /**
     * banner feed移除事件
     * 参数：空
     */
    public static String bannerFeedRemove = "onBannerFeedRemove";

    /**
     * 大图Feed显示事件
     * 参数：空
     */
    public static String interstitialFeedShow = "onInterstitialFeedShow";

    /**
     * 大图Feed加载失败事件
     */
    public static String interstitialFeedShowFailed = "onInterstitialFeedShowFailed";



    /**
     * 大图Feed移除事件
     * 参数：空
     */
    public static String interstitialFeedRemove = "onInterstitialFeedRemove";

    /**
     * 自定义浮窗显示事件
     * 参数：空
     */
    public static String floatIconShow = "onFloatIconShow";

    /**
     * 自定义浮窗移除事件
     * 参数：空
     */
    public static String floatIconRemoved = "onFloatIconRemoved";

    /**
     * 自定义浮窗显示失败事件
     */
    public static String floatIconShowFailed = "onFloatIconShowFailed";

    /**
     * banner显示事件
     * 参数：空
     */
    public static String bannerShow = "onBannerShow";

    /**
     * banner显示失败事件
     */
    public static String bannerShowFailed = "onBannerShowFailed";

    /**
     * banner移出事件
     * 参数：空
     */
    public static String bannerRemoved = "onBannerRemoved";


    /**
     * 插屏feed广告点击事件
     * 参数：空
     */
    public static String interstitialFeedClick = "onInterstitialFeedClick";

    /**
     * 插屏广告点击事件
     * 参数：空
     */
    public static String interstitialClick = "onInterstitialClick";

    /**
     * Native express events follow the same naming pattern; renaming a value here must be matched
     * by the VivoAdCallback method and by the handlers on the Unity and Cocos side.
     */
    public static String nativeExpressShowFailed = "onNativeExpressShowFailed";
    public static String nativeExpressShow = "onNativeExpressShow";
    public static String nativeExpressClick = "onNativeExpressClick";
    public static String nativeExpressRemoved = "onNativeExpressRemoved";

    /**
     * User-close events for the banner feed, the large feed and the interstitial feed; like the
     * other events they are delivered with no arguments.
     */
    public static String userCloseBannerFeed = "onUserCloseBannerFeed";
    public static String userCloseLargeFeed = "onUserCloseLargeFeed";
    public static String userCloseInterstitialFeed = "onUserCloseInterstitialFeed";
}
