/*
 * A process-wide singleton that runs one payment at a time. pay or payWithChannel first resets the
 * previous payment's state, then stores the callback and order and builds a cashier page URL from
 * order fields, account values and flags. It opens that URL through SessionManager. onPayResult
 * only records the page's result; onPayFinished passes it to the callback, or a result with code
 * -1 if none arrived, and then resets. resume reopens the stored URL and raises pendingCount, so
 * that many finish events are absorbed before the callback fires.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cookie.CookieHelper;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.session.SessionManager;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MapUtils;

import java.util.Map;

public class PayManager {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * produce a single instance.
     */
    private static PayManager instance;

    private VivoPayCallback callback;
    /**
     * Null until onPayResult stores a result; reset clears it, and onPayFinished builds a code -1
     * result when it is still null.
     */
    private OrderResultInfo resultInfo;
    /**
     * Non-null only while a payment is active; resume, onPayResult and onPayFinished all return
     * early while it is null.
     */
    private VivoPayInfo payInfo;

    // 支付页链接，重新拉起支付页时使用
    private String payUrl;
    private boolean paying;
    /**
     * Filled by setAccount and kept across reset, so it is reused by later payments; only release
     * clears it.
     */
    private PayAccount accountInfo;

    // 作为 hasAccessLose 参数传给支付页
    private boolean accessLose;

    // 用来记录唤醒支付次数
    private int pendingCount;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Unlike the reset that starts each payment, this also drops the account, so later payments
     * carry no openid, extuid or token until setAccount runs again.
     */
    public void release() {
        reset();
        accountInfo = null;
    }

    public void setAccount(String url) {
        accountInfo = CookieHelper.getAccountInfo(url);
    }

    /**
     * The reset at the start discards any unfinished earlier payment before this call's callback
     * and order replace the stored ones.
     */
    public void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        reset();
        this.callback = callback;
        this.payInfo = payInfo;
        PayReporter.reportPayInfo(activity, payInfo);
        Map paramsMap = payInfo.toMapParams();
        // "0" selects the cashier flow, while payWithChannel sends "1" together with a payChannel
        // value.
        paramsMap.put("isDirectPay", "0");
        paramsMap.put("orderAmount", payInfo.getOrderAmount());
        paramsMap.put("productDesc", payInfo.getProductDesc());
        paramsMap.put("signMethod", "MD5");
        // pushBySdk is "1" when the order's transaction number is null or empty, and "0"
        // otherwise.
        if (TextUtils.isEmpty(payInfo.getTransNo())) {
            paramsMap.put("pushBySdk", "1");
        } else {
            paramsMap.put("pushBySdk", "0");
        }
        fillAccountParams(paramsMap);
        paramsMap.put("sdkVersion", AppUtils.getSdkVersion(activity));
        paramsMap.put("apkVersion", "apk_default");
        // Reads the flag as it stands at this call; reset does not clear it, so it stays in effect
        // until setAccessLose changes it.
        paramsMap.put("hasAccessLose", accessLose ? "1" : "0");
        Map extraMap = payInfo.getExtraMap();
        // A "subPkgName" extra is sent as packageName and replaces any packageName that
        // toMapParams set; payWithChannel skips this step.
        if (extraMap != null && extraMap.containsKey("subPkgName")) {
            paramsMap.put("packageName", extraMap.get("subPkgName"));
        }
        // The URL is kept so that resume can reopen the same page with the same parameters.
        payUrl = MapUtils.appendParams("https://pay.vivo.com.cn/vcoin/wap/cashier#", paramsMap);
        paying = true;
        SessionManager.getInstance().startSession(activity, payUrl, 1);
        reportPayStart(activity.getApplicationContext());
    }

    /**
     * Does nothing when no account has been set; otherwise adds the three account values under
     * openid, extuid and token.
     */
    private void fillAccountParams(Map paramsMap) {
        if (paramsMap == null || accountInfo == null) {
            return;
        }
        paramsMap.put("openid", accountInfo.getOpenId());
        paramsMap.put("extuid", accountInfo.getExtUid());
        paramsMap.put("token", accountInfo.getToken());
    }

    /**
     * Same steps as pay, except it sends isDirectPay "1" and the channel number as a decimal
     * string.
     */
    public void payWithChannel(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payChannel) {
        reset();
        this.callback = callback;
        this.payInfo = payInfo;
        PayReporter.reportPayInfo(activity, payInfo);
        Map paramsMap = payInfo.toMapParams();
        paramsMap.put("isDirectPay", "1");
        paramsMap.put("payChannel", String.valueOf(payChannel));
        paramsMap.put("orderAmount", payInfo.getOrderAmount());
        paramsMap.put("productDesc", payInfo.getProductDesc());
        paramsMap.put("signMethod", "MD5");
        if (TextUtils.isEmpty(payInfo.getTransNo())) {
            paramsMap.put("pushBySdk", "1");
        } else {
            paramsMap.put("pushBySdk", "0");
        }
        fillAccountParams(paramsMap);
        paramsMap.put("sdkVersion", AppUtils.getSdkVersion(activity));
        paramsMap.put("apkVersion", "apk_default");
        paramsMap.put("hasAccessLose", accessLose ? "1" : "0");
        payUrl = MapUtils.appendParams("https://pay.vivo.com.cn/vcoin/wap/cashier#", paramsMap);
        paying = true;
        SessionManager.getInstance().startSession(activity, payUrl, 1);
        reportPayStart(activity.getApplicationContext());
    }

    /**
     * Each reopening adds one to pendingCount. For example, after two resumes the first two finish
     * events take the count from 2 to 1 to 0, and only the third one delivers the result.
     */
    public void resume(Activity activity) {
        if (TextUtils.isEmpty(payUrl) || payInfo == null) {
            return;
        }
        pendingCount++;
        SessionManager.getInstance().startSession(activity, payUrl, 1);
    }

    /**
     * Only stores the result, and a later call overwrites an earlier one; the price comes from the
     * stored order, not from the page.
     */
    public void onPayResult(int result, String cpOrderNo, String transNo) {
        if (payInfo == null || callback == null) {
            return;
        }
        Logger.i("PayManager", "onPayResult, result=" + result + ", cpt=" + cpOrderNo + ", t=" + transNo);
        resultInfo = new OrderResultInfo.Builder().transNo(transNo).cpOrderNumber(cpOrderNo)
            .productPrice(payInfo.getOrderAmount())
            .resultCode(result).build();
    }

    public boolean isPaying() {
        return paying;
    }

    /**
     * Ignored when no payment is active, such as a second finish event after the result was given.
     */
    public void onPayFinished(Context context) {
        if (payInfo == null || callback == null) {
            return;
        }
        // 支付页被重新拉起过，先抵消这一次结束，不回调结果
        if (pendingCount > 0) {
            pendingCount--;
            return;
        }

        // With no reported result, the order's own transNo and cpOrderNo are used with code -1.
        if (resultInfo == null) {
            resultInfo = new OrderResultInfo.Builder().transNo(payInfo.getTransNo())
                .cpOrderNumber(payInfo.getCpOrderNo())
                .productPrice(payInfo.getOrderAmount())
                .resultCode(-1).build();
        }
        callback.onVivoPayResult(resultInfo.getResultCode(), resultInfo);
        // Reports the order's transNo rather than the one in resultInfo, which can differ when
        // onPayResult supplied it.
        reportPayResult(context, resultInfo.getResultCode(), payInfo.getTransNo());
        Logger.i("PayManager", "onPayFinished, result=" + resultInfo.getResultCode() + ", t=" + resultInfo.getTransNo());
        // Clears the payment so a repeated finish event returns at the null checks here and in
        // onPayResult and cannot reuse this result.
        reset();
    }

    /**
     * Leaves callback, accountInfo and accessLose untouched; clearing payInfo is what disables
     * later result and finish events.
     */
    private void reset() {
        paying = false;
        resultInfo = null;
        payUrl = null;
        payInfo = null;
        pendingCount = 0;
    }

    private void reportPayStart(Context context) {
        PayReporter.trackEventWithParams(context, "198", "1");
    }

    private void reportPayResult(Context context, int resultCode, String transNo) {
        PayReporter.trackEventWithParams(context, "199", "1", String.valueOf(resultCode), transNo);
    }

    /**
     * Takes effect from the next pay or payWithChannel, because the flag is read only while the
     * URL is built.
     */
    public void setAccessLose(boolean accessLose) {
        this.accessLose = accessLose;
    }
}
