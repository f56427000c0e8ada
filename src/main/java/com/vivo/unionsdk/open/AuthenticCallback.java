package com.vivo.unionsdk.open;

/**
 * Told when the paid-game check has passed; failures go through AuthenticManager instead.
 */
public interface AuthenticCallback {

    /**
     * Not called when the check fails; the chain just stops.
     */
    void verifyOk();
}
