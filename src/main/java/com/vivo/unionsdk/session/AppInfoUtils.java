package com.vivo.unionsdk.session;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.sdkplugin.request.OrderQueryRequest;
import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.network.HttpRequest;
import com.vivo.unionsdk.network.NetworkCallback;
import com.vivo.unionsdk.network.NetworkError;
import com.vivo.unionsdk.network.NetworkResponse;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.Logger;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * App facts and the pre-order query (单例).
 */
public class AppInfoUtils {

    private static final AppInfoUtils INSTANCE = new AppInfoUtils();

    public static AppInfoUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Queries the pre-order of the paid game; the callback gets it on the main thread, or null
     * when there is none or no answer.
     */
    public void queryPayGameOrderInfo(OrderQueryRequest request, final PayInfoCallback callback, String packageName) {
        // Bound to the main looper, so callbacks are posted there whatever thread
        // queryPayGameOrderInfo runs on.
        final Handler main = new Handler(Looper.getMainLooper());
        HttpRequest.post(ParamCodec.URL_ORDER_QUERY, request.toParams(packageName), new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse data) {
                // getData is null when the reply had no "order", so the callback gets null then
                // too.
                answer((VivoPayInfo) data.getData());
            }

            @Override
            public void onError(NetworkError error) {
                // Every error is reported as having no pre-order.
                answer(null);
            }

            private void answer(final VivoPayInfo info) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayInfo(info);
                    }
                });
            }
        }, new ResponseParser() {
            /**
             * Reads the "order" object; a reply without one has no pre-order.
             */
            @Override
            protected NetworkResponse parseResponse(JSONObject json) {
                NetworkResponse response = new NetworkResponse();
                // Null when "order" is missing or not an object.
                JSONObject order = json.optJSONObject("order");
                if (order != null) {
                    VivoPayInfo info = new VivoPayInfo();
                    // optString gives "" for a missing key, so no field is null and every key
                    // appears in toMapParams.
                    info.setAppId(order.optString("appId"));
                    info.setCpOrderNo(order.optString("cpOrderNumber"));
                    info.setOrderAmount(order.optString("orderAmount"));
                    info.setProductName(order.optString("productName"));
                    info.setProductDesc(order.optString("productDesc"));
                    info.setTransNo(order.optString("transNo"));
                    response.setData(info);
                }
                return response;
            }
        });
    }

    /**
     * The fingerprint of the app's signing certificate: SHA-256 of its first signature in
     * upper-case hex. "" before SDK init or when the app has no signature.
     */
    @SuppressWarnings("deprecation")
    public String getFingerCode() {
        // Null before SdkEnvironment.init; the catch below then returns "".
        Context context = SdkEnvironment.getContext();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder code = new StringBuilder();
            // An empty or null signatures array throws here and ends in the catch, so the result
            // is "".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
                // Two upper-case hex digits per byte, e.g. -1 gives "FF"; 32 digest bytes give 64
                // characters.
                code.append(String.format("%02X", b));
            }
            return code.toString();
        } catch (Exception e) {
            Logger.e("AppInfoUtils", "getFingerCode: " + e);
            return "";
        }
    }

    /**
     * Whether the self test may run: only in a debuggable build of the app, and not before
     * SdkEnvironment.init.
     */
    public boolean isEnabled() {
        Context context = SdkEnvironment.getContext();
        // A null context counts as not debuggable, so the self test stays off.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The start-up report has already sent the value; it is only logged here.
     */
    public void reportValue(int value) {
        // Logged only; nothing is sent from here.
        Logger.i("AppInfoUtils", "startup report value " + value);
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // versionCode is deprecated; a real version 0 cannot be told apart from a missing
            // package.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
