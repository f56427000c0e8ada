/*
 * Routes ad requests to per-format wrapper objects that are created on first use and kept in one
 * map keyed by position id. init starts the ad SDK, schedules a preload of every configured id,
 * and builds the frame layouts that later views attach to. Show calls turn an empty id into the
 * first configured id and post their work to the main handler. Each show then displays a loaded
 * cached ad, installs a load listener, or starts a load. Flags such as bannerShown, floatingShown
 * and feedShown decide whether a late load still displays. Hide paths clear those flags, remove
 * views, notify the engine and, for feeds and native express, reset the wrapper.
 */
package com.mellador.vivo.core.ad;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.util.VOpenLog;
import com.mellador.vivo.VivoSdk;
import com.mellador.vivo.core.ad.adapter.AdCloseListener;
import com.mellador.vivo.core.ad.adapter.AdLoadListener;
import com.mellador.vivo.core.ad.adapter.BannerAd;
import com.mellador.vivo.core.ad.adapter.FloatIconAd;
import com.mellador.vivo.core.ad.adapter.InterstitialAd;
import com.mellador.vivo.core.ad.adapter.NativeAd;
import com.mellador.vivo.core.ad.adapter.NativeExpressAd;
import com.mellador.vivo.core.ad.adapter.RewardVideoAd;
import com.mellador.vivo.support.CallbackNames;
import com.mellador.vivo.support.ConfigManager;
import com.mellador.vivo.support.EngineBridge;
import com.mellador.vivo.support.LoadingDialog;
import com.mellador.vivo.support.Logger;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

public class AdManagerImpl implements AdController {

    /**
     * Log tag used by preloadAd and showAd when they are refused.
     */
    public static final String TAG = "VivoAd";

    /**
     * Main-looper handler created in init; every show and hide path posts through it, so init must
     * run before any of them.
     */
    private Handler mainHandler;

    /**
     * preloadAd and showAd return early when this is false, and the success callback sets it to
     * true. Because it starts true, the guard already passes before that callback arrives.
     */
    private boolean sdkInited = true;

