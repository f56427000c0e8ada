package com.vivo.sdkplugin.callback;

import com.vivo.unionsdk.open.VivoPayInfo;

/**
 * Answer of the pre-order query.
 */
public interface PayInfoCallback {

    /**
     * info is null when there is no pre-order.
     */
    void onPayInfo(VivoPayInfo info);
}
