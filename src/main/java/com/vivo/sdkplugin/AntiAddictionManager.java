/*
 * Tracks an account's remaining play time under anti-addiction rules and ends the session when it
 * runs out. init stores the context and openid and sends an online request. Each parsed
 * AntiAddictionData response goes through dealData on the main thread, which handles only account
 * type 1. If no time is left, dealData raises the attention flow at once; otherwise it restarts a
 * countdown and schedules a poll. Request errors also schedule a poll, and a successful poll feeds
 * dealData again, so the poll loop continues only while responses keep restarting it. When the
 * countdown finishes, showAntiAddictionAttention reports a status and either exits the game or
 * opens a jump activity, at most once per instance.
 */
package com.vivo.sdkplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.entity.AntiAddictionData;
import com.vivo.sdkplugin.parser.AntiAddictionParser;
import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.prefs.PrefsWriter;
import com.vivo.unionsdk.network.HttpRequest;
import com.vivo.unionsdk.network.NetworkCallback;
import com.vivo.unionsdk.network.NetworkError;
import com.vivo.unionsdk.network.NetworkResponse;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.session.SessionManager;
import com.vivo.unionsdk.utils.AppUtils;
import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MapUtils;
import com.vivo.unionsdk.utils.SystemProperties;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionManager {

    private Context context;
    private String openId;
    /**
     * Poll delay in minutes, default 10. A response with a positive pollTime replaces it, and it
     * is converted to milliseconds only when a poll is posted.
     */
    private long pollIntervalMinutes = 10;
    /**
     * The poll currently waiting on mainHandler. It is kept so schedulePolling can remove it
     * before posting a new one, which keeps at most one poll pending.
     */
    private Runnable pollingTask;
    private RealNameCountTimer realNameTimer;
    private Handler mainHandler;
    /**
     * Set on the first attention call and never cleared here, so every later call returns early.
     */
    private boolean attentionShown = false;
    /**
     * Chooses the jump type the attention flow opens; the same branch is also taken when
     * SystemProperties.isSupported is false.
     */
    private boolean forceWebLogin = true;

    /**
     * Holder idiom: the shared instance is built on the first getInstance call, when the holder
     * class is initialised.
     */
    public static class InstanceHolder {
        public static final AntiAddictionManager instance = new AntiAddictionManager();
    }

    public static AntiAddictionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Binds mainHandler to the main looper, so posted polls, dealData work and delayed exits all
     * run on the UI thread.
     */
    public AntiAddictionManager() {
        antiAddictionData = new AntiAddictionData();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Replaced only by responses whose account type is 1. requestPollStatus reads its uuid.
     */
    private AntiAddictionData antiAddictionData;

    @SuppressLint("LongLOGTag")
    public void init(Context context, String openId, boolean forceWebLogin) {
        Logger.d("AntiAddictionManager", "echoInterface: ");
        this.context = context;
        this.openId = openId;
        this.forceWebLogin = forceWebLogin;
        requestOnline();
    }

    /**
     * Builds the parameters shared by the online and poll requests. isThird is added only when
     * AppUtils.isFirstParty returns false.
     */
    private void fillCommonParams(HashMap<String, String> params) {
        params.put("openid", openId);
        if (!AppUtils.isFirstParty()) {
            params.put("isThird", "1");
        }
        params.put("gamePackage", context.getPackageName());
        params.put("requestFrom", "0");
        MapUtils.addCommonParams(context, params);
    }

    public void requestOnline() {
        Logger.d("AntiAddictionManager", "online request");
        HashMap<String, String> params = new HashMap<>();
        fillCommonParams(params);

        // AntiAddictionParser turns the body into the NetworkResponse given to onSuccess. A
        // failure falls back to polling after the current interval, so the status is retried
        // later.
        HttpRequest.post(ParamCodec.URL_ANTI_ONLINE, params, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse data) {
                Logger.d("AntiAddictionManager", "antiOnline requestDatas success");
                dealData(data);
            }

            @Override
            public void onError(NetworkError ex) {
                Logger.d("AntiAddictionManager", "antiOnline requestDatas error :" + ex.toString());
                schedulePolling();
            }
        }, new AntiAddictionParser());
    }

    /**
     * A new runnable is made for each schedule, so removing the old one cannot cancel the new one.
     */
    private Runnable createPollingTask()
    {
        return new Runnable() {
            @Override
            public void run() {
                requestPollStatus();
            }
        };
    }
    // 定时轮询
    private void schedulePolling() {
        try
        {
            // On the first call pollingTask is still null; any exception here is logged and
            // scheduling goes on.
            mainHandler.removeCallbacks(pollingTask);
        }
        catch (Exception e)
        {
            Logger.d("AntiAddictionManager", "poolGetTime error：" +e);
        }
        pollingTask = createPollingTask();

        // The long field keeps the product in long arithmetic; the default of 10 gives 10 * 60 *
        // 1000 = 600000 ms.
        mainHandler.postDelayed(pollingTask, pollIntervalMinutes * 60 * 1000);
    }

    /**
     * Sends uuid and accountType only after a stored response has supplied a non-empty uuid.
     */
    private void requestPollStatus() {
        HashMap<String, String> params = new HashMap<>();
        fillCommonParams(params);
        if (antiAddictionData != null && !TextUtils.isEmpty(antiAddictionData.getUuid())) {
            params.put("uuid", antiAddictionData.getUuid());
            params.put("accountType", String.valueOf(antiAddictionData.getAccountType()));
        }
        HttpRequest.post(ParamCodec.URL_ANTI_POLL, params, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse data) {
                dealData(data);
            }
            @Override
            public void onError(NetworkError ex) {
                schedulePolling();
            }
        }, new AntiAddictionParser());
    }

    /**
     * Work is posted to mainHandler so that field updates and the Handler-based countdown start on
     * the main thread, even when the network callback arrives on another thread.
     */
    private  void dealData(final NetworkResponse data)
    {
        Logger.d("AntiAddictionManager", "dealData: ");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data instanceof AntiAddictionData) {
                    AntiAddictionData antiAddictionData = (AntiAddictionData) data;
                    // Other account types are ignored: the stored data stays as it was and no poll
                    // is scheduled.
                    if (antiAddictionData.getAccountType() != 1) {
                        return;
                    }
                    AntiAddictionManager.this.antiAddictionData = antiAddictionData;
                    int firstCountTime = antiAddictionData.getFirstCountTime();
                    // Zero or negative remaining time shows the attention immediately and skips
                    // the timer and polling.
                    if (firstCountTime <= 0) {
                        showAntiAddictionAttention();
                        return;
                    }

                    int pollTime = antiAddictionData.getPollTime();
                    if (pollTime > 0) {
                        pollIntervalMinutes = pollTime;
                    }

                    // 取消之前的计时器
                    if (realNameTimer != null) {
                        // Cancelling first keeps a single countdown running, so the remaining time
                        // follows only the latest response.
                        realNameTimer.cancel();
                    }
                    // 启动新的计时器
                    realNameTimer = new RealNameCountTimer(firstCountTime * 60 * 1000L, 30 * 1000);
                    realNameTimer.start();
                    // 轮询获取在线时长
                    schedulePolling();
                }
            }
        });
    }

    /**
     * Countdown that shows a ten-minute warning once and triggers the attention flow when time is
     * up.
     */
    private class RealNameCountTimer extends CountDownTimer {

        /**
         * Per-timer flag, so each new timer started by dealData can warn again.
         */
        private boolean tenMinuteWarned = false;

        public RealNameCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("LongLOGTag")
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.d("RealNameCountTimer", "RealNameCountTimer: onTick : " + millisUntilFinished);
            // 检查还剩10分钟的提醒
            int remainingMinutes = (int) ((millisUntilFinished + 59999) / 60000); // 向上取整
            if (remainingMinutes == 10 && !tenMinuteWarned ) {
                tenMinuteWarned = true;
                PrefsWriter writer = new PrefsWriter(context);
                // The tip text comes from the stored antiAddictionAttention value, with the
                // built-in text as the default.
                String tip = writer.getString("antiAddictionAttention", "距离游戏下线还有10分钟");
                showToast(tip);
            }
        }

        @SuppressLint("LongLOGTag")
        @Override
        public void onFinish() {
            Logger.d("RealNameCountTimer", "RealNameCountTimer onFinish: " );
            showAntiAddictionAttention();
        }
    }

    private void showToast(String tip) {
        // Toasts are shown only while the SDK session reports the game in the foreground.
        if (!SessionManager.getInstance().isForeground()) {
            return;
        }
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("LongLOGTag")
    public void showAntiAddictionAttention() {
        Logger.d("AntiAddictionManager", "showAntiAddictionAttention: isForeGround " +  SessionManager.getInstance().isForeground());
        if (attentionShown) {
            return;
        }
        attentionShown = true;

        HashMap<String, String> antiAddictionSubmitData = new HashMap<>();
        antiAddictionSubmitData.put("key", "00083|114");

        // 游戏在后台时只上报并关闭游戏
        if (!SessionManager.getInstance().isForeground()) {
            antiAddictionSubmitData.put("status", "3");
            PayReporter.reportWithDeviceInfo(antiAddictionSubmitData, context);
            // 延时关闭游戏
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.exitGame();
                }
            }, 2000);
            return;
        }

        // 启动通知实名弹窗
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Map<String, String> map = new HashMap<>();
            // Status 1 opens jump type 1004 with the server prompt when it is available. Status 2
            // opens type 1001 with a web URL and forceKillGame set to true.
            if (forceWebLogin || !SystemProperties.isSupported(context)) {
                antiAddictionSubmitData.put("status", "1");
                map.put("j_type", String.valueOf(1004));
                if (antiAddictionData != null) {
                    map.put("prompt",  antiAddictionData.getPrompt());
                }
                map.put("clientPkg", context.getPackageName());

            } else {
                antiAddictionSubmitData.put("status", "2");
                map.put("webUrl", "https://joint.example/game-subaccount-login");
                map.put("forceKillGame", "true");
                map.put("j_type", String.valueOf(1001));
            }

            // The report is sent only after a branch has set the status.
            PayReporter.reportWithDeviceInfo(antiAddictionSubmitData, context);

            // clientPkg is set here so that both branches carry it.
            map.put("clientPkg", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Packs the map into the jump URI. setPackage keeps the intent inside this app, and
            // NEW_TASK lets it start from a non-activity context.
            intent.setData(Uri.parse(MapUtils.buildUrl("appunion://union.example/openjump", map)));
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);

        } catch (Exception ex) {
            Logger.e("AntiAddictionManager","showAntiAddictionAttention: " + ex);
        }
    }
}
