/*
 * Shows a message in a short toast through the given Context.
 */
package com.renmero.until;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
