package com.mellador.vivo.core.ad.adapter;

import android.app.Activity;

import com.mellador.vivo.core.ad.AdManagerImpl;
import com.mellador.vivo.support.EngineBridge;
import com.mellador.vivo.support.Logger;
import com.vivo.mobilead.placeholder.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * What the adapters share: one ad of the service for a position id, which answers the one load
 * listener waiting for it and tells the engine when a wanted ad fails to load.
 */
abstract class ServiceAd extends PlaceholderAd.Events {
    final PlaceholderAd ad;
    /** Sent when a wanted ad fails to load or show; null when AdManagerImpl reports it itself. */
    final String failedEvent;
    /**
     * Holds at most one listener; a new one replaces it and the old one is never answered.
     */
    private AdLoadListener waiting;

    ServiceAd(String posId, long playMillis, String failedEvent) {
        this.ad = new PlaceholderAd(posId, playMillis, this);
        this.failedEvent = failedEvent;
    }

    /**
     * A loaded ad answers at once; otherwise the listener waits for the load, started if needed.
     * A listener is answered once and replaces any still waiting.
     */
    public void setListener(AdLoadListener listener) {
        waiting = listener;
        if (ad.isLoaded()) {
            // Answered synchronously, before setListener returns.
            onReady();
        } else {
            // A load may already be running; the answer comes through onReady or onFailed.
            ad.load();
        }
    }

    /** Nothing waits any more; the ad loads ahead for the next show. */
    public void detach() {
        waiting = null;
        ad.load();
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    /** Shows the loaded ad over the current activity; the engine hears of a failure. */
    public void show() {
        if (!ad.showAsDialog(activity())) {
            // send drops the event when failedEvent is null.
            send(failedEvent);
        }
    }

    /**
     * Takes a showing ad away; the ad stays cached and loads the next one. One that is not
     * showing stays as it is.
     */
    public void close() {
        // The guard limits close events to ads that were showing.
        if (ad.isShowing()) {
            ad.close();
            // Called by hand, so subclasses report and reload just as when the player closes the
            // ad.
            onClose();
        }
    }

    static Activity activity() {
        return EngineBridge.getCurrentActivity();
    }

    static void send(String event) {
        if (event != null) {
            EngineBridge.invokeAdCallback(event);
        }
    }

    @Override
    public void onReady() {
        AdLoadListener listener = waiting;
        // Cleared before the call, so a listener that sets a new one inside onLoaded keeps it.
        waiting = null;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onFailed(VivoAdError error) {
        Logger.log(AdManagerImpl.TAG, "load failed: " + error);
        AdLoadListener listener = waiting;
        waiting = null;
        // The failure is sent only when a listener waits; a preload failure goes only to the log.
        if (listener != null) {
            send(failedEvent);
            listener.onFailed();
        }
    }
}
