package com.renmero.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmero.until.CountDownTimerUtil;

/**
 * 答题剩余时间倒计时，显示 时:分:秒
 */
public class CountDownView extends TextView {

    private long leftTime;
    private CountDownTimerUtil timer;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftTime(long millis) {
        leftTime = millis;
        setText(format(millis));
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimerUtil(leftTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setText(format(0));
            }
        }.start();
    }

    static String format(long millis) {
        long seconds = Math.max(0, (millis + 999) / 1000);
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
