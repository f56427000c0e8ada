// Stand-in for the device-id service's id supplier (outside code).
package com.bun.miitmdid.interfaces;

/**
 * The advertising ids of this device.
 */
public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
