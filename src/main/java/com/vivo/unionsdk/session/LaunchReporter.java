/*
 * Holds startup-report state in a singleton and sends one startup event through PayReporter.
 * setPrivacyState and setReportValue set the privacy flag, report type and value, and
 * reportStartup picks its payload from SdkInitializer's H5 mode.
 */
package com.vivo.unionsdk.session;

import android.content.Context;

import com.vivo.unionsdk.report.PayReporter;

import java.util.HashMap;

/**
 * 启动统计（单例）
 */
public class LaunchReporter {
    public static LaunchReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final LaunchReporter INSTANCE = new LaunchReporter();
    }

    // 应用支持隐私权限，默认支持
    private boolean passPrivacy = true;
    // 启动上报值
    private int reportValue = 1;
    // 上报类型
    private int reportType = 1;

    public boolean getPassPrivacy() {
        return passPrivacy;
    }

    /**
     * 设置隐私政策状态
     */
    public void setPrivacyState(boolean state, int type) {
        // A type of -1 keeps the previous reportType, which starts at 1.
        passPrivacy = state;
        if (type != -1) {
            reportType = type;
        }
    }

    /**
     * 上报启动事件
     */
    public void reportStartup(Context context) {
        // Setting passPrivacy here means later setReportValue calls are ignored until
        // setPrivacyState sets it false again.
        passPrivacy = true;
        Context applicationContext = context.getApplicationContext();
        if (SdkInitializer.getInstance().getH5Mode()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
            params.put("key", "108");
            params.put("value", "--");
            // The H5 branch always reports type 1 with the application context and ignores
            // reportType and reportValue.
            PayReporter.reportWithSession(params, applicationContext, 1, applicationContext.getPackageName(), null);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", "142");
            params.put("value", String.valueOf(reportValue));
            PayReporter.reportWithSession(params, context, reportType, context.getPackageName(), null);
            AppInfoUtils.getInstance().reportValue(reportValue);
        }
    }

    /**
     * 设置自定义上报值
     */
    public void setReportValue(int value) {
        // The value is stored only while passPrivacy is false, for example after
        // setPrivacyState(false, type).
        if (passPrivacy) {
            return;
        }
        reportValue = value;
    }
}
