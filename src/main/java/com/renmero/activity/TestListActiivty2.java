/*
 * Shows a list of exam levels fetched from the server, lets the user confirm a level in a dialog,
 * and asks the server to begin that level before opening the answering screen, all while looping
 * background music plays. onCreate reads uid, lkey and the music preference, builds the image
 * pairs in initData, and then calls getDataFormWeb, which signs and sends the level request. Its
 * callback fills dataList, builds the adapter and scrolls to a level. Clicking an item opens
 * showLevelDialog, whose confirm button calls beginExam; that method sends a signed exam_begin
 * request and, on success, starts the answer activity for a result. The stored isPlay preference,
 * not the player's own state, decides whether music plays across the fab, pause, resume and
 * destroy handlers.
 */
package com.renmero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.OnRecyclerViewOnClickListener;
import com.renmero.R;
import com.renmero.adapter.TestLikstAdapter2;
import com.renmero.bean.ExamLevelBean;
import com.renmero.bean.LoginBean;
import com.renmero.until.Base64Util;
import com.renmero.until.GetJson;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.Md5Util;
import com.renmero.until.NetworkState;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TestListActiivty2 extends AppCompatActivity {

    private TestLikstAdapter2 adapter;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    /**
     * Static so other code can reach it; it is created in onCreate and released in onDestroy, so
     * it is only usable between those two calls.
     */
    public static MediaPlayer player;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Index of the level to scroll to after a load; it starts at 0 and keeps its old value when a
     * fresh list has no level in state 2.
     */
    private int pos = 0;

    private Dialog levelDialog;
    /**
     * Set from the clicked item before the dialog opens, and read by testJson when beginExam
     * builds its request.
     */
    private int level_id;//关卡id

    private String uid,lkey;

    /**
     * One map per image slot, holding the resource ids under the keys "images" and "imagesTwo"; it
     * is passed with dataList to each new adapter.
     */
    private List<Map<String, Object>> mapList;
    public List<ExamLevelBean.Data> dataList;

    private Gson gson = new Gson();


    private LinearLayoutManager layoutManager;

    /**
     * Paired by index with imgTwo, so both arrays must stay the same length because initData reads
     * imgTwo[i] for every index of img.
     */
    int[] img = new int[]{R.mipmap.a_c, R.mipmap.a_b, R.mipmap.a_a,
            R.mipmap.b_c, R.mipmap.b_b, R.mipmap.b_a,
            R.mipmap.c_c, R.mipmap.c_b, R.mipmap.c_a, R.mipmap.d_a};
    int[] imgTwo = new int[]{R.mipmap.a_cc, R.mipmap.a_bb, R.mipmap.a_aa,
            R.mipmap.b_bc, R.mipmap.b_bb, R.mipmap.b_aa,
            R.mipmap.c_cc, R.mipmap.c_bb, R.mipmap.c_aa, R.mipmap.d_aa};

    private boolean isPlay;

    public static final int RESULT_CODE = 0;

    /**
     * isPause is true except between tapping the confirm button and the next onPause, so leaving
     * for the exam keeps music playing; isHome records that onPause paused the player, so onResume
     * can restart it.
     */
    private boolean isOpen = false;
    private boolean isPause = true;
    private boolean isHome = false;

    /**
     * Request code passed to startActivityForResult when an exam starts.
     */
    private final int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_test_list2);
        StatusBarCompat.setStatusBarColor(this, 0xff4e7cff, true);

        uid = (String) SPUtils.get(this, "uid", "");
        lkey = (String) SPUtils.get(this, "lkey", "");
        // Music defaults to on when the preference was never saved.
        isPlay = (boolean) SPUtils.get(this, "isPlay", true);
        player = MediaPlayer.create(this, R.raw.woainizhonghua);
        player.setLooping(true);
        // Must run before the fab icon is set below, since fab is assigned inside initView.
        initView();
        if (isPlay) {
            player.start();
            isOpen = true;
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }
        initData();
        // Called after initData so that mapList exists when the response builds the adapter.
        getDataFormWeb();
        setOnClickListener();

    }
    /**
     * Brings item n into view. Positions before the first visible item or after the last visible
     * item are reached with scrollToPosition. A visible item is scrolled by its child's top
     * offset; for example, with first 3, last 7 and n 5, child index 5 - 3 = 2 is measured and the
     * list scrolls by its top.
     */
    private void moveToPosition(final int n) {
        final int firstItem = layoutManager.findFirstVisibleItemPosition();
        final int lastItem = layoutManager.findLastVisibleItemPosition();
        if (n <= firstItem ){
            recyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        }else{
            recyclerView.scrollToPosition(n);
        }
    }


    /**
     * Builds one map per image pair, ten in all for the current arrays, before any level data
     * arrives.
     */
    private void initData() {
        mapList = new ArrayList<>();

        for (int i = 0; i < img.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("images", img[i]);
            map.put("imagesTwo", imgTwo[i]);
            mapList.add(map);
        }
    }

    private void getDataFormWeb() {
        // When offline only a toast is shown; the progress bar and refresh indicator are left
        // untouched.
        if (NetworkState.networkConnected(this)) {
            String encodedData = null;
            try {
                // The query is the Base64 of the exam_level JSON, followed by a sign that is the
                // MD5 of the lowercased Base64 text with API.ONLY_KEY appended.
                encodedData = Base64Util.GetBase64(GetJson.getJson("exam_level",uid,lkey));
                HttpUtil.sendOkhttpRequest(API.NORMAL + encodedData + "&sign="
                        + Md5Util.GetMd5((encodedData + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                                Toast.makeText(TestListActiivty2.this, "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        final ExamLevelBean examLevelBean = JsonUtil.fromJson(gson, responseText, ExamLevelBean.class);
                        // A body that does not parse is handled like a network failure, with the
                        // raw text as the exception message.
                        if (examLevelBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);

                                refreshLayout.setRefreshing(false);
                                // Statuses -1 to -9 send the user to login and close this screen;
                                // a null data list shows the server message; anything else
                                // rebuilds the list.
                                if (examLevelBean.getStatus() < 0 && examLevelBean.getStatus() > -10) {
                                    startActivity(new Intent(TestListActiivty2.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                    finish();
                                } else if (examLevelBean.getData() == null) {
                                    T.showShort(TestListActiivty2.this, examLevelBean.getMsg());
                                } else {
                                    dataList = new ArrayList<>();
                                    for (ExamLevelBean.Data item : examLevelBean.getData()) {
                                        dataList.add(item);
                                    }
                                    // Keeps the last index whose state is 2, so states [1,2,2,0]
                                    // give pos 2; if none match, pos is unchanged.
                                    for (int i = 0; i < dataList.size(); i++) {
                                        if (dataList.get(i).getState() == 2) {
                                            pos = i;
                                        }
                                    }
                                    // A new adapter is built on every load, so the click listener
                                    // is attached again each time.
                                    adapter = new TestLikstAdapter2(TestListActiivty2.this, mapList, dataList);
                                    recyclerView.setAdapter(adapter);
                                    moveToPosition(pos);
                                    adapter.setItemOnClickListener(new OnRecyclerViewOnClickListener() {
                                        @Override
                                        public void OnItemClick(View v, int pos) {
                                            level_id = dataList.get(pos).getId();
                                            int questionCount = dataList.get(pos).getQuestion_count();
                                            showLevelDialog(pos, questionCount);
                                        }
                                    });
                                }

                            }
                        });
                    }

                });
            } catch (JSONException e) {
                // If the JSON cannot be built, only the trace is printed and no request is sent.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the exam_begin body from the current level_id, uid and lkey. Each call yields the
     * same string while those fields are unchanged, which the request and its sign rely on.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "exam_begin");
        jobj.put("level_id", level_id);
        jobj.put("uid",uid);
        jobj.put("lkey",lkey);
        return jobj.toString();
    }

    /**
     * Shows the spinner and then sends a signed exam_begin request. Only a positive status opens
     * the answer screen, passing the level id, the question count and the item's reward values.
     */
    private void beginExam(final int ps, final int questionCount,final ExamLevelBean.Data item) {

        progressBar.setVisibility(View.VISIBLE);
        try {
            // the data part carries uid and lkey, so it is not written to the log
            L.d("AAAAA", API.NORMAL + "***&sign="
                    + Md5Util.GetMd5((Base64Util.GetBase64(testJson()) + API.ONLY_KEY).toLowerCase()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (NetworkState.networkConnected(this)) {

            try {
                // testJson is evaluated twice here, once for the data and once inside the sign, so
                // both must produce the same text.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson()) + "&sign="
                        + Md5Util.GetMd5((Base64Util.GetBase64(testJson()) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(TestListActiivty2.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Also runs off the UI thread; a body that does not parse falls back to
                        // onFailure as in the list request.
                        String res = response.body().string();
                        L.d("AAA", res + ">>>>>>>>>>0000>>>>>>>>>>>");
                        final LoginBean loginBean = JsonUtil.fromJson(gson, res, LoginBean.class);
                        if (loginBean == null) {
                            onFailure(call, new IOException(res));
                            return;
                        }
                        L.d("AAA", loginBean + ">>>>>>>>>>>22>>>>>>>>>>");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Statuses -1 to -9 go to login; a status above 0 starts the exam;
                                // exactly 0 means the level is locked; -10 and below show the
                                // server message.
                                if (loginBean.getStatus() < 0 && loginBean.getStatus() > -10) {
                                    startActivity(new Intent(TestListActiivty2.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                    finish();
                                } else if (loginBean.getStatus() > 0) {


                                    // Started for a result with requestCode 0, so onActivityResult
                                    // can reload the list when the exam returns.
                                    startActivityForResult(new Intent(TestListActiivty2.this, AnswerExamQuestionActivityNew.class)
                                            .putExtra("level_id", level_id)
                                            .putExtra("questionCount", questionCount)
                                            .putExtra("getScore", item.getGive_score())
                                            .putExtra("getMoney", item.getGive_money()), requestCode);
                                    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                } else if (loginBean.getStatus() == 0) {
                                    T.showShort(TestListActiivty2.this,"当前关卡未解锁！");
                                } else if (loginBean.getStatus() <= -10) {
                                    T.showShort(TestListActiivty2.this,loginBean.getMsg());
                                }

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
     * Fills the dialog from dataList[ps] and keeps the dialog in levelDialog so that both buttons
     * can dismiss it.
     */
    private void showLevelDialog(final int ps, final int questionCount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_test_list, null);
        TextView tv_pass = (TextView) view.findViewById(R.id.tv_pass);
        TextView tv_question_count = (TextView) view.findViewById(R.id.tv_question_count);

        TextView tv_need_score = (TextView) view.findViewById(R.id.tv_need_score);
        TextView tv_give_score = (TextView) view.findViewById(R.id.tv_give_score);
        TextView tv_give_money = (TextView) view.findViewById(R.id.tv_give_money);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        final ExamLevelBean.Data item = dataList.get(ps);
        L.d("AAA", item.getQuestion_count() + "/////////////");

        tv_pass.setText(item.getName());
        tv_question_count.setText("（" + item.getQuestion_count() + "道题）");
        tv_need_score.setText(item.getNeed_score() + "积分");
        tv_give_score.setText(item.getGive_score() + "积分");
        tv_give_money.setText(item.getGive_money() + "点");
        builder.setView(view);
        levelDialog = builder.create();
        levelDialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelDialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {//确定按钮进入答题
            @Override
            public void onClick(View v) {
                levelDialog.dismiss();
                // Cleared just before the exam opens so that the coming onPause leaves the music
                // running.
                isPause = false;
                beginExam(ps, questionCount,item);
            }
        });
    }

    /**
     * Redraws the fab icon from the stored preference without touching the player.
     */
    private void judjeFab() {
        boolean isPlay = (boolean) SPUtils.get(this, "isPlay", true);
        if (isPlay) {
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here requestCode is the parameter, not the field. A result code equal to it reloads the
        // levels; otherwise a code equal to the answer screen's RESULT_CODE only refreshes the fab
        // icon.
        if (resultCode == requestCode) {
            getDataFormWeb();
        } else if (resultCode == AnswerExamQuestionActivityNew.RESULT_CODE) {
            judjeFab();
        }

    }

    private void setOnClickListener() {

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the stored preference rather than player.isPlaying(), and
                // writes the new choice back.
                if ((boolean) SPUtils.get(TestListActiivty2.this, "isPlay", true)) {
                    player.pause();
                    fab.setImageResource(R.mipmap.ic_music_not_check);
                    SPUtils.put(TestListActiivty2.this, "isPlay", false);
                } else {
                    player.start();
                    fab.setImageResource(R.mipmap.ic_music_check);
                    SPUtils.put(TestListActiivty2.this, "isPlay", true);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A pull to refresh reloads the whole list, and the response or failure clears the refresh
        // indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFormWeb();
            }
        });
    }

    @Override
    protected void onResume() {
        // Music is restarted only after an earlier onPause paused it and the preference is still
        // on.
        if (isHome) {
            boolean isPlay = (boolean) SPUtils.get(this, "isPlay", true);
            if (isPlay) {
                player.start();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        // isPause is reset to true after every pause, so only the pause right after confirming a
        // level skips pausing the player.
        if (isPause) {
            player.pause();
            isHome = true;
        }
        isPause = true;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released here and must not be used afterwards. When music is enabled a
        // startMusic broadcast is sent, and RESULT_CODE is set for the caller.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        boolean isPlay = (boolean) SPUtils.get(this, "isPlay", true);
        if (isPlay) {
            sendBroadcast(new Intent().setAction("startMusic"));
        }

        setResult(RESULT_CODE);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CODE, which is 0, to the calling activity.
        setResult(RESULT_CODE);
    }

    private void initView() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        // Stack from end combined with reverse layout puts position 0 at the bottom, so the list
        // grows upward and opens scrolled to the bottom.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

    }

}
