package com.vivo.unionsdk.policy;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.selftest.SelfTestManager;
import com.vivo.unionsdk.session.LaunchReporter;

/**
 * Policy of the H5 mode: reports go through PayReporter, payment through the cashier page.
 */
public class H5SdkPolicy implements SdkPolicy {

    /**
     * Sets up reporting, then sends the start-up report (LaunchReporter picks its form by mode).
     * reportStartup marks privacy as passed, so it runs only when the game says the player has
     * accepted. Last, the self test runs where it is enabled.
     */
    @Override
    public void init(Context context, String appId, boolean enableLog, VivoConfigInfo configInfo) {
        PayReporter.init(context);
        // configInfo is dereferenced here, so initSdk must be given a non-null one.
        if (configInfo.isPassPrivacy()) {
            LaunchReporter.getInstance().reportStartup(context);
        }
        // Runs whether or not privacy was passed; SelfTestManager decides if it is enabled.
        SelfTestManager.start(context);
    }

    @Override
    public void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        PayManager.getInstance().pay(activity, payInfo, callback);
    }
}
