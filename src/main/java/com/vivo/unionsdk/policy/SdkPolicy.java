package com.vivo.unionsdk.policy;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;

/**
 * What differs between the H5 and the native mode; SdkInitializer picks one.
 */
public interface SdkPolicy {

    /**
     * H5SdkPolicy dereferences configInfo, so callers pass a non-null one.
     */
    void init(Context context, String appId, boolean enableLog, VivoConfigInfo configInfo);

    /**
     * Each mode decides how the order reaches the player.
     */
    void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback);
}
