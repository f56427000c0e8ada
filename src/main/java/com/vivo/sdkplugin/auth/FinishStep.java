package com.vivo.sdkplugin.auth;

import com.vivo.sdkplugin.AuthenticationChain;
import com.vivo.unionsdk.session.AuthenticManager;

/**
 * Ends the check in progress, so later outcomes of its dialogs change nothing.
 */
public class FinishStep implements AuthStep {

    @Override
    public void execute(AuthenticationChain chain) {
        // Cleared before next, so outcomes that arrive during later steps find no chain.
        AuthenticManager.getInstance().setChain(null);
        chain.next();
    }
}
