package com.mellador.vivo.core.ad.adapter;

import com.mellador.vivo.support.CallbackNames;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * Native express (template) ad of one position id; it starts loading when created. The player's
 * close goes to the close listener given to show; AdManagerImpl reports the removal.
 */
public class NativeExpressAd extends ServiceAd {
    private AdCloseListener closeListener;

    public NativeExpressAd(String posId) {
        // Loads at construction, so show can hand out a view without waiting.
        super(posId, 0, CallbackNames.nativeExpressShowFailed);
        ad.load();
    }

    public boolean isShown() {
        return ad.isShowing();
    }

    public VivoNativeExpressView show(AdCloseListener closeListener) {
        // Replaces any earlier listener; only the latest show is told of a close.
        this.closeListener = closeListener;
        return ad.showAsView(activity());
    }

    public void destroy() {
        // Dropped before closing, so a destroyed ad no longer passes its close on.
        closeListener = null;
        ad.close();
    }

    @Override
    public void onShow() {
        send(CallbackNames.nativeExpressShow);
    }

    @Override
    public void onClick() {
        send(CallbackNames.nativeExpressClick);
    }

    @Override
    public void onClose() {
        // Before show or after destroy there is no listener, and a close is ignored.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
