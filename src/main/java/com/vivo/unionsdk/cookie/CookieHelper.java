/*
 * Links the WebView cookie store with the account layer. It reads the vivo token and open id
 * cookies of a trusted page and writes back signed device and app cookies. It also reads account
 * fields out of a URL's cookies and stores the app key and secret that a page hands over.
 * syncLoginCookies and reportLoginEvent both pass DomainChecker first, then buildCookieParams,
 * whose last step signs the gathered values with WaveCookieSigner. They then call setCookies,
 * which writes one cookie per map entry. The class keeps no fields; all state lives in
 * CookieManager and PluginAccountManager.
 */
package com.vivo.unionsdk.cookie;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.PluginAccountInfo;
import com.vivo.sdkplugin.account.PluginAccountManager;
import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.channel.ChannelConfig;
import com.vivo.unionsdk.pay.PayAccount;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.DeviceIdUtil;
import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MapUtils;
import com.vivo.unionsdk.utils.MiitHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取并上传cookie信息
 */
public class CookieHelper {

    /**
     * 同步cookie信息
     */
    public static boolean syncLoginCookies(Context context, String domain) {
        // Only https URLs whose host ends in vivo.com.cn or vivo.com get past this check, so no
        // cookie is read or written for other hosts.
        if (context == null || !DomainChecker.isTrustedDomain(domain)) {
            return false;
        }
        // getCookie returns the Cookie header for the URL, in the form "a=1; b=2"; when nothing is
        // stored it is null or empty and the method returns false.
        String cookie = CookieManager.getInstance().getCookie(domain);
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }

        // Cookie pairs are split at the first "=", so a value may itself contain "=".
        String[] cookies = cookie.split(";");
        String vivoToken = "";
        String openId = "";
        for (String item : cookies) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            String[] pair = item.split("=", 2);
            // An entry without any "=" is skipped instead of failing the whole sync.
            if (pair.length != 2) {
                continue;
            }

