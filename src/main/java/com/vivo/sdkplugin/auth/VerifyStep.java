package com.vivo.sdkplugin.auth;

import com.vivo.sdkplugin.AuthenticationChain;

public class VerifyStep implements AuthStep {

    @Override
    public void execute(AuthenticationChain chain) {
        // PHASE2: the check itself; until then the chain stops here and never reports verifyOk.
    }
}
