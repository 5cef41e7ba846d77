/*
 * Countdown timer driven by a Handler message that reschedules itself. start records an absolute
 * stop time on the elapsed-realtime clock and posts the first message at once. Each handled
 * message recomputes the time left and then calls onTick and reschedules, or waits out the
 * remainder, or calls onFinish. cancel sets a flag and removes queued messages. Because the flag
 * and stop time are read by the handler under the same instance lock, a message handled after
 * cancel returns does nothing.
 */
package com.renmero.until;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时封装类
 */
public abstract class CountDownTimerUtil {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    /**
     * This is the only message id used, so removeMessages in cancel clears every pending step.
     */
    private static final int MSG = 1;

    private boolean mCancelled = false;
    public int userData = 0;

    /**
     * @param millisInFuture    :倒计时时间(millis)
     * @param countDownInterval 倒计时间隔(millis)
     */
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 取消计时器
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * 开始倒计时
     *
     * @return
     */
    public final synchronized CountDownTimerUtil start() {
        mCancelled = false;
        // A zero or negative duration calls onFinish right away, inside start and on the caller's
        // thread, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {//记录结束时间并立即发送MSG开始计时
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    /**
     * 计时间隔回调
     *
     * @param millisUntilFinished
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 倒计时结束回调
     **/
    public abstract void onFinish();

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, and the
     * callbacks run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerUtil.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {//剩余时间小于mCountdownInterval
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {//计时间隔回调并重发消息
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
