/*
 * Runs the self-test only when AppInfoUtils reports it enabled: it logs, then executes a fresh
 * SelfTestTask with the given context on each call; otherwise it does nothing.
 */
package com.vivo.unionsdk.selftest;

import android.content.Context;

import com.vivo.unionsdk.session.AppInfoUtils;
import com.vivo.unionsdk.utils.Logger;

/**
 * <pre>
 *     desc   : self测试入口
 * </pre>
 */
public class SelfTestManager {

    /**
     * 开始测试
     */
    public static void start(Context context) {
        if (AppInfoUtils.getInstance().isEnabled()) {
            Logger.d("SelfTestManager", "SelfTestTask start");
            new SelfTestTask(context).execute((Void) null);
        }
    }
}
