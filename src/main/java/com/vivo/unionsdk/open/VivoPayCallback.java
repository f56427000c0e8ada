package com.vivo.unionsdk.open;

/**
 * Receives the payment result; resultCode 0 means paid, -1 means no result arrived.
 */
public interface VivoPayCallback {

    /**
     * A non-zero resultCode is also a failure code in AuthenticManager.
     */
    void onVivoPayResult(int resultCode, OrderResultInfo info);
}
