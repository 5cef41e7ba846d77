/*
 * Writes debug log lines only while the public isDebug flag is true.
 */
package com.renmero.until;

import android.util.Log;

/**
 * Log工具类
 */
public class L {

    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
