/*
 * Builds and immediately shows an alert dialog with a fixed title, the given message and one
 * confirm button.
 */
package com.renmero.until;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    public static void showDialog(Context context, String text, final boolean isOut) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(false);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setPositiveButton("确定", null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
