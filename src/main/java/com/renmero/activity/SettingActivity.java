/*
 * Settings menu that binds eight views in initView and routes all their clicks to one onClick,
 * which switches on the view id. Four entries open other screens with the same slide transition.
 * Two show AlertDialogs, one sending "stopMusic" or "startMusic" broadcasts and one switching this
 * activity's night mode. Back finishes the screen; exit clears SPUtils storage, opens
 * LoginActivity and finishes.
 */
package com.renmero.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.renmero.MyApplication;
import com.renmero.R;
import com.renmero.until.SPUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_system;
    private TextView tv_pwd;
    private TextView tv_help;
    private TextView tv_about;
    private TextView tv_exit;
    private TextView tv_music;
    private TextView tv_night;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarCompat.setStatusBarColor(SettingActivity.this, 0xff4e7cff, true);
        initView();

    }

    /**
     * Every view found here gets this activity as its listener, so a new entry needs both a lookup
     * and registration here and a matching case in onClick.
     */
    private void initView() {
        tv_system = (TextView) findViewById(R.id.tv_system);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_help = (TextView) findViewById(R.id.tv_help);
        tv_music = (TextView) findViewById(R.id.tv_music);
        tv_night = (TextView) findViewById(R.id.tv_night);
        tv_system.setOnClickListener(this);
        tv_pwd.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_music.setOnClickListener(this);
        tv_night.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_system:
                startActivity(new Intent(this, SystemNotrifyActivity.class));
                // Calling overridePendingTransition right after startActivity sets the animation
                // for that transition; every navigation case here uses the same translate_right
                // pair.
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.tv_pwd:
                startActivity(new Intent(this, PasswordActivity.class));
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.tv_help:
                startActivity(new Intent(this, HelpFeedbackActivity.class));
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.tv_music:
                showDialogMusic(SettingActivity.this, "音效设置");
                break;
            case R.id.tv_night:
                showDialogNight(SettingActivity.this, "护眼模式切换");
                break;
            case R.id.tv_exit:
                // SPUtils storage is cleared on the application context before the login screen
                // opens, and finish removes settings from the back stack.
                SPUtils.clear(MyApplication.getContext());
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * setLocalNightMode changes only this activity's delegate, and recreate rebuilds the activity
     * so the new mode applies at once. The caller passes the same text as both message and title.
     */
    private void showDialogNight(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(true);
        builder.setTitle("护眼模式切换");
        // The positive button picks MODE_NIGHT_YES and the negative one picks MODE_NIGHT_NO;
        // dismissing the dialog changes nothing.
        builder.setPositiveButton("夜间模式", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                recreate();
            }
        });

        builder.setNegativeButton("日间模式", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps no state of its own; it only broadcasts an action string, so whichever receiver is
     * registered for "stopMusic" or "startMusic" does the work. The positive button turns sound
     * off and the negative one turns it on.
     */
    public void showDialogMusic(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(true);
        builder.setTitle("音效设置");
        builder.setPositiveButton("关闭音效", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sent as an implicit broadcast with no extras or target package, so the action
                // string alone identifies it.
                sendBroadcast(new Intent().setAction("stopMusic"));
            }
        });

        builder.setNegativeButton("开启音效", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction("startMusic");
                sendBroadcast(intent);
            }
        });
        builder.create().show();
    }

}
