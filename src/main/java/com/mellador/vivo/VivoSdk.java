/*
 * Static facade the game calls to show and remove each kind of ad, delegating every call to one
 * shared AdController created by init. Before init runs, adController is null and every show,
 * remove and destroy call does nothing. Exceptions from the controller are printed and swallowed,
 * so they never reach the caller. Overloads without a placement id pass an empty string on. It
 * also holds the single ad-callback and init-callback slots, which EngineBridge reads to decide
 * where ad events go.
 */
package com.mellador.vivo;

import com.mellador.vivo.callback.SdkInitCallback;
import com.mellador.vivo.callback.VivoAdCallback;
import com.mellador.vivo.core.ad.AdController;
import com.mellador.vivo.core.ad.AdManagerImpl;
import com.mellador.vivo.core.ad.AdType;
import com.mellador.vivo.core.ad.FeedType;

public class VivoSdk {
    private static boolean initialized = false;
    /**
     * Defaults to false; only setDebugMode changes it.
     */
    private static boolean debugMode= false;
    /**
     * Null until the first init; it is created once and reused by later init calls.
     */
    private static AdController adController;

    /**
     * When non-null, EngineBridge.invokeAdCallback sends ad events here instead of to the game
     * engine; there is one slot, so registering replaces any earlier callback.
     */
    private static VivoAdCallback adCallback;
    /**
     * Single slot: registerSdkInitCallback replaces any earlier value, and
     * unregisterSdkInitCallback sets it back to null.
     */
    private static SdkInitCallback initCallback;
    
    /**
     * 设置debug模式
     */
    @SuppressWarnings("unused")
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
    
    /**
     * 是否为debug模式
     */
    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * VivoApplication calls this after privacy acceptance; a second call keeps the existing
     * AdManagerImpl and runs its init again.
     */
    public static void init() {
        if (adController == null) {
            adController = new AdManagerImpl();
        }
        adController.init();
        initialized = true;
    }
    
    /**
     * Passes an empty title; isFullScreen stays a string and is forwarded unchanged.
     */
    public static void showSplash(String isFullScreen, String posId) {
        showSplash("", isFullScreen, posId);
    }

