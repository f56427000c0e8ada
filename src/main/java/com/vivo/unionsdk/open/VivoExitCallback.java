package com.vivo.unionsdk.open;

/**
 * Answer of the exit dialog.
 */
public interface VivoExitCallback {

    void onExitConfirm();

    /**
     * Also called when the back key cancels the dialog.
     */
    void onExitCancel();
}
