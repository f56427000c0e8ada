// Stand-in for the device-id service's listener interface (outside code).
package com.bun.miitmdid.interfaces;

/**
 * Receives the ids once the service has looked them up.
 */
public interface IIdentifierListener {

    void OnSupport(boolean support, IdSupplier supplier);
}
