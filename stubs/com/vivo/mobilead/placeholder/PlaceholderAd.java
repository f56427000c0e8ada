// Stand-in for the ad service's ads. An ad of one position id loads on the main looper, failing when
// the service is not initialised or the id is empty, and shows as a plain placeholder: one solid
// shape with the word "AD" and a "Close" button, either as a view the app places or in a full-screen
// dialog. An ad with a play time (a video, a splash) reports its end that long after it shows.
package com.vivo.mobilead.placeholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

public class PlaceholderAd {
    /** How long a load takes on the main looper's clock. */
    public static final long LOAD_MILLIS = 300;

    /** What the ad tells its app. */
    public abstract static class Events {
        public abstract void onReady();

        public abstract void onFailed(VivoAdError error);

        public void onShow() {
        }

        public void onClick() {
        }

        /** The player closed the ad. */
        public void onClose() {
        }

        public void onPlayEnd() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final long playMillis;
    private final Events events;
    private boolean loading;
    private boolean loaded;
    private View shown;
    private Dialog dialog;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            events.onPlayEnd();
        }
    };

    /** playMillis 0 means the ad stays until it is closed. */
    public PlaceholderAd(String posId, long playMillis, Events events) {
        this.posId = posId;
        this.playMillis = playMillis;
        this.events = events;
    }

    /** Loads the next ad unless one is loading or loaded already. */
    public void load() {
        if (loading || loaded) {
            return;
        }
        loading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!VivoAdManager.getInstance().isInitialised()) {
                    events.onFailed(new VivoAdError(1, "ad service not initialised"));
                } else if (TextUtils.isEmpty(posId)) {
                    events.onFailed(new VivoAdError(2, "position id is empty"));
                } else {
                    loaded = true;
                    events.onReady();
                }
            }
        }, LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isShowing() {
        return shown != null;
    }

    /** Shows the loaded ad as a view for the caller to place; null when nothing is loaded. */
    public VivoNativeExpressView showAsView(Context context) {
        if (!loaded || context == null) {
            return null;
        }
        VivoNativeExpressView view = build(context);
        started();
        return view;
    }

    /** Shows the loaded ad in a full-screen dialog over the activity; false when it cannot. */
    public boolean showAsDialog(Activity activity) {
        if (!loaded || activity == null) {
            return false;
        }
        View view = build(activity);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        started();
        return true;
    }

    /** Takes the showing placeholder away without telling the app, as the app itself asks. */
    public void close() {
        handler.removeCallbacks(end);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        dialog = null;
        shown = null;
    }

    /** One ad shows one placeholder at a time: a new one replaces the last. */
    private VivoNativeExpressView build(Context context) {
        close();
        loaded = false;
        VivoNativeExpressView view = new VivoNativeExpressView(context);
        TextView shape = new TextView(context);
        shape.setText("AD");
        shape.setGravity(Gravity.CENTER);
        shape.setBackgroundColor(0xFF3C78B4);
        shape.setTextColor(0xFFFFFFFF);
        shape.setMinimumWidth(320);
        shape.setMinimumHeight(120);
        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onClick();
            }
        });
        view.addView(shape, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                events.onClose();
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        shown = view;
        return view;
    }

    private void started() {
        events.onShow();
        if (playMillis > 0) {
            handler.postDelayed(end, playMillis);
        }
    }
}
