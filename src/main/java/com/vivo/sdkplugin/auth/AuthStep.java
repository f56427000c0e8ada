package com.vivo.sdkplugin.auth;

import com.vivo.sdkplugin.AuthenticationChain;

/**
 * One step of the paid-game check; it calls chain.next() to pass control on.
 */
public interface AuthStep {

    /**
     * A step that never calls next stops the chain there.
     */
    void execute(AuthenticationChain chain);

    interface Chain {
        void next();
    }
}
