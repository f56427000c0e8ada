// Stand-in for the device-id service's entry point: answers at once with ids derived from the
// device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Derives the ids from the device's Android id, so they are stable per device: the OAID and VAID
 * from the device (two seeds), the AAID per app package. A device without an Android id is not
 * supported and gets empty ids.
 */
public class MdidSdkHelper {

    /**
     * Answers the listener at once; returns 0 when the ids are supported, 1 otherwise.
     */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        final String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String packageName = context.getPackageName();
        final boolean support = !TextUtils.isEmpty(device);
        if (listener != null) {
            listener.OnSupport(support, new IdSupplier() {
                @Override
                public String getOAID() {
                    return id("oaid:" + device);
                }

                @Override
                public String getVAID() {
                    return id("vaid:" + device);
                }

                @Override
                public String getAAID() {
                    return id("aaid:" + device + ":" + packageName);
                }

                private String id(String seed) {
                    return support ? UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString() : "";
                }
            });
        }
        return support ? 0 : 1;
    }
}
