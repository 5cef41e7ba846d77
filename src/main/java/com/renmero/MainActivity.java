/*
 * Hosts four tab fragments in one container, switched by a RadioGroup, and plays looping
 * background music through a static MediaPlayer. onCreate reads stored preferences, starts the
 * music, creates the fragment instances, sends a signed version check to the server, wires the tab
 * listener and registers a receiver for music broadcasts. The "isPlay" preference in SPUtils
 * decides whether music resumes in onResume. The "startMusic" and "stopMusic" broadcasts start or
 * pause the music without changing that preference. A server status from -1 to -9 sends the user
 * to LoginActivity and closes this screen, and back presses need two taps within two seconds to
 * close it.
 */
package com.renmero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.activity.LoginActivity;
import com.renmero.bean.ExamLevelBean;
import com.renmero.fragment.MineFragment;
import com.renmero.fragment.RankingListFragment;
import com.renmero.fragment.StudyFragment;
import com.renmero.fragment.StudycircleFragment;
import com.renmero.until.AppUtils;
import com.renmero.until.Base64Util;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.Md5Util;
import com.renmero.until.NetworkState;
import com.renmero.until.NetworkUtils;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */

public class MainActivity extends FragmentActivity {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    private MyBroadcasReceiver myBroadcasReceiver;
    private Gson gson = new Gson();

    private RadioGroup radioGroup;
    /**
     * Each tab fragment is created once in initData, and the same instance is put back every time
     * its tab is chosen.
     */
    private StudyFragment studyFragment;
    private RankingListFragment rankingListFragment;
    private MineFragment mineFragment;
    private StudycircleFragment studycircleFragment;

    /**
     * Public and static, so it is shared per process rather than per instance. onDestroy stops and
     * releases it but leaves the field pointing at the released player.
     */
    public static MediaPlayer player;

    /**
     * Static flag for the two-tap exit: it is true for two seconds after the first back press, and
     * then a Timer resets it.
     */
    private static boolean isExit = false;

    private boolean isPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // uid and lkey are read here only to be logged.
        String uid = (String) SPUtils.get(this,"uid","");
        String lkey = (String) SPUtils.get(this,"lkey","");
        Log.d("MainActivity",uid+"<<<<<<>>>>>>"+lkey);
        StatusBarCompat.setStatusBarColor(this, -11633409, true);
        //开启后台音乐
        player = MediaPlayer.create(this, R.raw.woainizhonghua);
        player.setLooping(true);
        player.start();
        // The player was already started, so a stored false pauses it again. A missing key is
        // written as true so that later reads find a value.
        if (SPUtils.contains(this, "isPlay")) {
            if (!(Boolean) SPUtils.get(this, "isPlay", true)) {
                player.pause();
            }
        } else {
            SPUtils.put(this, "isPlay", true);
        }

        // initView and initData must run before setOnClickListener, which uses radioGroup and the
        // fragment instances.
        initView();
        initData();
        getDataFormWeb();
        setOnClickListener();

