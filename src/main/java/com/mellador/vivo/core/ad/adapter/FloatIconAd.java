package com.mellador.vivo.core.ad.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.vivo.support.CallbackNames;

/**
 * Floating icon ad of one position id; it starts loading when created and shows in the top right
 * corner of the current activity's content.
 */
public class FloatIconAd extends ServiceAd {

    public FloatIconAd(String posId) {
        super(posId, 0, CallbackNames.floatIconShowFailed);
        ad.load();
    }

    @Override
    public void show() {
        Activity activity = activity();
        View view = ad.showAsView(activity);
        // With no loaded ad there is no view; the engine is told and nothing is added.
        if (view == null) {
            send(failedEvent);
            return;
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void onShow() {
        send(CallbackNames.floatIconShow);
    }

    @Override
    public void onClose() {
        send(CallbackNames.floatIconRemoved);
        // Reloaded after removal, so the next show has an ad.
        ad.load();
    }
}
