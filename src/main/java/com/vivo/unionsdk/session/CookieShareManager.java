/*
 * Stores a per-account cookie string through CookieEncryptUtil and later replays it into the
 * WebView CookieManager. updateShareCookie encrypts the cookie under the account's openId and
 * records that openId as the last account. syncShareCookie picks an openId from the plugin
 * account, falling back to that last account, then decrypts its cookie, splits it into name=value
 * pairs, sets each one and signals the callback. Every method reads the static appContext, which
 * getInstance sets, so getInstance must run first.
 */
package com.vivo.unionsdk.session;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.PluginAccountInfo;
import com.vivo.unionsdk.cookie.CookieHelper;
import com.vivo.unionsdk.utils.CookieEncryptUtil;
import com.vivo.unionsdk.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @description cookie共享存取管理（单例）
 */
public class CookieShareManager {

    private static final String TAG = "CookieShareManager";

    /**
     * Overwritten with the application context on every getInstance call; null until the first
     * call.
     */
    private static Context appContext;

    public static CookieShareManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final CookieShareManager INSTANCE = new CookieShareManager();
    }

    private CookieShareManager() {}

    /**
     * 解析cookie字符串
     */
    private static Map parseCookies(String s) {
        // Keys are trimmed but values are kept as they are; a repeated name keeps its last value.
        Map cookieMap = new HashMap<String, String>();
        if (TextUtils.isEmpty(s)) {
            return cookieMap;
        }
        String[] strs = s.split(";");
        for (String cookie : strs) {
            if (TextUtils.isEmpty(cookie)) {
                continue;
            }
            // Split at the first '=' only, so values may contain '='; a piece with no '=' is
            // dropped. Example: "a=1; b=x=y; c" gives {a=1, b=x=y}.
            String[] vals = cookie.split("=", 2);
            if (vals.length == 2) {
                cookieMap.put(vals[0].trim(), vals[1]);
            }
        }
        return cookieMap;
    }

    /**
     * 更新cookie
     */
    public boolean updateShareCookie(PluginAccountInfo userInfo, String cookie) {
        String mainOpenId = userInfo == null ? null : userInfo.getOpenId();
        if (TextUtils.isEmpty(mainOpenId) || TextUtils.isEmpty(cookie)) {
            return false;
        }
        boolean encryptSuccess = false;
        try {
            // saveLastAccount below still runs when this returns false, but is skipped if this
            // throws; the return value reflects only this write.
            encryptSuccess = CookieEncryptUtil.encryptToFile(appContext, mainOpenId, cookie);
            // 存储当前登录账号
            CookieEncryptUtil.saveLastAccount(appContext, mainOpenId);
        } catch (Exception e) {
            encryptSuccess = false;
            Logger.d(TAG, "updateShareCookie failed error = " + e.toString());
        }
        return encryptSuccess;
    }

    /**
     * 同步cookie
     */
    public void syncShareCookie(final CookieSyncCallback syncCallback) {
        if (syncCallback == null) {
            return;
        }
        // 插件账号openId为空时，读取上一次登录的账号
        String mainOpenId = null;
        PluginAccountInfo pluginAccountInfo = CookieHelper.getPluginUserInfo(".account.example");
        // The last-account fallback applies only when plugin info exists with an empty openId;
        // with no plugin info the openId stays null and the method ends early.
        if (pluginAccountInfo != null) {
            mainOpenId = pluginAccountInfo.getOpenId();
            if (TextUtils.isEmpty(mainOpenId)) {
                mainOpenId = CookieEncryptUtil.readLastAccount(appContext);
                Logger.d(TAG, "syncShareCookie other mainOpenId = " + mainOpenId);
                // 将上一次登录的账号同步到SessionManager
                SessionManager.getInstance().setOpenId(mainOpenId);
            }
        }
        if (TextUtils.isEmpty(mainOpenId)) {
            Logger.d(TAG, "syncShareCookie mainOpenId is empty !");
            // The callback also fires on this early exit, and otherwise in finally, so each
            // non-null callback gets one onFinished per call.
            syncCallback.onFinished();
            return;
        }
        try {
            String decryptRes = CookieEncryptUtil.decryptFromFile(appContext, mainOpenId);
            if (!TextUtils.isEmpty(decryptRes)) {
                // Cookies are enabled before being set; an empty decrypt result sets nothing but
                // still reaches the finally block.
                CookieManager.getInstance().setAcceptCookie(true);
                Map pluginCookieMap = parseCookies(decryptRes);
                for (Iterator<Map.Entry<String, String>> it = pluginCookieMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> item = it.next();
                    CookieManager.getInstance().setCookie(".account.example", item.getKey() + "=" + item.getValue());
                }
                // flush writes the cookies to storage and exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "set cookie error = " + e.toString());
        } finally {
            syncCallback.onFinished();
        }
    }

    /**
     * 获取当前存储cookie的账号
     */
    public String getMainOpenId() {
        // Returns the openId last saved by updateShareCookie, which may differ from the current
        // plugin account.
        return CookieEncryptUtil.readLastAccount(appContext);
    }
}
