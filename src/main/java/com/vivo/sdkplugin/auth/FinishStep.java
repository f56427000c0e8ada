package com.vivo.sdkplugin.auth;

import com.vivo.sdkplugin.AuthenticationChain;

public class FinishStep implements AuthStep {

    @Override
    public void execute(AuthenticationChain chain) {
        // PHASE2
        chain.next();
    }
}
