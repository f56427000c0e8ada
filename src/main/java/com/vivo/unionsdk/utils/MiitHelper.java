/*
 * Requests the OAID, VAID and AAID from the miitmdid identifier SDK and hands them to a
 * caller-supplied listener. A caller constructs it with an IdResultListener and calls
 * getDeviceIds; on API 29 and above this registers the instance with MdidSdkHelper.InitSdk, and
 * the SDK answers through OnSupport, which wraps the three values in an IdResult. Below API 29
 * nothing is requested and the listener is never called.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";

    private IdResultListener mListener;

    public MiitHelper(IdResultListener idResultListener) {
        mListener = idResultListener;
    }

    public interface IdResultListener {
        public void onResult(IdResult idResult);
    }

    /**
     * Below API 29 returns at once; otherwise it only logs.
     */
    public static void initMiitLibrary() {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        Logger.i(TAG, "initMiitLibrary: outward ");
    }

    public static boolean isOutward() {
        return true;
    }

    public void getDeviceIds(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        // Stays 0 when InitSdk throws; the code is only logged, never returned.
        int nres = 0;
        try {
            nres = initMdidSdk(context);
        } catch (Exception e) {
            Logger.e(TAG, "getDeviceIds Exception : " + e.toString());
        }
        Logger.i(TAG, "getDeviceIds nres: " + nres);
    }

    private int initMdidSdk(Context context) {
        // The SDK reports back through OnSupport on this instance.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * Forwards the IDs whether or not support is true; a null supplier ends the call without
     * notifying the listener.
     */
    @Override
    public void OnSupport(boolean support, IdSupplier oaidSupplier) {
        if (oaidSupplier == null) {
            return;
        }

        String oaid = oaidSupplier.getOAID();
        String vaid = oaidSupplier.getVAID();
        String aaid = oaidSupplier.getAAID();

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(support ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        Logger.i(TAG, builder.toString());
        if (mListener != null) {
            IdResult idResult = new IdResult();
            idResult.setAaid(aaid);
            idResult.setOaid(oaid);
            idResult.setVaid(vaid);
            mListener.onResult(idResult);
        }
    }


    /**
     * Holds the three identifiers; each getter turns an unset or null value into an empty string,
     * which is what DeviceIdUtil then stores.
     */
    public static class IdResult {
        private String oaid;

        private String vaid;

        private String aaid;

        public String getOaid() {
            if (oaid == null) {
                return "";
            }
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public String getVaid() {
            if (vaid == null) {
                return "";
            }
            return vaid;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public String getAaid() {
            if (aaid == null) {
                return "";
            }
            return aaid;
        }

        public void setAaid(String aaid) {
            this.aaid = aaid;
        }
    }
}
