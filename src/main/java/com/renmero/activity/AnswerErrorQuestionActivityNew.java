/*
 * Runs a quiz screen that pages through questions in a ViewPager. In mode 0 (the default) it shows
 * the user's wrong-question set, and in mode 1 it shows a random draw of up to 30 questions. Both
 * modes parse the question-bank JSON cached in SPUtils under "responseText". Mode 0 first
 * downloads the wrong-question ids and keeps only the questions that match them. A worker thread
 * fills questionsList and viewList together, then posts a code to the main-thread handler, which
 * builds the adapter or shows a toast. Music on/off and text size persist in SPUtils, and the
 * lifecycle callbacks start, pause and release the MediaPlayer.
 */
package com.renmero.activity;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.adapter.AnswerErrorQuedtionAdapterNew;
import com.renmero.bean.QuestionBankBean;
import com.renmero.bean.RankingListBean;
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
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class AnswerErrorQuestionActivityNew extends AppCompatActivity{
    /**
     * Passed to setResult in both onDestroy and onBackPressed; its value 0 equals
     * Activity.RESULT_CANCELED.
     */
    public static final int RESULT_CODE = 0;
    private FloatingActionButton fab;
    private ImageView iv_backGround,iv_change_text_size,iv_change_text_size_;
    private ViewPager viewPager;
    private ImageView iv_back;
    private TextView tv_title,tv_select_question;
    private int typeAnswer;
    private TextView tv_submit;
    private Gson gson = new Gson();
    /**
     * One inflated page per entry of questionsList, at the same index; the adapter is given both
     * lists, so they must be filled and cleared together.
     */
    private List<View> viewList = new ArrayList<>();


    private AnswerErrorQuedtionAdapterNew adapter;
    /**
     * Option-letter icons in normal and selected form; initData copies both arrays in one loop, so
     * they must have the same length.
     */
    private int[] arrPic = {R.mipmap.ic_a,R.mipmap.ic_b,R.mipmap.ic_c,R.mipmap.ic_d,R.mipmap.ic_e,R.mipmap.ic_f,R.mipmap.ic_g};
    private int[] arrPicSel = {R.mipmap.ic_a_s,R.mipmap.ic_b_s,R.mipmap.ic_c_s,R.mipmap.ic_d_s,R.mipmap.ic_e_,R.mipmap.ic_f_,R.mipmap.ic_g_};
    private ArrayList<Integer> arrPicList = new ArrayList<>();
    private ArrayList<Integer> arrPicSelList = new ArrayList<>();
    private String uid,lkey;
    /**
     * idList holds the server's wrong-question records and ids holds their id strings for
     * filtering; res is the random-mode pool that draws remove questions from.
     */
    private List<RankingListBean.Data> idList;
    private List<QuestionBankBean.Questions> questionsList,res;
    private List<String> ids;
    private ProgressBar progressBar;
    private int level_id,getScore,getMoney;
    MediaPlayer player;
    /**
     * Indexed by typeAnswer in initData; both entries name the same track.
     */
    private int[] musicSel = {R.raw.gaoshanliushui,R.raw.gaoshanliushui,};
    /**
     * Mirrors whether the fab has music playing; initView sets it from the stored "isPlay" flag
     * and clickFloatBar flips it.
     */
    private boolean isOpen = false;
    /**
     * Text size, default 60, persisted under "size_" and changed in steps of 2 by changeTextSize.
     */
    private float size_ = 60.0f;
    private String responseText;
    private boolean isPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        StatusBarCompat.setStatusBarColor(this, 0xff4e7cff,true);

        // A missing extra yields 0, so the screen falls back to the wrong-question mode.
        typeAnswer = getIntent().getIntExtra("typeAnswer", 0);

        // initData must run before initView, because initView may start the player that initData
        // creates.
        initData();
        initView();

        // Mode 0 needs the server's id list first, so its load goes through getDataFromWeb, which
        // calls getDataQuestion on success; mode 1 parses the cache directly, and other modes load
        // nothing here.
        if(typeAnswer == 0){
            getDataFromWeb();
        }else if(typeAnswer == 1){
            getDataQuestion(typeAnswer);
        }

        setOnclickLister();
    }

    private void initData() {
        // These extras are read only in mode 3.
        if(typeAnswer == 3){
            level_id = getIntent().getIntExtra("level_id", 0);
            getScore = getIntent().getIntExtra("getScore", 0);
            getMoney = getIntent().getIntExtra("getMoney", 0);
        }

        uid = (String) SPUtils.get(this,"uid","");
        lkey = (String) SPUtils.get(this,"lkey","");
        responseText = (String) SPUtils.get(this,"responseText","");
        isPlay = (boolean) SPUtils.get(this, "isPlay", true);

        // On first run the default 60 is stored, so changeTextSize always has a stored value to
        // compare against.
        if(SPUtils.contains(this,"size_")){
            size_ = (float) SPUtils.get(this,"size_",0.0f);
        }else {
            SPUtils.put(this,"size_",size_);
        }
        player = MediaPlayer.create(this, musicSel[typeAnswer]);
        player.setLooping(true);

        for(int i=0;i<arrPic.length;i++){
            arrPicList.add(arrPic[i]);
            arrPicSelList.add(arrPicSel[i]);
        }

    }

    /**
     * Resets questionsList, then parses on a new thread so the JSON work stays off the main
     * thread; results reach the UI only through handler messages.
     */
    private void getDataQuestion(final int typeAnswer) {
        questionsList = new ArrayList<>();
        // Mode 0 already showed the spinner in getDataFromWeb.
        if(typeAnswer != 0){
            progressBar.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final QuestionBankBean questionBankBean = JsonUtil.fromJson(gson, responseText, QuestionBankBean.class);
                // An unparsable or empty cache sends message 3, which shows the fetch-failed
                // toast.
                if(questionBankBean == null){
                    handler.sendEmptyMessage(3);
                    return;
                }

                if(typeAnswer == 0){//错题本获取题目
                    for(final QuestionBankBean.Questions dItem : questionBankBean.getQuestions()){
                        // ids holds strings, so the numeric id is turned into a string before
                        // comparing; each bank question is added at most once, even if its id is
                        // listed twice.
                        if(ids.contains(""+dItem.getId())){
                            questionsList.add(dItem);
                        }
                    }
                    for(int i=0;i<questionsList.size();i++){
                        viewList.add(getLayoutInflater().inflate(R.layout.item_viewpager_answer_question_new, null));
                    }
                } else if(typeAnswer == 1){//随机练习
                    res = new ArrayList<>();
                    for(final QuestionBankBean.Questions dItem : questionBankBean.getQuestions()){
                        res.add(dItem);
                    }
                    Random r = new Random();
                    // Draws without replacement by removing a random index from res. With 12
                    // questions in the bank, the loop stops after 12 when res is empty; with 100,
                    // it takes 30 and leaves 70 in res for later redraws.
                    for(int i=0;i<30 && res.size()>0;i++){
                        questionsList.add(res.remove(r.nextInt(res.size())));
                        viewList.add(getLayoutInflater().inflate(R.layout.item_viewpager_answer_question_new, null));
                    }
                }

                // Message 0 builds the pager; message 1 shows the "no wrong-question records"
                // toast, which mode 1 also reaches if the bank is empty.
                if(questionsList.size() > 0){
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void getDataFromWeb() {
        progressBar.setVisibility(View.VISIBLE);
        idList = new ArrayList<>();
        ids = new ArrayList<>();
        if (NetworkState.networkConnected(this)) {
            try {
                // The request carries the Base64 of the JSON built from "error_list", uid and
                // lkey, plus a sign that is the MD5 of that same Base64 text joined with
                // API.ONLY_KEY and lowercased before hashing; building the JSON can throw
                // JSONException.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(GetJson.getJson("error_list", uid, lkey)) + "&sign=" +
                        Md5Util.GetMd5(((Base64Util.GetBase64(GetJson.getJson("error_list", uid, lkey))) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(AnswerErrorQuestionActivityNew.this, "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // Runs on OkHttp's background thread; this local responseText hides the
                        // field of the same name.
                        String responseText = response.body().string();
                        L.d("AAA",responseText+">>>>>>>>>>11>>>>>>>>>>>");

                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        if (rankingListBean == null) {
                            // Routes a reply that does not parse through onFailure, so the spinner
                            // is hidden and the same failure toast is shown.
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA",rankingListBean+">>>>>>>>>>11>>>>>>>>>>>");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Status -1 to -9 sends the user to LoginActivity and closes this
                                // screen; 0 or more collects the ids and loads questions; -10 or
                                // below shows the server's msg. For example, -3 goes to login and
                                // -10 shows the message.
                                if (rankingListBean.getStatus() < 0 && rankingListBean.getStatus() > -10) {
                                    startActivity(new Intent(AnswerErrorQuestionActivityNew.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                    finish();
                                } else if (rankingListBean.getStatus() >= 0) {
                                    for (RankingListBean.Data item : rankingListBean.getData()) {
                                        idList.add(item);
                                    }
                                    for(int i=0;i<idList.size();i++){
                                        ids.add(idList.get(i).getId());
                                    }
                                    // Called on the main thread with the field typeAnswer, which
                                    // is 0 on this path; getDataQuestion starts its own worker
                                    // thread.
                                    getDataQuestion(typeAnswer);
                                } else if (rankingListBean.getStatus() <= -10) {
                                    T.showShort(AnswerErrorQuestionActivityNew.this, rankingListBean.getMsg());
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(this,"检查网络设置！",Toast.LENGTH_SHORT).show();
        }
    }


    public void setCurrentView(int index) {
        viewPager.setCurrentItem(index);
    }

    private void setOnclickLister(){
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFloatBar();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageBack();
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

        // This button is visible only in mode 1, and the guard ignores taps until the first draw
        // has built the adapter.
        tv_select_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter == null) return;
                showOutDialog(1);
            }
        });
    }

    /**
     * Flips playback and stores the choice as "isPlay", which onStart, onResume and onDestroy read
     * on later runs.
     */
    private void clickFloatBar(){
        if(isOpen){
            player.pause();
            fab.setImageResource(R.mipmap.ic_music_not_check);

            SPUtils.put(this, "isPlay", false);
        }else {
            player.start();
            fab.setImageResource(R.mipmap.ic_music_check);

            SPUtils.put(this, "isPlay", true);
        }
        isOpen = !isOpen;
    }

    /**
     * Type 0 enlarges and any other value shrinks, by 2 each time. Growth is allowed while the
     * size is at most 80, so the size can reach 82; shrinking is allowed while it is at least 60,
     * so it can reach 58. Example: at 82 a grow tap changes nothing, the stored value still
     * matches, and the pager is left alone.
     */
    private void changeTextSize(int type){
        if(type == 0){
            if(size_ <= 80.0f){
                size_ += 2;
            }
        }else {
            if(size_ >= 60.0f){
                size_ -= 2;
            }
        }
        // Only a real change is saved; re-setting the adapter rebuilds the pages, and because
        // setAdapter returns the pager to item 0, the saved pos is restored afterwards.
        if((float)SPUtils.get(this,"size_",0.0f) != size_) {
            SPUtils.put(this,"size_",size_);
            if(adapter != null){
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Closes at once if nothing has loaded or no answer has been counted. Otherwise mode 0 asks
     * for confirmation before the summary, and mode 1 shows the summary with continue and quit
     * choices.
     */
    private void manageBack(){//管理返回键
        if(questionsList != null){
            if(adapter != null && questionsList.size()>0){
                if(adapter.errorTopicNum()==0 && adapter.rightTopicNum()==0){
                    finish();
                }else {
                    if(typeAnswer == 0){
                        showTimeOutDialog();
                    }else if(typeAnswer == 1){
                        showOutDialog(0);
                    }
                }
            }else {
                finish();
            }
        }else {
            finish();
        }
    }

    /**
     * Passes every key straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        tv_select_question = (TextView) findViewById(R.id.tv_select_question);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        iv_backGround = (ImageView) findViewById(R.id.iv_backGround);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_change_text_size_ = (ImageView) findViewById(R.id.iv_change_text_size_);
        iv_change_text_size = (ImageView) findViewById(R.id.iv_change_text_size);

        // isOpen starts true when music plays, so the first fab tap pauses it.
        if(isPlay){
            isOpen = true;
            player.start();
            fab.setImageResource(R.mipmap.ic_music_check);
        }else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }

        // Sets the title and background for each mode, and shows the submit button only in mode 3.
        if(typeAnswer==0){
            tv_title.setText("错题本");
            iv_backGround.setImageResource(R.mipmap.answer_back_d);
        }else if(typeAnswer==1){
            tv_title.setText("随机练习");

            tv_select_question.setVisibility(View.VISIBLE);

            iv_backGround.setImageResource(R.mipmap.answer_back_c);
        }else if(typeAnswer==2){
            tv_title.setText("分类练习");
        }else if(typeAnswer==3){
            tv_title.setText("通关考试");
            tv_submit.setVisibility(View.VISIBLE);
            iv_backGround.setImageResource(R.mipmap.answer_back_b);
        }
    }

    /**
     * Confirmation dialog for mode 0: confirm opens the summary dialog and closes this one, cancel
     * just closes it, and an outside touch does nothing.
     */
    protected void showTimeOutDialog() {
        final Dialog builder = new Dialog(this,R.style.dialog);
        builder.setContentView(R.layout.dialog_my);
        TextView  dailog_title = (TextView) builder.findViewById(R.id.dialog_title);

        TextView content = (TextView) builder.findViewById(R.id.dialog_content);
        content.setText("您要结束本次答题吗？");

        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOutDialog();
                builder.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * Summary dialog with a single button. It awards one point per correct answer, so 7 right and
     * 3 wrong reads as 10 practised, 7 right, 3 wrong and 7 points; confirm closes the dialog and
     * finishes the activity.
     */
    protected void showOutDialog() {
        final Dialog builder = new Dialog(this,R.style.dialog);
        builder.setContentView(R.layout.dialog_answer_over);

        ImageView   iv_exam_result = (ImageView) builder.findViewById(R.id.iv_exam_result);
        TextView dailog_title = (TextView) builder.findViewById(R.id.dialog_title);
        Button      dialog_cancel = (Button) builder.findViewById(R.id.dialog_cancel);
        dialog_cancel.setVisibility(View.GONE);
        iv_exam_result.setVisibility(View.GONE);
        dailog_title.setVisibility(View.GONE);

        TextView content = (TextView) builder.findViewById(R.id.dialog_content);

        int error = adapter.errorTopicNum();
        int right = adapter.rightTopicNum();
        content.setText("本次共练习"+(error+right)+"题,其中答对"+right+",答错"+error+"道，共获取积分"+right+"分.");

        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
                finish();
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * Two-button summary: the confirm button, relabelled as continue, only closes the dialog. The
     * second button quits for type 0 and redraws for type 1.
     */
    protected void showOutDialog(int type) {
        final Dialog builder = new Dialog(this,R.style.MyDialogTopRight2);
        builder.setContentView(R.layout.dialog_answer_over);

        TextView      dailog_title = (TextView) builder.findViewById(R.id.dialog_title);
        TextView content = (TextView) builder.findViewById(R.id.dialog_content);

        int error = adapter.errorTopicNum();
        int right = adapter.rightTopicNum();
        dailog_title.setVisibility(View.GONE);
        content.setText("本次共练习"+(error+right)+"题,其中答对"+right+",答错"+error+"道，共获取积分"+right+"分.");

        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        confirm_btn.setText("继续答题！");
        Button dialog_cancel = (Button) builder.findViewById(R.id.dialog_cancel);
        dialog_cancel.setVisibility(View.VISIBLE);

        if(type==0){
            dialog_cancel.setText("退出答题！");

            confirm_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    builder.dismiss();
                    finish();
                }
            });
        }else if(type==1){
            dialog_cancel.setText("重新抽题！");
            dialog_cancel.setBackgroundResource(R.drawable.background_red_shape);

            confirm_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Redraws only while at least 30 questions remain unused in res, since earlier
                    // draws removed theirs. With 75 in the bank, the first draw leaves 45 and a
                    // redraw leaves 15, so the next redraw gets message 2, the "no more questions"
                    // toast. Runs on the main thread, and message 0 then builds a fresh adapter
                    // over the new lists.
                    if(res.size()>=30){
                        questionsList.clear();
                        viewList.clear();
                        Random r = new Random();
                        for(int i=0;i<30;i++){
                            questionsList.add(res.remove(r.nextInt(res.size())));
                            viewList.add(getLayoutInflater().inflate(R.layout.item_viewpager_answer_question_new, null));
                        }
                        if(questionsList.size() > 0){
                            handler.sendEmptyMessage(0);
                        }else {
                            handler.sendEmptyMessage(3);
                        }
                    }else {
                        handler.sendEmptyMessage(2);
                    }
                    builder.dismiss();
                }
            });
        }

        // Unlike the other dialogs, this one closes on an outside touch.
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }



    /**
     * onStart and onResume both restart music when "isPlay" is set; the second start call on a
     * player that is already playing has no effect.
     */
    @Override
    protected void onStart() {
        L.d("AAAAAAA","onStart>>>>>>>>>>>>>>>>>>>>>>>");
        boolean isPlay = (boolean)SPUtils.get(this,"isPlay",true);
        if(isPlay){
            player.start();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        L.d("AAAAAAA","onResume>>>>>>>>>>>>>>>>>>>>>>>");
        boolean isPlay = (boolean)SPUtils.get(this,"isPlay",true);
        if(isPlay){
            player.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        L.d("AAAAAAA","onPause>>>>>>>>>>>>>>>>>>>>>>>");
        // Music is paused whenever the screen leaves the foreground, and onStart or onResume
        // restarts it.
        player.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        L.d("AAAAAAA","onStop>>>>>>>>>>>>>>>>>>>>>>>");
        player.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player; if music is enabled, it then sends the "startMusic"
        // broadcast action.
        if(player.isPlaying()){
            player.stop();
        }
        player.release();

        boolean isPlay = (boolean)SPUtils.get(this,"isPlay",true);
        if(isPlay){
            sendBroadcast(new Intent().setAction("startMusic"));
        }
        setResult(RESULT_CODE);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CODE);
    }



    /**
     * Last page selected in the pager, written by the page listener and read by changeTextSize to
     * return to it after a rebuild.
     */
    private int pos;
    /**
     * Created on the main thread, so messages from the loading thread are handled on the UI
     * thread; every message hides the spinner before its case runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressBar.setVisibility(View.GONE);

            switch (msg.what) {
                case 0:
                    // viewList and questionsList are paired by index, one page per question.
                    adapter = new AnswerErrorQuedtionAdapterNew(AnswerErrorQuestionActivityNew.this,viewList,questionsList,arrPicList,arrPicSelList);
                    viewPager.setAdapter(adapter);

                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            pos = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    viewPager.setCurrentItem(0);
                    // Lets the pager's parent intercept touch events again.
                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case 1:
                    T.showShort(AnswerErrorQuestionActivityNew.this, "暂无错题记录！");
                    break;
                case 2:
                    T.showShort(AnswerErrorQuestionActivityNew.this, "暂无更多题目");
                    break;
                case 3:
                    T.showShort(AnswerErrorQuestionActivityNew.this, "获取失败,请刷新重试！");
                    break;
            }
        }
    };
}
