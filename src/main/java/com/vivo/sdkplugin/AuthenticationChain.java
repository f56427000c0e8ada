/*
 * Runs account authentication as an ordered list of steps. create builds a chain holding the
 * request data and appends the prepare, verify and finish steps. Each call to next runs the step
 * at the current index and advances the index; a step must call next again to continue. Once every
 * step has called next, the callback's verifyOk fires. The getters let steps read the activity,
 * ids, package name and extra value.
 */
package com.vivo.sdkplugin;

import android.app.Activity;

import com.vivo.sdkplugin.auth.AuthStep;
import com.vivo.sdkplugin.auth.FinishStep;
import com.vivo.sdkplugin.auth.PrepareStep;
import com.vivo.sdkplugin.auth.VerifyStep;
import com.vivo.unionsdk.open.AuthenticCallback;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationChain implements AuthStep.Chain {

    /**
     * The order of this list is the execution order, and it is fixed in create.
     */
    private List steps = new ArrayList();

    /** 步骤 */
    private int stepIndex = 0;

    private AuthenticCallback callback;

    private Activity activity;

    private String appId;

    private String pkgName;

    private String userId;

    private String extra;

    private AuthenticationChain(AuthenticCallback callback, Activity activity, String appId, String pkgName, String userId, String extra) {
        this.callback = callback;
        this.activity = activity;
        this.appId = appId;
        this.pkgName = pkgName;
        this.userId = userId;
        this.extra = extra;
    }

    @Override
    public void next() {
        // The index equals the size only after every step has run and called next, so verifyOk
        // fires exactly once per completed pass.
        if (this.stepIndex == this.steps.size()) {
            this.callback.verifyOk();
        } else {
            // 执行下一个步骤
            ((AuthStep) this.steps.get(this.stepIndex++)).execute(this);
        }
    }

    /**
     * Nothing runs until next is called for the first time; the constructor is private, so chains
     * are built only here.
     */
    public static AuthenticationChain create(AuthenticCallback callback, Activity activity, String appId, String pkgName, String userId, String extra) {
        AuthenticationChain chain = new AuthenticationChain(callback, activity, appId, pkgName, userId, extra);
        chain.steps.add(new PrepareStep());
        chain.steps.add(new VerifyStep());
        chain.steps.add(new FinishStep());
        return chain;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public String getAppId() {
        return this.appId;
    }

    public AuthenticCallback getCallback() {
        return this.callback;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public String getExtra() {
        return extra;
    }
}
