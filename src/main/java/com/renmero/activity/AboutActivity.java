/*
 * Shows the about screen with its status bar tinted blue, and closes the screen when the back icon
 * is tapped.
 */
package com.renmero.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.renmero.R;

/**
 * 关于我们
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarCompat.setStatusBarColor(this, 0xff4e7cff, true);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this activity and sends no result back to the screen that
                // opened it.
                finish();
            }
        });
    }
}
