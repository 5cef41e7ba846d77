/*
 * Holds a duration and shows it at once; start turns it into an end time and lets the parent clock
 * run the countdown.
 */
package com.renmero.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 答题剩余时间倒计时，显示 时:分:秒
 */
public class CountDownView extends CustomDigitalClock {

    private long leftTime;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftTime(long millis) {
        leftTime = millis;
        setText(format(millis));
    }

    public void start() {
        // Calling start again restarts from the full stored duration, because leftTime is never
        // reduced.
        setEndTime(System.currentTimeMillis() + leftTime);
    }
}
