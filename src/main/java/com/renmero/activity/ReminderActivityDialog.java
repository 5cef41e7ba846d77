/*
 * Shows a dialog-styled screen from its layout that closes when the iv_error_mark view is tapped;
 * apart from tinting the status bar it has no other logic.
 */
package com.renmero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.renmero.R;

public class ReminderActivityDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_activity_dialog);
        StatusBarCompat.setStatusBarColor(ReminderActivityDialog.this, 0xff4e7cff, true);
        findViewById(R.id.iv_error_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