            // Names are trimmed because every entry after the first keeps the space that follows
            // ";"; values are not trimmed. A repeated name keeps the last value seen.
            if (TextUtils.equals(pair[0].trim(), "vivo_account_cookie_iqoo_vivotoken")) {
                vivoToken = pair[1];

            } else if (TextUtils.equals(pair[0].trim(), "vivo_account_cookie_iqoo_openid")) {
                openId = pair[1];
            }
        }

        String updateDomain = domain;
        if (domain.contains(".vivo.com.cn")) {
            updateDomain = ".vivo.com.cn";
        }

        // True is returned once the cookies are written, even when neither account cookie was
        // found and both values stayed empty.
        HashMap<String, String> cookieParams = buildCookieParams(context, vivoToken, openId);
        setCookies(updateDomain, cookieParams);
        return true;
    }

    /**
     * Every value except vvc_s goes through ParamCodec.encode. The signature is computed before
     * vvc_s is put, so it covers every other entry but not itself. Entries added later, as in
     * reportLoginEvent, fall outside it.
     */
    private static HashMap<String, String> buildCookieParams(
            Context context, String vivoToken, String openId) {
        HashMap<String, String> cookiesParams = new HashMap<String, String>();
        addDeviceIds(cookiesParams, context);
        cookiesParams.put("vvc_u", ParamCodec.encode(DeviceIdUtil.getSecondId()));
        cookiesParams.put("vvc_model", ParamCodec.encode(DeviceIdUtil.getModel()));
        cookiesParams.put("vvc_openid", ParamCodec.encode(openId));
        cookiesParams.put("vvc_r", ParamCodec.encode(vivoToken));
        // elapsedRealtime counts milliseconds since boot, deep sleep included, so this is not a
        // wall-clock time.
        cookiesParams.put("vvc_elapsedtime", ParamCodec.encode(String.valueOf(SystemClock.elapsedRealtime())));
        cookiesParams.put("vvc_s", WaveCookieSigner.signCookies(context, cookiesParams));
        return cookiesParams;
    }

    /**
     * 上传cookie信息,上报前也会先同步cookie信息
     */
    public static void reportLoginEvent(Context context, String domain) {
        if (context == null || !DomainChecker.isTrustedDomain(domain)) {
            return;
        }
        //同步cookie信息
        HashMap<String, String> cookiesParams = new HashMap<String, String>();
        // On success the sync has already written the signed cookies to its own target, and this
        // map holds only the fields added below. On failure the signed map is built here with null
        // token and open id and written to .vivo.com.cn together with those fields.
        if (!syncLoginCookies(context, domain)) {

            //没有cookie信息则上传参数
            cookiesParams = buildCookieParams(context, null, null);
        }
        //同步完成，上传
        cookiesParams.put("vvc_av", String.valueOf(Build.VERSION.SDK_INT));
        cookiesParams.put("vvc_an", Build.VERSION.RELEASE);
        cookiesParams.put("vvc_pn", context.getPackageName());

        //url中带有packageName时，以其为准
        if (!TextUtils.isEmpty(domain) && domain.contains("packageName")) {
            // The contains test is only a quick filter; the parsed parameters must also hold the
            // key, otherwise vvc_pn keeps the calling app's package name.
            Map<String, String> urlParams = MapUtils.parseUrlParams(domain);
            if (urlParams != null && urlParams.containsKey("packageName")) {
                cookiesParams.put("vvc_pn", urlParams.get("packageName"));
            }
        }

        cookiesParams.put("vvc_origin", "0");
        cookiesParams.put("vvc_sdkversion", AppUtils.getSdkVersion(context));
        cookiesParams.put("vvc_channel_info", ChannelConfig.getInstance().getChannelInfo());
        cookiesParams.put("vvc_is_vivo", AppUtils.isVivo() ? "1" : "0");
        cookiesParams.put("vvc_sdk_support", "1");

        // These entries always go to .vivo.com.cn, whatever target syncLoginCookies chose.
        setCookies(".vivo.com.cn", cookiesParams);
    }

    /**
     * On Android 10 (Q) and later the three ids are always present, as empty strings when no
     * result comes back; below Q the keys are absent. The IMEI entry is added only once the stored
     * login flag is true.
     */
    private static void addDeviceIds(HashMap<String, String> cookiesParams, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MiitHelper.IdResult idResult = DeviceIdUtil.getDeviceIdsInfo(context);
            if (idResult != null) {
                cookiesParams.put("vvc_aaid", ParamCodec.encode(idResult.getAaid()));
                cookiesParams.put("vvc_oaid", ParamCodec.encode(idResult.getOaid()));
                cookiesParams.put("vvc_vaid", ParamCodec.encode(idResult.getVaid()));
            } else {
                cookiesParams.put("vvc_aaid", "");
                cookiesParams.put("vvc_oaid", "");
                cookiesParams.put("vvc_vaid", "");
            }
        }

        if (context != null) {
            boolean hadLogin = PreferenceManager
                    .getDefaultSharedPreferences(context).getBoolean("com.vivo.unionsdk.IS_LOGIN",false);
            if (hadLogin) {
                cookiesParams.put("vvc_imei", ParamCodec.encode(DeviceIdUtil.getImei(context)));
            }
        }
    }

    /**
     * 设置cookie
     */
    private static void setCookies(String domain, Map<String, String> cookiesParams) {
        // A null domain or an empty map writes nothing and leaves setAcceptCookie untouched.
        if (domain == null || cookiesParams == null || cookiesParams.size() <= 0) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Set<Map.Entry<String, String>> set = cookiesParams.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each entry becomes its own cookie with path / and no expiry, so it is a session
            // cookie, and it replaces any cookie of that name on the same domain and path.
            // Example: vvc_pn with com.example.app gives "vvc_pn=com.example.app;path=/;".
            String cookieString = key + "=" + value + ";path=/;";
            cookieManager.setCookie(domain, cookieString);
        }
    }

    /**
     * 清除cookie
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void clearCookies() {
        // Removes every cookie held for the app's WebViews, not only those written by this class.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            // flush (API 21+) persists the removal so that it survives a process restart.
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Returns an empty map rather than null when the URL has no cookies, so the getters below just
     * read null for absent names. Names are trimmed, values kept as stored, and a repeated name
     * keeps its last value.
     */
    private static Map<String, String> parseCookies(String url) {

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        Map<String, String> cookieMaps = new HashMap<String, String>();
        if (TextUtils.isEmpty(cookie)) {
            return cookieMaps;
        }
        String[] cookies = cookie.split(";");
        for (String str : cookies) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }

            String[] pairs = str.split("=", 2);
            if (pairs.length != 2) {
                continue;
            }

            cookieMaps.put(pairs[0].trim(), pairs[1]);
        }
        return cookieMaps;
    }




    /**
     * 支付方获取支付账号
     */
    public static PayAccount getAccountInfo(String url) {
        // A cookie that is absent leaves the matching PayAccount field null.
        Map<String, String> cookieMaps = parseCookies(url);
        String openId = cookieMaps.get("vivo_account_cookie_iqoo_openid");
        String subOpenId = cookieMaps.get("vvf_subopenid");
        String vivoToken = cookieMaps.get("vivo_account_cookie_iqoo_vivotoken");
        return new PayAccount(openId, subOpenId, vivoToken);
    }

    /**
     * 接口账号信息
     */
    public static PluginAccountInfo getPluginUserInfo(String url) {
        // Reads the same open id, sub open id and token names as getAccountInfo, plus the open
        // token and phone; each absent cookie passes null to its setter.
        Map<String, String> cookieMaps = parseCookies(url);
        String vivoToken = cookieMaps.get("vivo_account_cookie_iqoo_vivotoken");
        String openToken = cookieMaps.get("vvf_opentoken");
        String phone = cookieMaps.get("vvf_phone");
        String subOpenId = cookieMaps.get("vvf_subopenid");
        String openId = cookieMaps.get("vivo_account_cookie_iqoo_openid");
        Logger.d("CookieHelpers", "openid:" + subOpenId + "  phone:" + phone);
        PluginAccountInfo pluginAccountInfo = new PluginAccountInfo();
        pluginAccountInfo.setPhone(phone);
        pluginAccountInfo.setSubOpenId(subOpenId);
        pluginAccountInfo.setOpenToken(openToken);
        pluginAccountInfo.setVivoToken(vivoToken);
        pluginAccountInfo.setOpenId(openId);
        return pluginAccountInfo;
    }


    /**
     * 保存账号密钥参数: the page hands {"appKey":..,"appSecret":..}; they are kept on the account of
     * this app's package (created when there is none), which PayReporter reports with.
     */
    public static void addSecretParam(Activity activity, String data) {
        if (activity == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // Malformed JSON throws here, before any account is looked up or created, so the
            // stored account stays as it was.
            JSONObject json = new JSONObject(data);
            String packageName = activity.getPackageName();
            PluginAccountManager manager = PluginAccountManager.getInstance();
            PluginAccountInfo accountInfo = manager.getAccountInfo(packageName);
            if (accountInfo == null) {
                accountInfo = new PluginAccountInfo();
                manager.setAccountInfo(packageName, accountInfo);
            }
            // optString with a null fallback means a field missing from the JSON clears the stored
            // key or secret rather than keeping the earlier value.
            accountInfo.setAppKey(json.optString("appKey", null));
            accountInfo.setAppSecret(json.optString("appSecret", null));
        } catch (JSONException e) {
            Logger.e("CookieHelpers", "addSecretParam: " + e);
        }
    }

    /**
     * Returns the raw header string, or null when nothing is stored, with no parsing and no domain
     * check.
     */
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
