package com.mellador.vivo.core.ad.adapter;

import com.mellador.vivo.support.CallbackNames;

/**
 * Reward video ad of one position id; it starts loading when created, shows over the current
 * activity, reports the completed video after its play time and loads the next one once closed.
 */
public class RewardVideoAd extends ServiceAd {
    /**
     * Thirty seconds of play before onPlayEnd sends the completion; the other adapters pass 0.
     */
    static final long PLAY_MILLIS = 30000;

    public RewardVideoAd(String posId) {
        super(posId, PLAY_MILLIS, CallbackNames.rewardVideoFailed);
        ad.load();
    }

    @Override
    public void onShow() {
        send(CallbackNames.rewardVideoShow);
    }

    @Override
    public void onPlayEnd() {
        send(CallbackNames.rewardVideoComplete);
    }

    @Override
    public void onClose() {
        send(CallbackNames.rewardVideoClose);
        // Loads the next video right after close.
        ad.load();
    }
}