    @Override
    public void init() {
        // The handler must exist before the SDK callback can fire, because the success branch
        // schedules the preload pass on it.
        mainHandler = new Handler(Looper.getMainLooper());

        VOpenLog.setEnableLog(true);
        // Starts the ad SDK with the application context and the media id from ConfigManager; the
        // result arrives asynchronously through the callback below.
        VivoAdManager.getInstance().init(
                (Application) EngineBridge.getAppContext(),
                ConfigManager.getInstance().getMediaId(),
                new VInitCallback() {
                    @Override
                    public void suceess() {
                        Logger.log("SDKInit", "suceess");
                        sdkInited = true;
                        // The preload pass runs on the main thread 1000 ms after success. It walks
                        // every AdType and calls preloadAd once per configured id, so two banner
                        // ids give two preloadAd(banner, id) calls. Types whose id list is null or
                        // empty are skipped, and splash ids reach preloadAd but match no case
                        // there.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (AdType type : AdType.values()) {
                                    if (ConfigManager.getInstance().getPosIds(type) != null) {
                                        if (ConfigManager.getInstance().getPosIds(type).length > 0) {
                                            for (String posId : ConfigManager
                                                    .getInstance()
                                                    .getPosIds(type)) {
                                                preloadAd(type, posId);
                                            }
                                        }
                                    }
                                }
                            }
                        }, 1000);
                        // The engine hears about success immediately, without waiting for the
                        // delayed preload pass.
                        if (VivoSdk.getSdkInitCallback() != null) {
                            VivoSdk.getSdkInitCallback().onSdkInit(true, "");
                        }
                    }

                    @Override
                    public void failed(@NonNull VivoAdError vivoAdError) {
                        Logger.log("SDKInit", "failed: " + vivoAdError.toString());
                        // On failure only the engine is told, with the SDK message; no preload is
                        // scheduled and sdkInited keeps its value.
                        if (VivoSdk.getSdkInitCallback() != null) {
                            VivoSdk.getSdkInitCallback().onSdkInit(false, vivoAdError.getMsg());
                        }
                    }
                }
        );
        VivoAdManager.getInstance().repairNavigationBar(false);

        // The layouts are built only when an activity is current. Otherwise every view field stays
        // null, so the banner, feed and native express paths need an activity at init time.
        if (EngineBridge.getCurrentActivity() != null) {
            rootLayout = EngineBridge.getCurrentActivity().findViewById(android.R.id.content);

            // bannerContainer spans the full width at the bottom of the content view and stays
            // attached; banner views are swapped in and out of it.
            bannerContainer = new FrameLayout(EngineBridge.getCurrentActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.BOTTOM;
            rootLayout.addView(bannerContainer, params);

            // These layouts start detached. addViewToContainer and addNativeExpressView attach
            // them on demand, and dismissAdNow and hideNativeExpress remove them.
            overlayLayout = new FrameLayout(EngineBridge.getCurrentActivity());
            overlayLayout.setBackground(EngineBridge.getCurrentActivity().getResources().getDrawable(android.R.color.transparent));
            interstitialLayout = new FrameLayout(EngineBridge.getCurrentActivity());
            extraLayout = new FrameLayout(EngineBridge.getCurrentActivity());
            bannerLayout = new FrameLayout(EngineBridge.getCurrentActivity());
            nativeExpressContainer = new FrameLayout(EngineBridge.getCurrentActivity());
        }
    }

    /**
     * Starts a background load without showing. It creates and caches the wrapper for the id if
     * missing, then calls detach on it, or preload for a feed. For example, preloadAd(banner, "")
     * with configured ids {a, b} loads a.
     */
    @Override
    public void preloadAd(AdType adType, String posId) {
        if (!sdkInited) {
            Logger.log(TAG, "SDK未初始化");
            return;
        }

        // An empty id falls back to the first configured id for the type; with a null or empty id
        // list the call is dropped.
        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(adType) != null) {
                if (ConfigManager.getInstance().getPosIds(adType).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(adType)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // The configured first id may itself be empty, so the id is checked again.
        if (TextUtils.isEmpty(posId)) {
            return;
        }

        switch (adType) {
            case banner:
                loadBanner(posId, false);
                break;
            case rewardVideo:
                loadRewardVideo(posId, false);
                break;
            case interstitialVideo:
                loadInterstitialVideo(posId, false);
                break;
            case interstitial:
                loadInterstitial(posId, false);
                break;
            case floatingIcon:
                loadFloatingIcon(posId, false);
                break;
            case feed:
                loadFeed(posId, false);
                break;
            case nativeExpress:
                loadNativeExpress(posId, false, 0, 0, 0);
                break;
        }
    }

    /**
     * Resolves the id like preloadAd, then posts the show to the main thread because it touches
     * views. Only banner, rewardVideo, interstitialVideo, interstitial and floatingIcon have cases
     * here. feed, splash and nativeExpress fall through the switch and do nothing; they have their
     * own show methods.
     */
    @Override
    public void showAd(final AdType adType, String posId) {
        if (!sdkInited) {
            Logger.log(TAG, "SDK未初始化");
            return;
        }

        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(adType) != null) {
                if (ConfigManager.getInstance().getPosIds(adType).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(adType)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final values, and posId was reassigned above.
        final String finalPosId = posId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (adType) {
                    case banner:
                        showBannerNow(finalPosId);
                        break;
                    case rewardVideo:
                        showRewardVideo(finalPosId);
                        break;
                    case interstitialVideo:
                        showInterstitialVideo(finalPosId);
                        break;
                    case interstitial:
                        showInterstitial(finalPosId);
                        break;
                    case floatingIcon:
                        showFloatingIconNow(finalPosId);
                        break;
                }
            }
        });

    }

    /**
     * Neither checks sdkInited nor posts to the handler. It resolves the id, then starts
     * SplashActivity from the current activity, passing title and isFullScreen through unchanged.
     * With no current activity nothing happens.
     */
    @Override
    public void showSplash(String posId, String title, String isFullScreen) {
        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.splash) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.splash).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(AdType.splash)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        if (EngineBridge.getCurrentActivity() != null) {
            EngineBridge.getCurrentActivity().startActivity(
                    SplashActivity.newIntent(EngineBridge.getCurrentActivity(), posId, title, isFullScreen));
        }
    }

    /**
     * The activity's android.R.id.content view, the parent of every ad container.
     */
    private FrameLayout rootLayout;
    /**
     * Bottom-aligned holder for the visible banner; removeAllViews before each add keeps at most
     * one banner view in it.
     */
    private FrameLayout bannerContainer;

    /**
     * Reuses the cached BannerAd for the id or creates and caches one; an id cached under another
     * wrapper type fails the cast. With show=true the listener puts the loaded view into
     * bannerContainer only while bannerShown is still true, so a removeBanner in between wins.
     * With show=false it calls detach.
     */
    private void loadBanner(final String posId, boolean show) {
        final BannerAd bannerAd;
        if (adCache.containsKey(posId)) {
            bannerAd = (BannerAd) getCachedAd(posId);
        } else {
            bannerAd = new BannerAd(posId);
            cacheAd(posId, bannerAd);
        }
        if (show) {
            bannerAd.setListener(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    if (bannerShown) {
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(bannerAd.getView());
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            bannerAd.detach();
        }
    }

    /**
     * True from showBannerNow until removeBanner; pending load listeners check it before adding a
     * view.
     */
    private boolean bannerShown = false;

    /**
     * Runs on the main thread via showAd. bannerShown is set first so that any listener installed
     * below will display the result. There are three cases: an uncached id is loaded with
     * show=true; a cached, loaded ad is swapped in at once; a cached but unloaded ad gets a
     * listener.
     */
    private void showBannerNow(final String posId) {
        bannerShown = true;
        if (!adCache.containsKey(posId)) {
            loadBanner(posId, true);
        } else {
            final BannerAd bannerAd = (BannerAd) getCachedAd(posId);
            if (bannerAd.isLoaded()) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAd.getView());
            } else {
                bannerAd.setListener(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (bannerShown) {
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(bannerAd.getView());
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * Hides the banner. bannerShown is cleared synchronously, so a pending
     * load callback will not re-add the view. Unknown ids do nothing.
     */
    @Override
    public void removeBanner(String adId) {
        bannerShown = false;
        if (TextUtils.isEmpty(adId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.banner) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.banner).length > 0) {
                    adId = ConfigManager.getInstance().getPosIds(AdType.banner)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        final String posId = adId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAd bannerAd = (BannerAd) getCachedAd(posId);
                if (bannerAd != null) {
                    // The container is emptied whether or not the view in it belongs to this id.
                    if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
                        bannerContainer.removeAllViews();
                    }
                    bannerAd.close();
                    bannerAd.detach();
                }
            }
        });
    }

    /**
     * Interstitial and interstitial video share the InterstitialAd wrapper, so a cached entry's
     * AdType is checked. An id first used as interstitial and later as interstitialVideo throws
     * IllegalArgumentException. With show=true the ad shows as soon as it loads, and no visibility
     * flag can cancel that; otherwise detach is called.
     */
    private void loadInterstitialVideo(final String posId, boolean show) {
        final InterstitialAd interstitialAd;
        if (adCache.containsKey(posId)) {
            if (((InterstitialAd) adCache.get(posId)).getAdType() != AdType.interstitialVideo) {
                throw new IllegalArgumentException("广告ID与类型不匹配");
            }
            interstitialAd = (InterstitialAd) adCache.get(posId);
        } else {
            interstitialAd = new InterstitialAd(posId, AdType.interstitialVideo);
            cacheAd(posId, interstitialAd);
        }
        if (show) {
            interstitialAd.setListener(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            interstitialAd.detach();
        }
    }

    /**
     * Requires a current activity and dismisses the loading dialog first. It then shows a loaded
     * cached ad, installs a listener for an unloaded one, or loads with show=true when nothing is
     * cached.
     */
    private void showInterstitialVideo(final String posId) {
        if (EngineBridge.getCurrentActivity() == null) {
            return;
        }
        LoadingDialog.getInstance().dismiss();
        if (!adCache.containsKey(posId)) {
            loadInterstitialVideo(posId, true);
        } else {
            final InterstitialAd interstitialAd = (InterstitialAd) getCachedAd(posId);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                interstitialAd.setListener(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        interstitialAd.show();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * Same flow as loadInterstitialVideo for AdType.interstitial, including the type check on a
     * cached wrapper.
     */
    private void loadInterstitial(final String posId, boolean show) {
        final InterstitialAd interstitialAd;
        if (adCache.containsKey(posId)) {
            if (((InterstitialAd) adCache.get(posId)).getAdType() !=
                    AdType.interstitial) {
                throw new IllegalArgumentException("广告ID与类型不匹配");
            }
            interstitialAd = (InterstitialAd) adCache.get(posId);
        } else {
            interstitialAd = new InterstitialAd(posId, AdType.interstitial);
            cacheAd(posId, interstitialAd);
        }
        if (show) {
            interstitialAd.setListener(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            interstitialAd.detach();
        }
    }

    /**
     * Unlike showInterstitialVideo, it neither requires a current activity nor dismisses the
     * loading dialog.
     */
    private void showInterstitial(final String posId) {
        if (!adCache.containsKey(posId)) {
            loadInterstitial(posId, true);
        } else {
            final InterstitialAd interstitialAd = (InterstitialAd) getCachedAd(posId);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                interstitialAd.setListener(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        interstitialAd.show();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * With show=true the load callback goes back through showRewardVideo, which now finds the ad
     * cached, dismisses the dialog and shows it or waits again. A failed load only dismisses the
     * dialog. Unlike the interstitial loaders, a cached entry's type is not checked.
     */
    private void loadRewardVideo(final String posId, boolean show) {
        final RewardVideoAd rewardVideoAd;
        if (adCache.containsKey(posId)) {
            rewardVideoAd = (RewardVideoAd) adCache.get(posId);
        } else {
            rewardVideoAd = new RewardVideoAd(posId);
            cacheAd(posId, rewardVideoAd);
        }
        if (show) {
            rewardVideoAd.setListener(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    showRewardVideo(posId);
                }

                @Override
                public void onFailed() {
                    LoadingDialog.getInstance().dismiss();
                }
            });
        } else {
            rewardVideoAd.detach();
        }
    }

    /**
     * The loading dialog appears only on a cold load, when nothing is cached yet. It is dismissed
     * when the ad is ready or its load fails.
     */
    private void showRewardVideo(final String posId) {
        // Without a current activity the request is dropped before any dialog appears.
        if (EngineBridge.getCurrentActivity() == null) {
            return;
        }
        // This dismiss runs on every entry, including the re-entry from loadRewardVideo's load
        // callback, which is how the dialog from a cold load gets closed.
        LoadingDialog.getInstance().dismiss();
        if (!adCache.containsKey(posId)) {
            LoadingDialog.getInstance().show();
            loadRewardVideo(posId, true);
        } else {
            final RewardVideoAd rewardVideoAd = (RewardVideoAd) getCachedAd(posId);
            if (rewardVideoAd.isLoaded()) {
                rewardVideoAd.show();
            } else {
                rewardVideoAd.setListener(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        rewardVideoAd.show();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * A plain preload has no feed type. It always reaches preload, never the show branch, so a null
     * feedType never hits the switch.
     */
    private void loadFeed(String posId, boolean show) {
        // The zero style, offsets and timing are unused on the preload path.
        loadFeedAd(posId, show, null, 0, 0, 0, 0, 0);
    }

    /**
     * With show=true the result goes into the overlay, provided feedShown still holds its type at
     * load time. A failed load notifies the engine per feed type. With show=false this only calls
     * preload.
     */
    private void loadFeedAd(final String posId, boolean show,
                            final FeedType feedType, final int feedStyle,
                            int verticalOffset, int horizontalOffset, int bannerAutoDismissTime, int popupPosition) {
        NativeAd nativeAd;
        if (adCache.containsKey(posId)) {
            nativeAd = (NativeAd) getCachedAd(posId);
        } else {
            nativeAd = new NativeAd(posId);
            cacheAd(posId, nativeAd);
        }
        if (show) {
            nativeAd.loadAd(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    if (feedShown.contains(feedType)) {
                        addViewToContainer(nativeAd.createView(feedType, feedStyle, bannerAutoDismissTime,
                                        new AdCloseListener() {
                                            @Override
                                            public void onClose() {
                                                // The player closed it, as on the cached path.
                                                dismissAdAsync(feedType, posId, true);
                                            }
                                        }),
                                feedType, feedStyle, verticalOffset, horizontalOffset, popupPosition);
                    }
                }

                @Override
                public void onFailed() {
                    // Feed types other than interstitial and banner match no case and report
                    // nothing to the engine.
                    switch (feedType) {
                        case interstitial:
                            EngineBridge.invokeAdCallback(CallbackNames.interstitialFeedShowFailed);
                            break;
                        case banner:
                            EngineBridge.invokeAdCallback(CallbackNames.bannerFeedShowFailed);
                            break;
                    }
                }
            });
        } else {
            // Without a show request the wrapper is only preloaded; no listener is attached.
            nativeAd.preload();
        }
    }

    /**
     * Touched only on the main thread: showFeedNow adds a type and dismissAdNow removes it.
     */
    private final Set<FeedType> feedShown = EnumSet.noneOf(FeedType.class);

    /**
     * Posts to the main thread. The try/catch covers only the post call, so exceptions thrown
     * later inside showFeedNow are not caught here.
     */
    @Override
    public void showFeed(String posId, final FeedType feedType, final int feedStyle,
                         final int verticalOffset, final int horizontalOffset, final int bannerAutoDismissTime,
                         final int popupPosition) {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showFeedNow(posId, feedType, feedStyle, verticalOffset, horizontalOffset, bannerAutoDismissTime, popupPosition);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves the id and marks the type as shown. It then loads through loadFeedAd when the id is
     * not cached, shows at once when the cached NativeAd is ready, or reloads it with a listener
     * that re-checks feedShown.
     */
    private void showFeedNow(String posId, final FeedType feedType, final int feedStyle,
                             int verticalOffset, final int horizontalOffset, final int bannerAutoDismissTime,
                             final int popupPosition) {
        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.feed) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.feed).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(AdType.feed)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        final String feedId = posId;
        // feedShown holds each feed type on show, so dismissing one blocks only its own pending load.
        feedShown.add(feedType);
        if (!adCache.containsKey(feedId)) {
            loadFeedAd(feedId, true, feedType, feedStyle, verticalOffset, horizontalOffset,
                    bannerAutoDismissTime, popupPosition);
        } else {
            final NativeAd nativeAd = (NativeAd) getCachedAd(feedId);
            // The immediate and deferred paths share one close listener. A close by the player
            // posts dismissAdAsync with closedByUser=true, which selects the user-close engine
            // callback.
            final AdCloseListener closeListener = new AdCloseListener() {
                @Override
                public void onClose() {
                    dismissAdAsync(feedType, feedId, true);
                }
            };
            if (nativeAd.isReady()) {
                addViewToContainer(nativeAd.createView(feedType, feedStyle, bannerAutoDismissTime,
                        closeListener),
                        feedType, feedStyle, verticalOffset, horizontalOffset, popupPosition);
            } else {
                nativeAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (feedShown.contains(feedType)) {
                            addViewToContainer(nativeAd.createView(feedType, feedStyle,
                                            bannerAutoDismissTime, closeListener),
                                    feedType, feedStyle, verticalOffset, horizontalOffset, popupPosition);
                        }
                    }

                    @Override
                    public void onFailed() {
                        switch (feedType) {
                            case interstitial:
                                EngineBridge.invokeAdCallback(CallbackNames.interstitialFeedShowFailed);
                                break;
                            case banner:
                                EngineBridge.invokeAdCallback(CallbackNames.bannerFeedShowFailed);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Added to rootLayout while any feed view shows. It holds interstitialLayout and/or
     * bannerLayout, and its own layout params carry the popup position and offsets.
     */
    private FrameLayout overlayLayout;
    /**
     * There is one child layout per feed type, so an interstitial feed and a banner feed can be on
     * screen together and be removed separately.
     */
    private FrameLayout interstitialLayout, extraLayout, bannerLayout;

    /**
     * Picks the child layout for the feed type, clears it and re-adds it to the overlay, sizes the
     * view and tells the engine the feed is showing. It then positions the whole overlay. A null
     * view, or a feed type with no layout, does nothing and sends no callback.
     */
    private void addViewToContainer(View view, FeedType feedType, int feedStyle,
                                    int verticalOffset, int horizontalOffset, int popupPosition) {
        if (view == null) {
            return;
        }
        FrameLayout layout = null;
        switch (feedType) {
            case interstitial:
                layout = interstitialLayout;
                break;
            case banner:
                layout = bannerLayout;
                break;
        }
        if (layout != null) {
            // Clearing the layout and detaching it from the overlay before re-adding avoids adding
            // a view that already has a parent, which Android rejects with IllegalStateException.
            layout.removeAllViews();
            overlayLayout.removeView(layout);

            FrameLayout.LayoutParams params;
            // Only a banner in portrait spans the full width; landscape banners and interstitials
            // wrap their content. This reads the current activity, so one must exist.
            if (EngineBridge
                    .getCurrentActivity()
                    .getResources()
                    .getConfiguration()
                    .orientation == Configuration.ORIENTATION_PORTRAIT && feedType == FeedType.banner) {
                params =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Among interstitials, only feedStyle 3 is widened to full width.
            if (feedType == FeedType.interstitial && feedStyle == 3) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // The engine's show callback fires here, before the view is attached to the layout.
            switch (feedType) {
                case interstitial:
                    params.gravity = Gravity.CENTER;
                    EngineBridge.invokeAdCallback(CallbackNames.interstitialFeedShow);
                    break;
                case banner:
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    EngineBridge.invokeAdCallback(CallbackNames.bannerFeedShow);
                    break;
            }
            layout.addView(view, params);
            overlayLayout.addView(layout);

            // Position is applied to the overlay as a whole. popupPosition 0 centers it and 1 pins
            // it to the top. For a banner any other value pins it to the bottom. For an
            // interstitial, 2 pins it to the bottom and any other value centers it. So
            // popupPosition 5 puts a banner at the bottom and an interstitial in the center.
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            if (feedType == FeedType.banner) {
                switch (popupPosition) {
                    case 0:
                        overlayParams.gravity = Gravity.CENTER;
                        break;
                    case 1:
                        overlayParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    default:
                        overlayParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                }
            } else {
                switch (popupPosition) {
                    case 0:
                        overlayParams.gravity = Gravity.CENTER;
                        break;
                    case 1:
                        overlayParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    case 2:
                        overlayParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    default:
                        overlayParams.gravity = Gravity.CENTER;
                        break;
                }
            }
            // The sign picks the side. Positive offsets become left or top margins, and negative
            // ones become right or bottom margins of the same magnitude; for example,
            // horizontalOffset -20 gives rightMargin 20. Zero leaves the margins at 0.
            if (horizontalOffset != 0) {
                if (horizontalOffset > 0) {
                    overlayParams.leftMargin = Math.abs(horizontalOffset);
                } else {
                    overlayParams.rightMargin = Math.abs(horizontalOffset);
                }
            }
            if (verticalOffset != 0) {
                if (verticalOffset > 0) {
                    overlayParams.topMargin = Math.abs(verticalOffset);
                } else {
                    overlayParams.bottomMargin = Math.abs(verticalOffset);
                }
            }
            // Both feed types share this one overlay, so the latest call's position and offsets
            // apply to every feed currently shown. The overlay is added to rootLayout only once.
            overlayLayout.setLayoutParams(overlayParams);
            if (overlayLayout.getParent() == null) {
                rootLayout.addView(overlayLayout);
            }
        }
    }

    /**
     * Hide requested by the engine; closedByUser=false selects the remove callbacks rather than
     * the user-close ones.
     */
    @Override
    public void dismissAd(FeedType feedType, String posId) {
        dismissAdAsync(feedType, posId, false);
    }

    /**
     * Also the target of the feed close listeners; posting keeps all view changes on the main
     * thread.
     */
    private void dismissAdAsync(final FeedType feedType, final String posId,
                                final boolean closedByUser) {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissAdNow(feedType, posId, closedByUser);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After resolving the id it clears feedShown for the type, removes that type's layout and
     * notifies the engine. It drops the overlay once it is empty, releases the cached NativeAd and
     * starts a fresh preload for the next show.
     */
    private void dismissAdNow(FeedType feedType, String posId, boolean closedByUser) {
        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.feed) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.feed).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(AdType.feed)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        // Cleared before any view work, so a load that completes after this point is discarded by
        // its listener.
        feedShown.remove(feedType);
        switch (feedType) {
            case interstitial:
                interstitialLayout.removeAllViews();
                overlayLayout.removeView(interstitialLayout);
                if (closedByUser) {
                    EngineBridge.invokeAdCallback(CallbackNames.userCloseInterstitialFeed);
                } else {
                    EngineBridge.invokeAdCallback(CallbackNames.interstitialFeedRemove);
                }
                break;
            case banner:
                bannerLayout.removeAllViews();
                overlayLayout.removeView(bannerLayout);
                if (closedByUser) {
                    EngineBridge.invokeAdCallback(CallbackNames.userCloseBannerFeed);
                } else {
                    EngineBridge.invokeAdCallback(CallbackNames.bannerFeedRemove);
                }
                break;
        }
        // The overlay's only children are the two feed layouts, so it leaves the root once both
        // are gone.
        if (overlayLayout.getChildCount() == 0) {
            rootLayout.removeView(overlayLayout);
        }

        // The wrapper stays in adCache after release; loadFeed(posId, false) then calls preload on
        // that same cached object.
        if (adCache.containsKey(posId)) {
            NativeAd nativeAd = (NativeAd) getCachedAd(posId);
            nativeAd.release();
        }
        loadFeed(posId, false);
    }

    /**
     * Same role as bannerShown for the floating icon. showFloatingIconNow sets it,
     * hideFloatingIcon clears it, and late load listeners check it before showing.
     */
    private boolean floatingShown;

    /**
     * Create-or-reuse as for banners. With show=true the icon displays on load only while
     * floatingShown is true; otherwise detach is called.
     */
    private void loadFloatingIcon(String posId, boolean show) {
        final FloatIconAd floatIcon;
        if (adCache.containsKey(posId)) {
            floatIcon = (FloatIconAd) getCachedAd(posId);
        } else {
            floatIcon = new FloatIconAd(posId);
            cacheAd(posId, floatIcon);
        }
        if (show) {
            floatIcon.setListener(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    if (floatingShown) {
                        floatIcon.show();
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            floatIcon.detach();
        }
    }

    private void showFloatingIconNow(final String posId) {
        floatingShown = true;
        if (!adCache.containsKey(posId)) {
            loadFloatingIcon(posId, true);
        } else {
            final FloatIconAd floatIcon = (FloatIconAd) getCachedAd(posId);
            if (floatIcon.isLoaded()) {
                floatIcon.show();
            } else {
                floatIcon.setListener(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (floatingShown) {
                            floatIcon.show();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * Hides the floating icon. The hide is posted to the main thread after
     * the id is resolved.
     */
    @Override
    public void removeFloatingIcon(String adId) {
        if (TextUtils.isEmpty(adId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.floatingIcon) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.floatingIcon).length > 0) {
                    adId = ConfigManager.getInstance().getPosIds(AdType.floatingIcon)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        final String posId = adId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideFloatingIcon(posId);
            }
        });
    }

    /**
     * Clears the flag even for uncached ids, then closes the cached icon. Unlike removeBanner, it
     * does not call detach.
     */
    private void hideFloatingIcon(String posId) {
        floatingShown = false;
        if (adCache.containsKey(posId)) {
            FloatIconAd floatIcon = (FloatIconAd) adCache.get(posId);
            floatIcon.close();
        }
    }

    /**
     * Holds the native express view; it is attached to rootLayout on first show and removed in
     * hideNativeExpress.
     */
    private FrameLayout nativeExpressContainer;

    /**
     * With show=true the listener adds the view only when expressAd.isShown() is false, so an ad
     * already reported as shown is not added again. A close from the ad calls hideNativeExpress.
     * With show=false it only calls detach.
     */
    private void loadNativeExpress(final String posId, boolean show, final int alignment,
                                   final int verticalOffset, final int horizontalOffset) {
        final NativeExpressAd expressAd;
        if (adCache.containsKey(posId)) {
            expressAd = (NativeExpressAd) adCache.get(posId);
        } else {
            expressAd = new NativeExpressAd(posId);
            cacheAd(posId, expressAd);
        }
        if (show) {
            final AdCloseListener closeListener = new AdCloseListener() {
                @Override
                public void onClose() {
                    hideNativeExpress(posId);
                }
            };
            expressAd.setListener(new AdLoadListener() {
                @Override
                public void onLoaded() {
                    if (!expressAd.isShown()) {
                        addNativeExpressView(expressAd.show(closeListener),
                                alignment, verticalOffset, horizontalOffset);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            expressAd.detach();
        }
    }

    /**
     * Posted to the main thread; alignment and offsets are applied in addNativeExpressView.
     */
    @Override
    public void showNativeExpress(final String posId, final int alignment,
                                  final int verticalOffset, final int horizontalOffset) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showNativeExpressNow(posId, alignment, verticalOffset, horizontalOffset);
            }
        });
    }

    private void showNativeExpressNow(String posId, final int alignment,
                                      final int verticalOffset,
                                      final int horizontalOffset) {
        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.nativeExpress) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.nativeExpress).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(AdType.nativeExpress)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        final String expressId = posId;
        if (TextUtils.isEmpty(expressId)) {
            return;
        }
        if (!adCache.containsKey(expressId)) {
            loadNativeExpress(expressId, true, alignment, verticalOffset, horizontalOffset);
        } else {
            final NativeExpressAd expressAd =
                    (NativeExpressAd) adCache.get(expressId);
            final AdCloseListener closeListener = new AdCloseListener() {
                @Override
                public void onClose() {
                    hideNativeExpress(expressId);
                }
            };
            // The loaded branch calls show directly, without the isShown check that the listener
            // branch performs.
            if (expressAd.isLoaded()) {
                addNativeExpressView(expressAd.show(closeListener), alignment, verticalOffset, horizontalOffset);
            } else {
                expressAd.setListener(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (!expressAd.isShown()) {
                            addNativeExpressView(expressAd.show(closeListener), alignment, verticalOffset, horizontalOffset);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }

    /**
     * Replaces the container's content, then positions the container itself. alignment 0 or any
     * unknown value centers it, 1 pins it to the top and 2 to the bottom, each centered
     * horizontally. Offsets map to margins by sign as in addViewToContainer; for example,
     * verticalOffset 30 gives topMargin 30.
     */
    private void addNativeExpressView(VivoNativeExpressView expressView, int alignment,
                                      int verticalOffset, int horizontalOffset) {
        nativeExpressContainer.removeAllViews();
        nativeExpressContainer.addView(expressView);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        switch (alignment) {
            case 0:
                params.gravity = Gravity.CENTER;
                break;
            case 1:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                params.gravity = Gravity.CENTER;
                break;
        }
        if (horizontalOffset != 0) {
            if (horizontalOffset > 0) {
                params.leftMargin = Math.abs(horizontalOffset);
            } else {
                params.rightMargin = Math.abs(horizontalOffset);
            }
        }
        if (verticalOffset != 0) {
            if (verticalOffset > 0) {
                params.topMargin = Math.abs(verticalOffset);
            } else {
                params.bottomMargin = Math.abs(verticalOffset);
            }
        }
        nativeExpressContainer.setLayoutParams(params);
        // Attached once; later calls only update its layout params.
        if (nativeExpressContainer.getParent() == null) {
            rootLayout.addView(nativeExpressContainer);
        }
    }

    /**
     * Also the close-listener target, so it runs for both engine and ad-initiated closes. On the
     * main thread it notifies the engine, destroys the cached ad and removes the container. It
     * then calls loadNativeExpress(id, false), which finds the same cached wrapper and calls
     * detach; the entry stays in adCache.
     */
    @Override
    public void hideNativeExpress(String posId) {
        if (TextUtils.isEmpty(posId)) {
            if (ConfigManager.getInstance().getPosIds(AdType.nativeExpress) != null) {
                if (ConfigManager.getInstance().getPosIds(AdType.nativeExpress).length > 0) {
                    posId = ConfigManager.getInstance().getPosIds(AdType.nativeExpress)[0];
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        final String finalPosId = posId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The removed callback fires before teardown, even when the id was never cached.
                EngineBridge.invokeAdCallback(CallbackNames.nativeExpressRemoved);
                if (adCache.containsKey(finalPosId)) {
                    ((NativeExpressAd) adCache.get(finalPosId)).destroy();
                }
                nativeExpressContainer.removeAllViews();
                rootLayout.removeView(nativeExpressContainer);
                loadNativeExpress(finalPosId, false, 0, 0, 0);
            }
        });

    }

    /**
     * One map for every ad type, keyed only by position id, so each id must be used with a single
     * ad type or the casts at lookup fail.
     */
    private HashMap<String, Object> adCache = new HashMap<>();

    private void cacheAd(String posId, Object ad) {
        adCache.put(posId, ad);
    }

    private Object getCachedAd(String adId) {
        return takeCachedAd(adId, false);
    }

    /**
     * Returns null for an empty or unknown id. With removeFromCache the entry is removed and
     * returned; otherwise it stays in place. getCachedAd passes false.
     */
    private Object takeCachedAd(String adId, boolean removeFromCache) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        if (adCache.containsKey(adId)) {
            if (removeFromCache) {
                return adCache.remove(adId);
            }
            return adCache.get(adId);
        }
        return null;
    }

    @Override
    public void destroy() {
    }

}
