/*
 * Runs one timed competition round: it takes the questions whose ids were passed in, shows them in
 * a swipeable pager with a countdown clock, and plays looping background music. A worker thread
 * parses the question bank JSON cached in SPUtils, keeps the matching questions and inflates one
 * page each, then posts 0 (success) or 1 (failure) to a main-thread Handler, which builds the
 * adapter and starts the clock. Changing the text size replaces the adapter, so right, wrong and
 * score counts are summed across adapters for the final result dialog.
 */
package com.renmero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.R;
import com.renmero.adapter.AnswerCompitionQuedtionAdapter;
import com.renmero.bean.QuestionBankBean;
import com.renmero.bean.RankingListBean;
import com.renmero.myview.CountDownView;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AnswerCompetitionQuestionActivity extends AppCompatActivity {
    private ImageView iv_change_text_size_,iv_change_text_size,iv_backGround;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * Music preference read once in onCreate; it defaults to true when never saved and decides
     * whether playback starts there.
     */
    private boolean isPlay;
    private List<QuestionBankBean.Questions> questionsList;
    private FloatingActionButton fab;
    //定义音乐播放器

    MediaPlayer player;
    /**
     * Mirrors whether the fab shows music as on; each fab click flips it, so clicks alternate
     * between pause and start.
     */
    private boolean isOpen = false;
    private ImageView iv_back;
    private TextView tv_title,tv_submit;
    private String name;
    private Gson gson = new Gson();
    private String responseText;
    private String uid,lkey;
    /**
     * Filled on the worker thread with one page per kept question before message 0 is sent, then
     * reused by every adapter built after a text-size change.
     */
    private List<View> viewList = new ArrayList<View>();
    private int cid;
    /**
     * Text size handed to each adapter; 60 is used, and saved, only when SPUtils has no stored
     * value.
     */
    private float size_ = 60;
    private CountDownView customDigitalClock;
    private String startTimer;
    /**
     * Exam length in minutes; if the extra is missing it is 0, so the remaining time runs to the
     * start time alone.
     */
    private int min;
    private List<RankingListBean.Data> idList;
    private List<String> ids;         //获得的考试试卷的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(78, 124, 255), true);
        //返回考试阶段的id和name
        cid = getIntent().getIntExtra("cid", 0);
        name = getIntent().getStringExtra("name");
        //考试的开始时间
        startTimer =getIntent().getStringExtra("startTimer");
        min = getIntent().getIntExtra("min",0);
        //获取所要考的题目id集合
        ids = getIntent().getStringArrayListExtra("ids");
        L.d("cid", cid + "||||||||||||||||||||||");
        //拿登录信息
        uid = (String) SPUtils.get(this, "uid", "");
        lkey = (String) SPUtils.get(this, "lkey", "");
        //拿试卷信息
        responseText = (String) SPUtils.get(this, "responseText", "");
        // The cast assumes "isPlay" was stored as a boolean, as the fab listener does.
        isPlay = (boolean) SPUtils.get(this, "isPlay", true);
        //设置答题页面文字的显示大小
        if (SPUtils.contains(this, "size_")) {
            // A saved size from an earlier visit replaces the default of 60.
            size_ = (float) SPUtils.get(this, "size_", (float) 0);
        } else {
            // On first use the default is stored so later reads of "size_" find a value.
            SPUtils.put(this, "size_", size_);
        }
        player = MediaPlayer.create(AnswerCompetitionQuestionActivity.this, R.raw.gaoshanliushui);   //本地音乐
        // Looping keeps the track repeating until it is paused or stopped.
        player.setLooping(true);

        // Must run before the music block and getDataQuestion, which use fab and progressBar.
        initView();

        if (isPlay) {
            isOpen = true;
            player.start();
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }
        tv_title.setText(""+name);
        iv_backGround.setImageResource(R.mipmap.answer_back_d);

        // Listeners are set after the worker starts; submit and text-size clicks do nothing until
        // the Handler has created an adapter.
        getDataQuestion();
        setOnclickLister();

    }


    //剩余答题时间(毫秒)：开始时间 + 时长 - 当前北京时间
    private long getLeftTime(){
        // The current time is written as GMT+8 wall-clock text, then parsed back with a
        // default-zone formatter, the same kind used for startTimer, so both times are read in one
        // zone and their difference equals the Beijing wall-clock difference whatever the device
        // zone.
        SimpleDateFormat beijingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        beijingFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String beijingNowText=beijingFormat.format(new Date());
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beijingNow=null;
        try {
            beijingNow = df.parse(beijingNowText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date startDate=null;
        try {
            startDate = df.parse(startTimer);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: start 10:00:00, min 30, Beijing now 10:10:00 gives start + 1,800,000 ms minus
        // now = 1,200,000 ms, twenty minutes; after the window has passed the result is negative.
        long diff =startDate.getTime()+min*60*1000-beijingNow.getTime();

        return diff;
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views after the worker
     * thread finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    adapter = new AnswerCompitionQuedtionAdapter(AnswerCompetitionQuestionActivity.this ,viewList,questionsList,size_,cid);
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }
                        @Override
                        public void onPageSelected(int arg0) {
                            // Stored so a text-size change can return the new adapter to the page
                            // being read.
                            pos = arg0;
                        }
                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
                    viewPager.setCurrentItem(0);

                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                    customDigitalClock .setVisibility(View.VISIBLE);
                    // The countdown gets the time left at the moment the questions appear, not at
                    // the moment the screen opened.
                    customDigitalClock.setLeftTime(getLeftTime());
                    customDigitalClock.start();
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    // Reached when the JSON could not be parsed or no question matched the ids.
                    T.showShort(AnswerCompetitionQuestionActivity.this,"加载失败，稍后重试！");
                    break;
                default:
                    break;
            }
        }
    };
    private void getDataQuestion() {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh list is created before the worker fills it, so a second call does not add to
        // earlier results.
        questionsList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parses the bank text read from SPUtils in onCreate; a null result goes straight
                // to the failure message.
                QuestionBankBean questionBankBean = JsonUtil.fromJson(gson, responseText, QuestionBankBean.class);
                if (questionBankBean == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                for (QuestionBankBean.Questions dItem : questionBankBean.getQuestions()) {
                    // ids holds strings, so the id is turned into text before lookup, e.g. id 12
                    // matches "12"; kept questions follow bank order, not the order of ids.
                    if(ids.contains(""+dItem.getId())){
                        questionsList.add(dItem);
                    }
                }

                // One page per kept question keeps viewList the same size as questionsList for the
                // adapter.
                for (int i = 0; i < questionsList.size(); i++) {
                    viewList.add(getLayoutInflater().inflate(R.layout.item_viewpager_answer_question, null));
                }
                if (questionsList.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Lets callers outside this class move the pager to the given page.
     */
    public void setCurrentView(int index) {
        viewPager.setCurrentItem(index);
    }



    private int pos;
    private void setOnclickLister() {
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each choice is saved so onStart, onResume and onDestroy follow the latest
                // setting.
                if (isOpen) {
                    player.pause();
                    fab.setImageResource(R.mipmap.ic_music_not_check);
                    SPUtils.put(AnswerCompetitionQuestionActivity.this, "isPlay", false);
                } else {
                    player.start();
                    fab.setImageResource(R.mipmap.ic_music_check);
                    SPUtils.put(AnswerCompetitionQuestionActivity.this, "isPlay", true);
                }
                isOpen = !isOpen;
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until the questions have loaded and an adapter exists.
                if (adapter == null) return;
                showTimeOutDialog();
            }
        });
        //点击返回处理
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionsList.size()>0&&adapter!=null) {
                    // Confirmation is asked only if any question was answered, counting adapters
                    // already replaced; otherwise the screen just closes.
                    if (oldError + adapter.errorTopicNum() != 0 || oldRight + adapter.rightTopicNum() != 0)
                        showTimeOutDialog();
                    else {
                        finish();
                    }
                }else {
                    finish();
                }
            }
        });
        iv_change_text_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowed while size_ is at most 80, so 80 to 82 is the last step up.
                if(size_<=80&&adapter!=null) {
                    size_ = size_+2;
                    // The current adapter's counts are folded in before it is replaced, because
                    // the result dialog shows these sums plus the newest adapter's counts;
                    // skipping this would drop answers given before the size change.
                    oldRight = oldRight + adapter.rightTopicNum();
                    oldError = oldError + adapter.errorTopicNum();
                    oldScore = oldScore + adapter.TestScore();
                    adapter = new AnswerCompitionQuedtionAdapter(AnswerCompetitionQuestionActivity.this,viewList, questionsList, size_, cid);
                    viewPager.setAdapter(adapter);
                    L.d("pos",pos+">>>>>>>>>>>>>>>>>>>>>>>>");
                    viewPager.setCurrentItem(pos);
                }
                // Saved on every click, even when the size did not change.
                SPUtils.put(AnswerCompetitionQuestionActivity.this,"size_",size_);
            }
        });
        iv_change_text_size_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowed while size_ is at least 60, so 60 to 58 is the last step down.
                if(size_>=60&&adapter!=null) {


                    size_ = size_-2;
                    oldRight = oldRight + adapter.rightTopicNum();
                    oldError = oldError + adapter.errorTopicNum();
                    oldScore = oldScore + adapter.TestScore();
                    adapter = new AnswerCompitionQuedtionAdapter(AnswerCompetitionQuestionActivity.this,viewList, questionsList, size_, cid);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(pos);
                }
                SPUtils.put(AnswerCompetitionQuestionActivity.this,"size_",size_);
            }
        });
    }

    private AnswerCompitionQuedtionAdapter adapter;
    /**
     * Every key goes to default handling, so the system back key does not pass through the
     * confirmation dialog used by iv_back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        customDigitalClock = (CountDownView) findViewById(R.id.customDigitalClock);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        iv_backGround = (ImageView) findViewById(R.id.iv_backGround);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setVisibility(View.VISIBLE);
        iv_change_text_size_ = (ImageView)  findViewById(R.id.iv_change_text_size_);
        iv_change_text_size = (ImageView)  findViewById(R.id.iv_change_text_size);
    }
    /**
     * Confirming opens the result dialog on top without dismissing this one; cancelling only
     * closes this dialog.
     */
    protected void showTimeOutDialog() {
        final Dialog builder = new Dialog(this, R.style.dialog);
        builder.setContentView(R.layout.dialog_my);
        TextView view = (TextView) builder.findViewById(R.id.dialog_title);
        TextView content = (TextView) builder.findViewById(R.id.dialog_content);
        content.setText("您要结束本次答题吗？");
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOutDialog();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // Taps outside the dialog do not close it.
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }
    protected void showOutDialog() {
        final Dialog builder = new Dialog(this, R.style.dialog);
        builder.setContentView(R.layout.dialog_answer_over);
        ImageView iv_exam_result = (ImageView) builder.findViewById(R.id.iv_exam_result);
        TextView title = (TextView) builder.findViewById(R.id.dialog_title);
        Button dialog_cancel = (Button) builder.findViewById(R.id.dialog_cancel);
        dialog_cancel.setVisibility(View.GONE);
        iv_exam_result.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        TextView content = (TextView) builder.findViewById(R.id.dialog_content);
        // Totals are sums over all adapters, e.g. oldRight 3 plus 2 now gives 5 right, oldError 1
        // plus 0 gives 1 wrong, shown as 6 questions; score is summed the same way.
        int error= oldError + adapter.errorTopicNum();
        int right = oldRight + adapter.rightTopicNum();
        int score = oldScore + adapter.TestScore();
        content.setText("本次竞赛"+(error+right)+"题,其中答对"+right+",答错"+error+"道，竞赛得分"+score+"分.");
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onDestroy, which releases the player.
                finish();
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    @Override
    protected void onStart() {
        L.d("AAAAAAA", "onStart>>>>>>>>>>>>>>>>>>>>>>>");
        // Reads the saved preference, not isOpen, so music resumes on return only if the user left
        // it on.
        if ((boolean) SPUtils.get(this, "isPlay", true)) {
            player.start();
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        L.d("AAAAAAA", "onResume>>>>>>>>>>>>>>>>>>>>>>>");
        // Repeats the check from onStart, since a return from pause reaches onResume without
        // onStart.
        if ((boolean) SPUtils.get(this, "isPlay", true)) {
            player.start();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        L.d("AAAAAAA", "onPause>>>>>>>>>>>>>>>>>>>>>>>");
        // Music pauses whenever the screen leaves the foreground.
        player.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        L.d("AAAAAAA", "onStop>>>>>>>>>>>>>>>>>>>>>>>");
        player.pause();

        super.onStop();
    }

    /**
     * Running totals from adapters discarded by text-size changes; each starts at zero.
     */
    private int oldRight=0;
    private int oldError=0;
    private int oldScore=0;
    public static final int RESULT_CODE = 0;
    @Override
    protected void onDestroy() {
        // Stopped only if playing, then released, after which the player cannot be used.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        // When music is on, sends a broadcast with action "startMusic" for any receiver registered
        // for it.
        if ((boolean) SPUtils.get(this, "isPlay", true)) {
            Intent intent = new Intent();
            intent.setAction("startMusic");
            sendBroadcast(intent);
        }
        // Reports RESULT_CODE, 0, to the caller.
        setResult(RESULT_CODE);
        super.onDestroy();
    }
}
