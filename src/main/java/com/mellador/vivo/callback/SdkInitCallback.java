package com.mellador.vivo.callback;

/**
 * Result of the ad service init: (true, "") on success, (false, error message) on failure.
 */
public interface SdkInitCallback {

    /**
     * Branch on success; the message is empty on success, so it carries no signal.
     */
    void onSdkInit(boolean success, String message);
}
