package com.mellador.common.callback;

/**
 * Called once the player has accepted the privacy terms; nothing may initialise before that.
 */
public interface PrivacyCallback {

    /**
     * Runs on the main thread, from either a resume or the Agree click.
     */
    void onPrivacyAccept();
}
