package com.vivo.unionsdk.session;

import com.vivo.sdkplugin.AuthenticationChain;

/**
 * Outcome of the paid-game check (单例). Failure codes: 101/102 update dialog, 105 no pre-order,
 * 106 buy dialog, 107 unknown dialog type, or a non-zero pay result.
 */
public class AuthenticManager {

    private static final AuthenticManager INSTANCE = new AuthenticManager();

    public static AuthenticManager getInstance() {
        return INSTANCE;
    }

    public void notifyFailure(int code) {
        // PHASE2
    }

    public void notifySuccess() {
        // PHASE2
    }

    /**
     * The chain of the check in progress.
     */
    public AuthenticationChain getGameInfo() {
        // PHASE2
        return null;
    }
}
