/*
 * Application entry that, only in the app's main process, stores the context used for asset reads,
 * tracks activity lifecycle, and waits for privacy acceptance before starting the vivo union SDK
 * and the ad layer. On acceptance it reads the vivo app id from the supplierconfig.json asset,
 * initialises the union SDK only when an id was found, and then calls VivoSdk.init whether or not
 * an id was found.
 */
package com.mellador.vivo;

import android.text.TextUtils;

import com.vivo.mobilead.util.VOpenLog;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.mellador.common.BaseApplication;
import com.mellador.common.CommonSdk;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.vivo.core.ActivityLifecycleTracker;
import com.mellador.vivo.support.EngineBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoApplication extends BaseApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        VOpenLog.setEnableLog(true);
        String processName = EngineBridge.getProcessName(this);
        // The process name comes back empty if the lookup fails, so in that case none of this
        // setup runs; secondary processes of the app are skipped as well.
        if (processName.equals(getPackageName())) {
            // This must come before any readAssetText call, because asset reads go through this
            // stored context.
            EngineBridge.setAppContext(this);
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            CommonSdk.getInstance().registerCallback(new PrivacyCallback() {
                @Override
                public void onPrivacyAccept() {
                    String appId = "";
                    String assetText = EngineBridge.readAssetText("supplierconfig.json");
                    try {
                        JSONObject sdkConfig = new JSONObject(assetText);
                        appId = sdkConfig.getJSONObject("supplier").getJSONObject("vivo").getString("appid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if (!TextUtils.isEmpty(appId)) {
                        VivoConfigInfo configInfo = new VivoConfigInfo();
                        configInfo.setPassPrivacy(true);
                        VivoUnionSDK.initSdk(VivoApplication.this, appId, false, configInfo);
                    }
                    
                    VivoSdk.init();
                }
            });
        }
    }
}
