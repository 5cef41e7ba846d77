/*
 * Counts down to an end time in epoch milliseconds, redrawing the text on each tick of a
 * CountDownTimerUtil with a one-second interval. setEndTime cancels any running timer, clears the
 * five-minute flag and starts a new timer only when time remains, so a past end time shows
 * 00:00:00 and never calls timeEnd. The listener is read on each tick, so it may be set before or
 * after setEndTime.
 */
package com.renmero.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmero.until.CountDownTimerUtil;

/**
 * 倒计时到某一时刻（毫秒时间戳）的时钟；走到零时回调timeEnd，剩余五分钟时回调remainFiveMinutes
 */
public class CustomDigitalClock extends TextView {

    private static final long FIVE_MINUTES = 5 * 60 * 1000;
    private CountDownTimerUtil timer;
    private ClockListener clockListener;
    private boolean fiveMinutesCalled;

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endTime) {
        if (timer != null) {
            timer.cancel();
        }
        // Cleared for every new end time, so each countdown reports the five-minute mark once.
        fiveMinutesCalled = false;
        long left = endTime - System.currentTimeMillis();
        setText(format(left));
        if (left > 0) {
            timer = new CountDownTimerUtil(left, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setText(format(millisUntilFinished));
                    // A countdown set with five minutes or less left reports the mark on its first
                    // tick.
                    if (millisUntilFinished <= FIVE_MINUTES && !fiveMinutesCalled && clockListener != null) {
                        fiveMinutesCalled = true;
                        clockListener.remainFiveMinutes();
                    }
                }

                @Override
                public void onFinish() {
                    setText(format(0));
                    if (clockListener != null) {
                        clockListener.timeEnd();
                    }
                }
            }.start();
        }
    }

    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }

    static String format(long millis) {
        // Rounds up to whole seconds and clamps negatives to zero, so 1 ms still shows 00:00:01.
        // For 3,661,500 ms: (3,661,500 + 999) / 1000 = 3662 s, shown as 01:01:02.
        long seconds = Math.max(0, (millis + 999) / 1000);
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public interface ClockListener {
        void timeEnd();

        void remainFiveMinutes();
    }
}
