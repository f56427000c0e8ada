/*
 * Sends statistics and pay reports through ReportSender and HttpRequest. All the report overloads
 * end in ReportSender.report, carrying a version code, package name, app key, optional token and
 * sign flag. reportWithDeviceInfo fills these from the running app and from the account entry that
 * CookieHelper.addSecretParam stores. reportPayInfo posts an order report, and its callbacks
 * record the outcome as event 9043 through trackEventWithParams.
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.PluginAccountInfo;
import com.vivo.sdkplugin.account.PluginAccountManager;
import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.channel.ChannelConfig;
import com.vivo.unionsdk.network.HttpRequest;
import com.vivo.unionsdk.network.NetworkCallback;
import com.vivo.unionsdk.network.NetworkError;
import com.vivo.unionsdk.network.NetworkResponse;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.session.AppInfoUtils;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.DeviceIdUtil;
import com.vivo.unionsdk.utils.SystemProperties;

import java.util.HashMap;

import org.json.JSONObject;

public class PayReporter {

    /**
     * Only forwards the context to ReportSender.init.
     */
    public static void init(Context context) {
        ReportSender.init(context);
    }

    public static void trackEvent(Context context, String key) {
    }

    /**
     * An empty key or a null context sends nothing. Positional params become custom1, custom2 and
     * so on. Example: key "9043" with "3.1" and "1" gives key=9043, custom1=3.1, custom2=1.
     */
    public static void trackEventWithParams(Context context, String key, String... params) {
        if (TextUtils.isEmpty(key) || context == null) {
            return;
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("key", key);

        for (int i = 1; i <= params.length; i++) {
            paramMap.put("custom" + i, params[i - 1]);
        }

        reportWithDeviceInfo(paramMap, context);
    }

    /**
     * The stored app secret, not a session token, fills the token argument, and signing is always
     * requested. With no account entry for the package, key and secret both go as null.
     */
    public static void reportWithDeviceInfo(HashMap<String, String> map, Context context) {
        String packageName = context.getPackageName();
        String appKey = null;
        String appSecret = null;
        PluginAccountInfo pluginAccountInfo = PluginAccountManager.getInstance().getAccountInfo(packageName);
        if (pluginAccountInfo != null) {
            appKey = pluginAccountInfo.getAppKey();
            appSecret = pluginAccountInfo.getAppSecret();
        }
        int versionCode = AppInfoUtils.getVersionCode(context, packageName);
        reportWithSessionFull(map, context, versionCode, packageName, appKey, appSecret, true);
    }

    public static void reportWithSession(HashMap<String, String> map, Context context, int versionCode,
                                         String packageName, String appKey) {
        reportWithSessionFlag(map, context, versionCode, packageName, appKey, true);
    }

    public static void reportWithSessionToken(HashMap<String, String> map, Context context, int versionCode,
                                              String packageName, String appKey, String token) {
        reportWithSessionFull(map, context, versionCode, packageName, appKey, token, true);
    }

    /**
     * Passes a null token; reportWithSessionFull is the variant that carries one.
     */
    public static void reportWithSessionFlag(HashMap<String, String> map, Context context, int versionCode,
                                             String packageName, String appKey, boolean needSign) {
        ReportSender.report(map, context, versionCode, packageName, appKey, null, needSign);
    }

    public static void reportWithSessionFull(HashMap<String, String> map, Context context, int versionCode,
                                             String packageName, String appKey, String token, boolean needSign) {
        ReportSender.report(map, context, versionCode, packageName, appKey, token, needSign);
    }


    public static void reportPayInfo(final Context context, VivoPayInfo payInfo) {

        HashMap<String, String> params = new HashMap<String, String>();
        ReportSender.report(params, context);
        params.put("model", DeviceIdUtil.getModel());
        params.put("version", "1.0.0");
        params.put("u", DeviceIdUtil.getSecondId());
        params.put("appid", payInfo.getAppId());
        if (!TextUtils.isEmpty(payInfo.getTransNo())) {
            params.put("orderNumber", payInfo.getTransNo());
        }
        if (!TextUtils.isEmpty(payInfo.getCpOrderNo())) {
            params.put("cpOrderNumber", payInfo.getCpOrderNo());
        }
        params.put("channelInfo", ChannelConfig.getInstance().getChannelInfo());
        params.put("sdkversion", "4.7.2.0");

        HttpRequest.post(ParamCodec.reportUrl, params, new NetworkCallback() {

            @Override
            public void onSuccess(NetworkResponse response) {
                // code starts at -1 so a null response counts as failure. Only respCode 200 is
                // success, and the reason then carries the channel info instead of a message.
                int code = -1;
                if (response != null) {
                    code = response.getCode();
                }
                if (response != null && code == 200) {
                    reportPayResult(context, true,
                            ChannelConfig.getInstance().getChannelInfo());
                } else {
                    // On failure the respMsg text, when the parser found one, becomes the reason;
                    // a null response gives an empty reason.
                    String errorReason = response == null ? "" : ((String) (response.getData()));
                    reportPayResult(context, false, errorReason);
                }
            }

            @Override
            public void onError(NetworkError error) {
                // A transport error reports failure with the error's message as reason.
                reportPayResult(context, false, error.getMessage());
            }
        }, new ResponseParser() {
            @Override
            protected NetworkResponse parseResponse(JSONObject response) throws Exception {
                // Only respMsg and respCode are read; a body without respCode leaves the code at
                // the NetworkResponse default.
                if (response == null) {
                    return null;
                }

                NetworkResponse res = new NetworkResponse();
                if (response.has("respMsg")) {
                    res.setData(response.getString("respMsg"));
                }
                if (response.has("respCode")) {
                    res.setCode(response.getInt("respCode"));
                }
                return res;
            }
        });
    }


    /**
     * Event 9043 carries custom1 version name, custom2 "1" or "0", custom3 reason, custom4 ROM
     * version and custom5 model. Exceptions while collecting them are swallowed so they never
     * reach the network callback.
     */
    private static void reportPayResult(Context context, boolean success, String reason) {
        try {
            trackEventWithParams(context, "9043",
                    AppUtils.getVersionName(context, context.getPackageName()),
                    success ? "1" : "0",
                    reason,
                    SystemProperties.getRomVersion(context),
                    SystemProperties.getModel());
        } catch (Exception e) {
            // 统计出错时忽略
        }
    }
}
