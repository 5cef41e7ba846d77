/*
 * Runs a timed-free exam round: it reads the cached question bank JSON from preferences, draws
 * questionCount distinct questions at random on a worker thread, and posts to the UI-thread
 * handler, which builds the ViewPager adapter with one inflated page per drawn question.
 * Submitting counts the adapter's right and wrong answers; if every question is answered, it sends
 * a signed "exam_end" request with result 1 (all correct) or 0, then shows a summary dialog. The
 * isPause and isHome flags, shared by the lifecycle callbacks, pause the music player owned by
 * TestListActiivty2 when the screen is left and restart it on return.
 */
package com.renmero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.adapter.AnswerExamQuedtionAdapterNew;
import com.renmero.bean.QuestionBankBean;
import com.renmero.bean.RankingListBean;
import com.renmero.until.Base64Util;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.Md5Util;
import com.renmero.until.NetworkState;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页面
 */
public class AnswerExamQuestionActivityNew extends AppCompatActivity {
    private ViewPager viewPager;
    private ImageView iv_back;
    private TextView tv_submit;
    private ImageView iv_backGround;
    private FloatingActionButton fab;
    private ImageView iv_change_text_size_;
    private ImageView iv_change_text_size;
    private AnswerExamQuedtionAdapterNew adapter;
    private Gson gson = new Gson();
    /**
     * One inflated page per drawn question, filled on the worker thread before message 0 hands the
     * list to the adapter; its order matches res.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Cached question-bank JSON read from preferences in initData; no network fetch happens when
     * loading questions.
     */
    private String responseText;
    private int level_id;
    private int questionCount;
    /**
     * Question text size, 60 by default, persisted under "size_"; changeTextSize keeps it between
     * 58 and 82.
     */
    private float size_ = 60;
    /**
     * While true, onPause and onStop pause the shared player and set isHome; exit paths set it
     * false first so leaving the screen does not pause the music.
     */
    private boolean isPause = true;
    /**
     * Set when the screen was left with music paused; onStart and onResume then restart the player
     * if "isPlay" is still true.
     */
    private boolean isHome = false;
    /**
     * Page currently shown, kept up to date by the page-change listener so changeTextSize can
     * return to it after the adapter is reset.
     */
    private int pos;
    private int getScore;
    private int getMoney;
    private String uid;
    private String lkey;
    private ProgressBar progressBar;
    /**
     * Questions drawn for this round, in page order; stays null until the worker thread finishes,
     * which the back button uses to decide whether to confirm.
     */
    List<QuestionBankBean.Questions> res;
    private List<QuestionBankBean.Questions> questionsList;
    /**
     * Seven option icons in unselected form; arrPicSel holds the selected form in the same order,
     * so index i in both refers to the same option letter.
     */
    private int[] arrPic = new int[]{
            R.mipmap.ic_a, R.mipmap.ic_b,
            R.mipmap.ic_c, R.mipmap.ic_d,
            R.mipmap.ic_e, R.mipmap.ic_f,
            R.mipmap.ic_g};
    private int[] arrPicSel = new int[]{
            R.mipmap.ic_a_s, R.mipmap.ic_b_s,
            R.mipmap.ic_c_s, R.mipmap.ic_d_s,
            R.mipmap.ic_e_, R.mipmap.ic_f_,
            R.mipmap.ic_g_};
    private ArrayList<Integer> arrPicList = new ArrayList<>();
    private ArrayList<Integer> arrPicSelList = new ArrayList<>();
    public static final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        StatusBarCompat.setStatusBarColor(this, -11633409, true);
        // initData must run before initView and getDataFromWeb because it loads responseText,
        // questionCount and size_ that the draw and the adapter depend on.
        initData();
        initView();
        // Requires initView to have bound fab; the icon mirrors the stored "isPlay" flag, which
        // defaults to true.
        if ((boolean) SPUtils.get(AnswerExamQuestionActivityNew.this, "isPlay", true)) {
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }
        getDataFromWeb();
        setOnclickLister();
    }

    private void initData() {
        uid = (String) SPUtils.get(AnswerExamQuestionActivityNew.this, "uid", "");
        lkey = (String) SPUtils.get(AnswerExamQuestionActivityNew.this, "lkey", "");
        level_id = getIntent().getIntExtra("level_id", 0);
        questionCount = getIntent().getIntExtra("questionCount", 0);
        getScore = getIntent().getIntExtra("getScore", 0);
        getMoney = getIntent().getIntExtra("getMoney", 0);
        responseText = (String) SPUtils.get(this, "responseText", "");
        if (SPUtils.contains(this, "size_")) {
            // A saved size wins; otherwise the default 60 is stored so the comparison in
            // changeTextSize finds a real stored value.
            size_ = (float) SPUtils.get(this, "size_", 0.0f);
        } else {
            SPUtils.put(this, "size_", size_);
        }
        // Both arrays have seven entries, so indexing arrPicSel by arrPic's length stays in range.
        for (int i = 0; i < arrPic.length; i++) {
            arrPicList.add(arrPic[i]);
            arrPicSelList.add(arrPicSel[i]);
        }
    }

    /**
     * 从本地缓存中获取数据
     */
    private void getDataFromWeb() {
        // The source list is rebuilt on each call because the draw below removes items from it.
        questionsList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuestionBankBean questionBankBean = JsonUtil.fromJson(gson, responseText, QuestionBankBean.class);
                // Fails when parsing gives null or the cache holds fewer questions than requested;
                // this guarantees the draw loop never calls nextInt with a size of zero.
                if (questionBankBean == null || questionBankBean.getQuestions().size() < questionCount) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                for (QuestionBankBean.Questions dItem : questionBankBean.getQuestions()) {
                    questionsList.add(dItem);
                }
                for (int i = 0; i < questionCount; i++) {
                    viewList.add(getLayoutInflater().inflate(R.layout.item_viewpager_answer_question_new, null));
                }
                //随机抽取questionCount道题
                res = new ArrayList<>();
                Random r = new Random();
                // Draws without repeats by removing each pick: with 10 questions and questionCount
                // 3 it calls nextInt(10), nextInt(9), then nextInt(8), so no question appears
                // twice.
                for (int i = 0; i < questionCount; i++) {
                    res.add(questionsList.remove(r.nextInt(questionsList.size())));
                }

                // res can be empty here only when questionCount is 0, which is then reported as a
                // failure.
                if (res.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

    }

    /**
     * Created while the activity is built on the main thread, so the messages sent from the worker
     * thread are handled on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    // The adapter gets the pages, the drawn questions and both icon lists; the
                    // submit button and the result dialog later read its right and wrong counts.
                    adapter = new AnswerExamQuedtionAdapterNew(AnswerExamQuestionActivityNew.this, viewList, res, arrPicList, arrPicSelList);
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            pos = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    viewPager.setCurrentItem(0);
                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    T.showShort(AnswerExamQuestionActivityNew.this, "获取失败,请刷新重试！");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets other code move the pager to a page; index 2 shows the third drawn question.
     */
    public void setCurrentView(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * 设置点击事件
     */
    private void setOnclickLister() {
        fab.setOnClickListener(new View.OnClickListener() {// 设置音乐
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                // Toggles the stored "isPlay" flag and pauses or starts the shared player to
                // match, swapping the button icon each time.
                if ((boolean) SPUtils.get(AnswerExamQuestionActivityNew.this, "isPlay", true)) {
                    TestListActiivty2.player.pause();
                    fab.setImageResource(R.mipmap.ic_music_not_check);
                    SPUtils.put(AnswerExamQuestionActivityNew.this, "isPlay", false);
                } else {
                    TestListActiivty2.player.start();
                    fab.setImageResource(R.mipmap.ic_music_check);
                    SPUtils.put(AnswerExamQuestionActivityNew.this, "isPlay", true);
                }
                sendBroadcast(intent);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Once questions are drawn, leaving asks for confirmation; before that the screen
                // just closes, with isPause cleared so the music keeps playing.
                if (res != null && res.size() > 0) {
                    showTimeOutDialog();
                } else {
                    finish();
                    isPause = false;
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (adapter == null) return;
                // All pages count as answered when right plus wrong equals questionCount: with 5
                // questions, 5 right sends 1, 4 right and 1 wrong sends 0, and only 3 answered
                // opens the exit dialog instead.
                int number = adapter.rightTopicNum() + adapter.errorTopicNum();
                if (number == questionCount) {
                    if (adapter.rightTopicNum() == questionCount) {
                        submitDataToWeb(1);
                    } else {
                        submitDataToWeb(0);
                    }
                } else {
                    showTimeOutDialog();
                }

            }
        });
        iv_change_text_size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTextSize(0);
            }
        });
        iv_change_text_size_.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTextSize(1);
            }
        });

    }

    private void changeTextSize(int type) {
        if (type == 0) {
            // Grows or shrinks by 2 with the check before the step: from 80 one press gives 82 and
            // further presses stop; from 60 a decrease gives 58 and then stops.
            if (size_ <= 80) {
                size_ = size_ + 2;
            }

        } else {
            if (size_ >= 60) {
                size_ = size_ - 2;
            }
        }
        // Only a real change is saved and redrawn, so presses at either bound do nothing.
        if ((float) SPUtils.get(this, "size_", 0.0f) != size_) {
            SPUtils.put(AnswerExamQuestionActivityNew.this, "size_", size_);
            if (adapter != null) {
                // Setting the adapter again makes the pager rebuild its pages with the new size;
                // it also returns the pager to the first page, so pos is restored afterwards.
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(pos);
        }
    }

    @Override
    protected void onStart() {
        // Restarts the music only when the screen was left with it paused and the user still has
        // music on.
        if (isHome) {
            if ((boolean) SPUtils.get(AnswerExamQuestionActivityNew.this, "isPlay", true)) {
                TestListActiivty2.player.start();
            }
        }
        isHome = false;
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (isHome) {
            if ((boolean) SPUtils.get(AnswerExamQuestionActivityNew.this, "isPlay", true)) {
                TestListActiivty2.player.start();
            }
        }
        isHome = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // isPause is already true inside this branch; the assignment keeps it true for the next
        // time the screen is left.
        if (isPause) {
            TestListActiivty2.player.pause();
            isPause = true;
            isHome = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isPause) {
            TestListActiivty2.player.pause();
            isPause = true;
            isHome = true;
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Records RESULT_CODE for the calling screen; onDestroy sets it again, so every exit path
        // ends with it.
        setResult(RESULT_CODE);
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_CODE);
        super.onDestroy();
    }

    /**
     * 提交问题答案
     */
    public String testJson(int result) throws JSONException {
        // Builds the request body: the user's uid and lkey from preferences, the level and 1 for a
        // perfect round or 0 otherwise.
        JSONObject jobj = new JSONObject();
        jobj.put("type", "exam_end");
        jobj.put("uid", uid);
        jobj.put("lkey", lkey);
        jobj.put("level_id", level_id);
        jobj.put("result", result);
        return jobj.toString();
    }

    private void submitDataToWeb(final int result) {
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(this)) {
            try {
                // The body is Base64-encoded into the URL, and the sign is the MD5 of the
                // lowercased Base64 text joined with API.ONLY_KEY; testJson is called twice, but
                // both calls give the same text.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson(result)) + "&sign=" +
                        Md5Util.GetMd5((Base64Util.GetBase64(testJson(result)) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(AnswerExamQuestionActivityNew.this, "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on OkHttp's worker thread, so all view changes below go through
                        // runOnUiThread.
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        if (rankingListBean == null) {
                            // An unparseable reply reuses onFailure, so the user sees the same
                            // retry toast as for a network error.
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // A negative status shows the server's message and keeps the user
                                // on the exam; any other status opens the result dialog.
                                if (rankingListBean.getStatus() < 0) {
                                    T.showShort(AnswerExamQuestionActivityNew.this, rankingListBean.getMsg());
                                } else {
                                    showOutDialog(result);
                                }
                            }
                        });

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(AnswerExamQuestionActivityNew.this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ifBack = false;
        // KeyEvent.KEYCODE_BACK:返回键的keyCode
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always asks for confirmation, and the key is consumed so the screen is not
            // closed directly.
            showTimeOutDialog();
            ifBack = true;
        } else {
            // Any other key clears isPause, so the next onPause leaves the music playing.
            isPause = false;
        }
        return ifBack;

    }

    /**
     * 界面初始化
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // The submit button is hidden by default in the shared layout and shown here for the exam.
        tv_submit.setVisibility(View.VISIBLE);
        iv_backGround = (ImageView) findViewById(R.id.iv_backGround);
        iv_backGround.setImageResource(R.mipmap.answer_back_b);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        iv_change_text_size_ = (ImageView) findViewById(R.id.iv_change_text_size_);
        iv_change_text_size = (ImageView) findViewById(R.id.iv_change_text_size);

    }

    /**
     * 中途退出对话框
     */
    protected void showTimeOutDialog() {
        final Dialog builder = new Dialog(this, R.style.dialog);
        builder.setContentView(R.layout.dialog_my);
        TextView view = (TextView) builder.findViewById(R.id.dialog_title);
        TextView tv_txt = (TextView) builder.findViewById(R.id.dialog_content);
        tv_txt.setText("您要结束本次答题吗？");
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);

        confirm_btn.setOnClickListener(new View.OnClickListener() {// 提交信息到网页

            @Override
            public void onClick(View v) {
                // Confirming an early exit always submits result 0, whatever has been answered so
                // far.
                submitDataToWeb(0);
                builder.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.setCanceledOnTouchOutside(false);//外部点击事件
        builder.show();
    }

    /**
     * 答题完成对话框
     */
    protected void showOutDialog(int result) {
        final Dialog builder = new Dialog(this, R.style.MyDialogTopRight2);
        builder.setContentView(R.layout.dialog_answer_over);
        ImageView iv_exam_result = (ImageView) builder.findViewById(R.id.iv_exam_result);
        TextView title = (TextView) builder.findViewById(R.id.dialog_title);
        TextView content = (TextView) builder.findViewById(R.id.dialog_content);
        Button dialog_cancel = (Button) builder.findViewById(R.id.dialog_cancel);
        dialog_cancel.setVisibility(View.GONE);
        // Counts fall back to 0 when no adapter was built, such as when loading failed before the
        // dialog appears.
        int error = adapter == null ? 0 : adapter.errorTopicNum();
        int right = adapter == null ? 0 : adapter.rightTopicNum();
        if (result == 0) {
            iv_exam_result.setImageResource(R.mipmap.iv_fail_exam);
        } else if (result == 1) {
            iv_exam_result.setImageResource(R.mipmap.iv_pass_exam);
        }
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(AnswerExamQuestionActivityNew.this, R.anim.animation_scale_translate);
        set.setFillAfter(true);
        iv_exam_result.startAnimation(set);
        title.setVisibility(View.GONE);
        // Only a perfect round adds the level's bonus and coins: with 5 questions, 5 right and
        // getScore 10, it reports 15 points plus getMoney; with 4 right it reports just 4 points.
        if (right == questionCount) {
            content.setText("本次共练习" + (error + right) + "题,其中答对" + right + ",答错" + error + "道，共获取积分：" + (getScore + right) + "分,获得点数" + getMoney
                    + "点.");
        } else {
            content.setText("本次共练习" + (error + right) + "题,其中答对" + right + ",答错" + error + "道，共获取积分：" + right + "分.");
        }
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result 0 is set before finish, and isPause is then cleared so leaving does not
                // pause the music.
                setResult(0, intent);
                builder.dismiss();
                finish();
                isPause = false;
            }
        });
        builder.setCanceledOnTouchOutside(false);//外部点击事件
        builder.show();
    }

}
