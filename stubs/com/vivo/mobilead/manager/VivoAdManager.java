// Stand-in for the ad service's manager: init succeeds with a non-empty media id and fails with a
// VivoAdError otherwise, answers on the main looper, and remembers whether the service is initialised.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static VivoAdManager instance;
    private boolean initialised;

    public static synchronized VivoAdManager getInstance() {
        if (instance == null) {
            instance = new VivoAdManager();
        }
        return instance;
    }

    public void init(Application application, final String mediaId, final VInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialised = !TextUtils.isEmpty(mediaId);
                if (!initialised) {
                    callback.failed(new VivoAdError(402, "mediaId is empty"));
                } else {
                    callback.suceess();
                }
            }
        });
    }

    public boolean isInitialised() {
        return initialised;
    }

    public void repairNavigationBar(boolean repair) {
        // The stand-in draws no navigation bar, so there is nothing to repair.
    }
}