    /**
     * 显示开屏广告
     */
    public static void showSplash(String title, String isFullScreen, String posId) {
        try {
            if (adController != null) {
                // The argument order changes here: posId goes first and title second.
                adController.showSplash(posId, title, isFullScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示插屏视频
     */
    @SuppressWarnings("unused")
    public static void showInterstitialVideo() {
        showInterstitialVideo("");
    }

    /**
     * 显示插屏视频
     */
    public static void showInterstitialVideo(String posid) {
        try {
            if (adController != null) {
                // Interstitial video, interstitial, reward video, floating icon and banner all
                // share the generic showAd path keyed by AdType; splash, feeds, native express and
                // removals use their own controller methods.
                adController.showAd(AdType.interstitialVideo,posid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示插屏广告
     */
    public static void showInterstitial() {
        showInterstitial("");
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitial(String posId) {
        try {
            if (adController != null) {
                adController.showAd(AdType.interstitial,posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示激励视频
     */
    public static void showRewardVideo() {
        showRewardVideo("");
    }
    
    /**
     * 显示激励视频
     * @param posId 广告id
     */
    public static void showRewardVideo(String posId) {
        try {
            if (adController != null) {
                adController.showAd(AdType.rewardVideo, posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示浮窗广告
     */
    @SuppressWarnings("unused")
    public static void showFloatingIcon() {
        showFloatingIcon("");
    }
    
    /**
     * 显示浮窗广告
     */
    public static void showFloatingIcon(String posId) {
        try {
            if (adController != null) {
                adController.showAd(AdType.floatingIcon, posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 移除浮窗广告
     */
    @SuppressWarnings("unused")
    public static void removeFloatingIcon() {
        removeFloatingIcon("");
    }
    
    /**
     * 移除浮窗广告
     */
    public static void removeFloatingIcon(String posId) {
        try {
            if (adController != null) {
                // Floating icons and banners are removed through dedicated controller calls rather
                // than a generic remove keyed by AdType.
                adController.removeFloatingIcon(posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示banner广告
     */
    @SuppressWarnings("unused")
    public static void showBanner() {
        showBanner("");
    }
    
    /**
     * 显示banner广告
     */
    public static void showBanner(String posId) {
        try {
            if (adController != null) {
                adController.showAd(AdType.banner, posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 移除banner广告
     */
    @SuppressWarnings("unused")
    public static void removeBanner() {
        removeBanner("");
    }
    
    /**
     * 移除banner广告
     */
    public static void removeBanner(String posId) {
        try {
            if (adController != null) {
                adController.removeBanner(posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示大图广告
     */
    @SuppressWarnings("unused")
    public static void showInterstitialFeed(int x, int y, int width, int height) {
        // Delegates through the posid overload, which in turn adds layoutType 0.
        showInterstitialFeed("", x, y, width, height);
    }

    /**
     * 显示banner广告
     */
    @SuppressWarnings("unused")
    public static void showBannerFeed(int x, int y, int width) {
        showBannerFeed("", x, y, width);
    }

    /**
     * 显示大图广告
     */
    @SuppressWarnings("unused")
    public static void showInterstitialFeed(String posid, int x, int y, int width, int height) {
        // layoutType 0 is the value passed when the caller gives none.
        showInterstitialFeed(posid, x, y, width, height,0);
    }

    /**
     * 显示大图广告
     */
    public static void showInterstitialFeed(String posid, int x, int y, int width, int height, int layoutType) {
        try {
            if (adController != null) {
                adController.showFeed(posid, FeedType.interstitial, x, y, width, height, layoutType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示banner广告
     */
    @SuppressWarnings("unused")
    public static void showBannerFeed(String posid, int x, int y, int width) {
        // Banner feeds take no height; layoutType defaults to 0.
        showBannerFeed(posid, x, y, width, 0);
    }

    /**
     * 显示banner广告
     */
    public static void showBannerFeed(String posid, int x, int y, int width, int layoutType) {
        try {
            if (adController != null) {
                adController.showFeed(posid, FeedType.banner, 0, x, y, width, layoutType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除大图广告
     */
    @SuppressWarnings("unused")
    public static void removeInterstitialFeed(String posId) {
        try {
            if (adController != null) {
                // Feeds are taken down through dismissAd keyed by FeedType, unlike the other ad
                // kinds.
                adController.dismissAd(FeedType.interstitial,posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除bannerfeed广告
     */
    @SuppressWarnings("unused")
    public static void removeBannerFeed(String posId) {
        try {
            if (adController != null) {
                adController.dismissAd(FeedType.banner,posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除大图广告
     */
    @SuppressWarnings("unused")
    public static void removeInterstitialFeed() {
        try {
            if (adController != null) {
                // This no-id overload passes an empty string, like the other overloads without a
                // placement id.
                adController.dismissAd(FeedType.interstitial,"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除bannerfeed广告
     */
    public static void removeBannerFeed() {
        try {
            if (adController != null) {
                adController.dismissAd(FeedType.banner,"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁SDK
     */
    @SuppressWarnings("unused")
    public static void destroy() {
        try {
            if (adController != null) {
                // adController is kept after destroy, so later show calls still reach this
                // instance, and a later init reuses it rather than creating a new one.
                adController.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This also switches event routing: while a callback is set, EngineBridge stops sending
     * messages to Unity or Cocos.
     */
    public static void registerVivoAdCallback(VivoAdCallback callback) {
        adCallback = callback;
    }

    public static VivoAdCallback getVivoAdCallback() {
        return adCallback;
    }

    /**
     * After this, events fall back to the engine message path chosen by EngineBridge.
     */
    public static void unregisterVivoAdCallback() {
        adCallback = null;
    }

    public static void registerSdkInitCallback(SdkInitCallback callback) {
        initCallback = callback;
    }

    public static SdkInitCallback getSdkInitCallback() {
        return initCallback;
    }

    public static void unregisterSdkInitCallback() {
        initCallback = null;
    }

    /**
     * 显示原生广告
     */
    @SuppressWarnings("unused")
    public static void showNativeExpress() {
        // Uses zero for x, y and width, with an empty placement id.
        showNativeExpress("",0, 0, 0);
    }

    /**
     * 显示原生广告
     */
    @SuppressWarnings("unused")
    public static void showNativeExpress(int x, int y, int width) {
        showNativeExpress("", x, y, width);
    }

    /**
     * 显示原生广告
     */
    @SuppressWarnings("unused")
    public static void showNativeExpress(String posId) {
        showNativeExpress(posId, 0, 0, 0);
    }
    /**
     * 显示原生广告
     */
    public static void showNativeExpress(String posId, int x, int y, int width) {
        try {
            if (adController != null) {
                adController.showNativeExpress(posId, x, y, width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除原生广告
     */
    @SuppressWarnings("unused")
    public static void removeNativeExpress() {
        removeNativeExpress("");
    }

    /**
     * 移除原生广告
     */
    public static void removeNativeExpress(String posId) {
        try {
            if (adController != null) {
                // Native express removal goes through hideNativeExpress on the controller.
                adController.hideNativeExpress(posId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
