/*
 * Runs SDK start-up in the configured process and decides between H5 and native modes. initSdk
 * checks thread and config, records privacy state in LaunchReporter, and in any other process just
 * sets processMismatch and stops. Otherwise it initializes the helper modules in a fixed order,
 * computes h5Mode in applyConfig and finally builds and initializes the matching SdkPolicy. The
 * singleton also offers time-window throttles to callers.
 */
package com.vivo.unionsdk.session;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.PreferenceStore;
import com.vivo.unionsdk.SdkEnvironment;
import com.vivo.unionsdk.Wave;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.core.CoreManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.policy.ApkSdkPolicy;
import com.vivo.unionsdk.policy.H5SdkPolicy;
import com.vivo.unionsdk.policy.SdkPolicy;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.DeviceIdSource;
import com.vivo.unionsdk.utils.DeviceIdUtil;
import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MiitHelper;

/**
 * SDK初始化（单例）
 */
public class SdkInitializer {
    private static SdkInitializer instance;

    /**
     * Created lazily from h5Mode and then cached, so it must first be requested after applyConfig
     * has set h5Mode.
     */
    private SdkPolicy policy;

    private boolean h5Mode;

    private boolean processMismatch;

    /**
     * Timestamps of the last call each throttle let through; 0 until the first one.
     */
    private long lastActionTime2s = 0L;
    private long lastActionTime1s = 0L;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    private SdkInitializer() {

    }

    /**
     * 是否过度1秒调用
     */
    public boolean isRapidCall1s() {
        long currentTime = System.currentTimeMillis();
        // The stamp moves only when a call passes, so the window counts from the last passing
        // call: last=10000, now=10500 gives true; now=11200 gives false and stores 11200. A clock
        // earlier than the stamp also passes and resets it.
        if (currentTime > lastActionTime1s && currentTime - lastActionTime1s < 1000) {
            return true;
        }
        lastActionTime1s = currentTime;
        return false;
    }

    /**
     * 是否过度2秒调用
     */
    public boolean isRapidCall2s() {
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastActionTime2s && currentTime - lastActionTime2s < 2000) {
            return true;
        }
        lastActionTime2s = currentTime;
        return false;
    }

    /**
     * 获取是否H5模式
     */
    public boolean getH5Mode() {
        return h5Mode;
    }

    public SdkPolicy getPolicy() {
        if (policy == null) {
            // Calling this before initSdk reaches applyConfig fixes ApkSdkPolicy, because h5Mode
            // is still false then.
            policy = h5Mode ? new H5SdkPolicy() : new ApkSdkPolicy();
        }
        return policy;
    }

    /**
     * 初始化SDK（需在主线程调用）
     *
     * @param appId       应用ID
     */
    public void initSdk(Context context, String appId, boolean enableLog, VivoConfigInfo configInfo) {
        if (Looper.myLooper() != context.getMainLooper()) {
            throw new IllegalArgumentException("initSdk must in main thread!");
        }
        if (configInfo == null) {
            throw new IllegalArgumentException("VivoConfigInfo must be not null");
        }

        // Uses the raw app type, so -1 leaves LaunchReporter's reportType unchanged; the -1 to 1
        // change happens below.
        LaunchReporter.getInstance().setPrivacyState(configInfo.isPassPrivacy(), configInfo.getAppType());

        // 未指定进程名时使用包名
        String initProcessName = configInfo.getProcessName();
        if (TextUtils.isEmpty(initProcessName)) {
            initProcessName = context.getPackageName();
        }

        // 应用类型为-1时改为1
        if (configInfo.getAppType() == -1) {
            configInfo.setAppType(1);
        }

        // 仅在指定进程中初始化
        String currentProcessName = AppUtils.getCurrentProcessName(context);
        // Other processes get only the privacy state and the app-type change; callers can check
        // getProcessMismatch.
        if (!initProcessName.equals(currentProcessName)) {
            Logger.i("SwitchPolicyManager", "initSdk, processName = " + initProcessName + "currentProcessName = " + currentProcessName);
            processMismatch = true;
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId must not be null!");
        }

        if (null == context) {
            throw new IllegalArgumentException("context must not be null!");
        }

        Wave.init();

        MiitHelper.initMiitLibrary();
        DeviceIdSource.init(context);
        SdkEnvironment.init(context);

        CoreManager.getInstance().init(context);

        // ConfigManager is initialized before applyConfig, which requests config through it.
        ConfigManager.getInstance().init(context);

        // 应用配置
        applyConfig(context, configInfo);

        // Runs after applyConfig so the policy built by getPolicy matches the final h5Mode.
        getPolicy().init(context, appId, enableLog, configInfo);
    }

    public boolean getProcessMismatch() {
        return processMismatch;
    }

    /**
     * 应用配置
     */
    private void applyConfig(final Context context, VivoConfigInfo configInfo) {
        if (AppUtils.isVivoMobile()) { // vivo手机
            // h5Mode comes from a switch saved by an earlier config load; the applyAppSwitch call
            // only updates the stored switch for a later start.
            h5Mode = PreferenceStore.getInstance(context).getBoolean("H5ModelList");
            applyAppSwitch(context, "H5ModelList");
        } else { // 非vivo手机
            // 开关打开时为原生模式，否则为H5模式
            h5Mode = !PreferenceStore.getInstance(context).getBoolean("APKModelList");
            applyAppSwitch(context, "APKModelList");
        }

        Logger.i("SwitchPolicyManager", "isVivoMobile:" + AppUtils.isVivoMobile() + "   H5Model:" + h5Mode);

        // 应用类型为2时强制原生模式
        if (configInfo.getAppType() == 2) {
            h5Mode = false;
        }

        // ModeSelector gets the last say on the value.
        h5Mode = ModeSelector.getInstance().resolve(h5Mode);
    }

    /**
     * 应用开关配置
     */
    private void applyAppSwitch(Context context, final String switchKey) {
        if (context == null) {
            return;
        }
        // 配置加载后，配置值包含all或本机标识时打开开关
        ConfigManager.getInstance().requestConfig(context.getPackageName(), new ConfigManager.OnConfigLoadedListener() {
            @Override
            public void onLoaded() {
                // Empty config turns the switch off, a value containing "all" turns it on,
                // otherwise it is on only if the text contains the device model, e.g. "X1,X2" with
                // model "X2"; matching is by substring.
                String pkgs = ConfigManager.getInstance().getString(switchKey, "");
                boolean open = !TextUtils.isEmpty(pkgs);
                if (open && !pkgs.contains("all")) {
                    open = pkgs.contains(DeviceIdUtil.getModel());
                }
                PreferenceStore.getInstance(context).putBoolean(switchKey, open);
            }
        });
    }
}
