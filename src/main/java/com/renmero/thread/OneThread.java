/*
 * Worker thread that, every 100 ms, posts a message with what 0x101 and obj set to the current
 * count to the given Handler, counting from 5 down to -1 inclusive.
 */
package com.renmero.thread;

import android.os.Handler;
import android.os.Message;

/**
 * 每隔100毫秒向Handler发送一次从5递减到-1的计数
 */
public class OneThread extends Thread {
    private Handler handler;

    public OneThread(Handler handler) {

        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();

        for (int i = 5; i >= -1; i--) {

            try {
                Thread.sleep(100);

                Message msg = handler.obtainMessage();
                msg.what = 0x101;
                msg.obj = i;
                handler.sendMessage(msg);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        }

    }


}
