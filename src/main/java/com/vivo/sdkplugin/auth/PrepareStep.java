package com.vivo.sdkplugin.auth;

import com.vivo.sdkplugin.AuthenticationChain;

public class PrepareStep implements AuthStep {

    @Override
    public void execute(AuthenticationChain chain) {
        // PHASE2
        chain.next();
    }
}
