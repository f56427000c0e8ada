package com.vivo.unionsdk.session;

import com.vivo.sdkplugin.AuthenticationChain;
import com.vivo.unionsdk.utils.Logger;

/**
 * Outcome of the paid-game check (单例). Failure codes: 101/102 update dialog, 105 no pre-order,
 * 106 buy dialog, 107 unknown dialog type, or a non-zero pay result.
 */
public class AuthenticManager {

    private static final AuthenticManager INSTANCE = new AuthenticManager();

    /**
     * Only one check is tracked; a new setChain replaces the previous one.
     */
    private AuthenticationChain chain;

    public static AuthenticManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the chain the check in progress; null when none is.
     */
    public void setChain(AuthenticationChain chain) {
        this.chain = chain;
    }

    /**
     * Logs the code and ends the check in progress: its chain stops without verifyOk.
     */
    public void notifyFailure(int code) {
        Logger.w("AuthenticManager", "notifyFailure " + code);
        // With the chain dropped, a later notifySuccess does nothing.
        chain = null;
    }

    /**
     * The game was bought: the check in progress goes on past its verify step.
     */
    public void notifySuccess() {
        Logger.i("AuthenticManager", "notifySuccess");
        // With no check in progress, success is ignored.
        if (chain != null) {
            chain.next();
        }
    }

    /**
     * The chain of the check in progress.
     */
    public AuthenticationChain getGameInfo() {
        return chain;
    }
}