        //注册广播接收者
        myBroadcasReceiver = new MyBroadcasReceiver();
        // The receiver handles only the two music actions. It is registered after the player
        // exists because onReceive calls it.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("startMusic");
        mFilter.addAction("stopMusic");
        registerReceiver(myBroadcasReceiver, mFilter);
    }

    /**
     * Builds {"type":"app_version","ver":<version code>}. getDataFormWeb calls it again for each
     * use, so every call builds a fresh object with the same content.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "app_version");
        jobj.put("ver", AppUtils.getVersionCode(this));
        L.d("PPP", AppUtils.getVersionCode(this) + ">>>>>>>>>>>>>>>>>>>>>>>>>");
        return jobj.toString();
    }


    /**
     * 向服务器提交版本号，登录失效时跳转登录界面
     */
    private void getDataFormWeb() {
        L.d("AAAAA", AppUtils.getVersionCode(this) + ">>>>>>>>>>>>>>>>>>>>>>>>>");
        try {
            // Logs the full signed URL before sending. The catch covers the JSONException that
            // testJson declares.
            L.d("PPP", API.NORMAL + Base64Util.GetBase64(testJson()) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(testJson()) + API.ONLY_KEY).toLowerCase()) + ">>>>>>>>>>>>>>>>>>>>>>>>>");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a connection no request is sent and only a toast is shown.
        if (NetworkState.networkConnected(this)) {
            try {
                // The query is data=<Base64 of the JSON>&sign=<MD5 of the Base64 text joined with
                // ONLY_KEY>. The lower-casing applies to the joined string before hashing, so the
                // key's case is folded as well.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson()) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(testJson()) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        // A null bean is handed to onFailure with the raw response as its message,
                        // so an unparsable reply gets the same toast as a network error.
                        final ExamLevelBean examLevelBean = JsonUtil.fromJson(gson, responseText, ExamLevelBean.class);
                        if (examLevelBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only statuses -1 through -9 count as a lost login. For example,
                                // -3 opens LoginActivity with a slide animation and finishes this
                                // screen, while 0, positive values or -10 leave it open.
                                if (examLevelBean.getStatus() < 0 && examLevelBean.getStatus() > -10) {
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The toast is posted through runOnUiThread, as the login redirect is in
                        // onResponse.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows the study tab first and then listens for tab changes. The first check runs before the
     * listener is attached, so it does not replace the fragment that was just added.
     */
    private void setOnClickListener() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        //默认添加第一个界面
        trans.add(R.id.frameLayout, studyFragment).commitAllowingStateLoss();
        radioGroup.check(R.id.rb_study);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab replaces whatever fragment is in frameLayout with its own kept
                // instance. RadioGroup ignores a check of the id that is already checked, so the
                // re-check does not call this listener again.
                switch (checkedId) {
                    case R.id.rb_study:
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, studyFragment).commitAllowingStateLoss();
                        radioGroup.check(R.id.rb_study);
                        break;
                    case R.id.rb_ranking_list:
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, rankingListFragment).commitAllowingStateLoss();
                        radioGroup.check(R.id.rb_ranking_list);
                        break;
                    case R.id.rb_study_circle:
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, studycircleFragment).commitAllowingStateLoss();
                        radioGroup.check(R.id.rb_study_circle);
                        break;
                    case R.id.rb_mine:
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, mineFragment).commitAllowingStateLoss();
                        radioGroup.check(R.id.rb_mine);
                        break;
                }
            }
        });
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void initData() {
        studyFragment = new StudyFragment();
        rankingListFragment = new RankingListFragment();
        mineFragment = new MineFragment();
        studycircleFragment = new StudycircleFragment();
    }

    private void judgeNetwork() {
        NetworkUtils.checkNetwork(this);
    }

    /**
     * A back key-down goes to the two-tap exit. The method returns false for every key, including
     * back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets isExit and shows a toast, and a Timer clears the flag after 2000 ms.
     * Example: presses at 0 ms and 1500 ms close the screen, while presses at 0 ms and 2500 ms
     * only show the toast twice.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            T.showShort(this, "再点一次退出应用！");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Restarts the music only when "isPlay" is true, which is also the default when the key is
     * unset.
     */
    @Override
    protected void onResume() {
        if ((Boolean) SPUtils.get(this, "isPlay", true)) {
            player.start();
        }
        super.onResume();
    }

    /**
     * Always pauses the player. An IllegalStateException is logged and ignored so that
     * super.onPause still runs.
     */
    @Override
    protected void onPause() {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Releases the shared player and unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
        }
        unregisterReceiver(myBroadcasReceiver);
        super.onDestroy();
    }

    /**
     * Starts or pauses the player for the startMusic and stopMusic actions. It does not write
     * "isPlay", so onResume still follows the stored preference.
     */
    class MyBroadcasReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("startMusic".equals(intent.getAction())) {
                player.start();
            } else if ("stopMusic".equals(intent.getAction())) {
                player.pause();
            }
        }
    }


}
