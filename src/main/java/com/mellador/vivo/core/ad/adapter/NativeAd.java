package com.mellador.vivo.core.ad.adapter;

import android.view.View;

import com.mellador.vivo.core.ad.FeedType;
import com.mellador.vivo.support.CallbackNames;

/**
 * Native ad of one position id, shown as the interstitial or banner feed. It loads on loadAd or
 * preload; AdManagerImpl places the view and reports show, failure and removal itself.
 */
public class NativeAd extends ServiceAd {
    private FeedType feedType;
    private AdCloseListener closeListener;

    public NativeAd(String posId) {
        // A null failure event makes send drop failures, so only AdManagerImpl reports them.
        super(posId, 0, null);
    }

    public void loadAd(AdLoadListener listener) {
        // Loads only when nothing is cached; the listener is answered once.
        setListener(listener);
    }

    public void preload() {
        // Drops any waiting listener, so a late load answers nobody.
        detach();
    }

    public boolean isReady() {
        return isLoaded();
    }

    /**
     * The loaded ad as a view, or null when none is loaded. The player's close goes to closeListener.
     */
    public View createView(FeedType feedType, int feedStyle, int bannerAutoDismissTime,
                           AdCloseListener closeListener) {
        // Kept for onClick, which reports clicks only for the interstitial feed.
        this.feedType = feedType;
        this.closeListener = closeListener;
        return ad.showAsView(activity());
    }

    public void release() {
        // Dropped first, so no close event after release reaches the old listener.
        closeListener = null;
        ad.close();
    }

    @Override
    public void onClick() {
        if (feedType == FeedType.interstitial) {
            send(CallbackNames.interstitialFeedClick);
        }
    }

    @Override
    public void onClose() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
