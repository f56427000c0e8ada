package com.vivo.sdkplugin.auth;

import com.vivo.sdkplugin.AuthenticationChain;
import com.vivo.unionsdk.session.AuthenticManager;

/**
 * Makes the chain the check in progress, which the dialogs report to.
 */
public class PrepareStep implements AuthStep {

    @Override
    public void execute(AuthenticationChain chain) {
        // Set before next, so a dialog opened by a later step can report to this chain.
        AuthenticManager.getInstance().setChain(chain);
        chain.next();
    }
}
