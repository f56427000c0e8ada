package com.vivo.sdkplugin;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown that uses elapsedRealtime, so changes to the wall clock do not shift the end time.
 */
public abstract class CountDownTimer {

    /** 总时长 */
    private final long millisInFuture;

    /** 倒计时间隔 */
    private final long countDownInterval;

    /** 停止计时的时间点 */
    private long stopTimeInFuture;

    private boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        // The flag also stops a message already being handled, which removeMessages alone cannot.
        this.cancelled = true;
        this.handler.removeMessages(1);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        cancelled = false;
        // A non-positive duration finishes at once, with no ticks.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    /**
     * Created with the no-argument Handler, so it needs a Looper on the creating thread and the
     * callbacks run there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                if (CountDownTimer.this.cancelled) {
                    return;
                }

                // Derived from the fixed stop time, so late messages do not pile up as drift.
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay untilFinished milliseconds
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

}
