/*
 * Shows a practice set of questions, one ViewPager page per question. The question list arrives as
 * a JSON string in the "strJson" extra and is parsed on a background thread. That thread also
 * inflates one page view per question and then posts message 0 or 1 to a main-thread handler,
 * which builds the adapter and jumps to the page in the "location" extra. The current page is
 * tracked in pos and saved on destroy under "course" plus the "id" extra. The text size and the
 * "isPlay" music flag are kept in SPUtils, and the music itself is ClassifyTestActivity.player.
 * Leaving after answering anything goes through a confirm dialog and then a score summary.
 */
package com.renmero.activity;

import android.app.Dialog;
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
import com.google.gson.reflect.TypeToken;
import com.renmero.R;
import com.renmero.adapter.AnswerClassifyQuedtionAdapterNew;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.L;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题界面
 */

public class AnswerClassifyQuestionActivityNew extends AppCompatActivity {
    /**
     * Sent as the result in onDestroy and onBackPressed. Its value, 0, is the same as
     * Activity.RESULT_CANCELED.
     */
    public static final int RESULT_CODE = 0;//添加一个result_code
    private ViewPager viewPager;
    /**
     * Filled on the parsing thread with one inflated page per question, so its size matches
     * questionsList when the adapter is built.
     */
    private List<View> viewList = new ArrayList<>();
    private ImageView iv_back;//左上角的back
    private TextView tv_title;
    private TextView tv_submit;//右上角的提交按钮
    private ImageView iv_change_text_size;//增加文字大小按钮；
    private ImageView iv_change_text_size_;//减少文字大小按钮；
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    private AnswerClassifyQuedtionAdapterNew adapter;

    /**
     * getDataFromWeb sets this to an empty list first, so the size checks work before parsing
     * ends, and then replaces it with the parsed list.
     */
    private List<QuestionBankBean.Questions> questionsList;

    private String strJson;//题库数据的jsonString
    private int id;//标记科目
    private int location;//标记当前第几个
    /**
     * location is the page to open first. pos follows the selected page and is the value onDestroy
     * stores.
     */
    private int pos;//当前页位置
    private ImageView iv_backGround;

    private boolean isOpen = true;
    /**
     * Cleared only right before leaving through the back button or the summary dialog, so those
     * exits do not pause the music. Every other pause pauses it, including the system back key.
     */
    private boolean isPause = true;//是否要启动onPause()
    /**
     * Set when onPause has paused the music, so onResume knows to start it again.
     */
    private boolean isHome = false;//是否跳到后台

    /**
     * Text size, kept between 58 and 82 by changeTextSize and saved as "size_". The value 60 is
     * used when nothing is stored.
     */
    private float size_ = 60f;
    private String responseText;

    /**
     * Option images paired by index with arrPicSel. Both arrays have seven entries, and initData
     * relies on that when it copies them in one loop.
     */
    private int[] arrPic = {R.mipmap.ic_a, R.mipmap.ic_b, R.mipmap.ic_c, R.mipmap.ic_d, R.mipmap.ic_e, R.mipmap.ic_f, R.mipmap.ic_g};
    private int[] arrPicSel = {R.mipmap.ic_a_s, R.mipmap.ic_b_s, R.mipmap.ic_c_s, R.mipmap.ic_d_s, R.mipmap.ic_e_, R.mipmap.ic_f_, R.mipmap.ic_g_};

    private ArrayList<Integer> arrPicList = new ArrayList<>();
    private ArrayList<Integer> arrPicSelList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        StatusBarCompat.setStatusBarColor(this, -11633409, true);
        initData();
        initView();

        tv_title.setText("分类练习");
        tv_submit.setVisibility(View.GONE);

        if ((Boolean) SPUtils.get(this, "isPlay", true)) {
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }

        getDataFromWeb();
        setOnclickLister();
    }

    //接收到数据
    private void initData() {
        strJson = getIntent().getStringExtra("strJson");
        // id and location default to 0 when the starting Intent lacks them.
        id = getIntent().getIntExtra("id", 0);
        location = getIntent().getIntExtra("location", 0);
        responseText = (String) SPUtils.get(this, "responseText", "");
        // A stored size takes precedence. Otherwise the default 60 is stored, so the comparison in
        // changeTextSize reads a real value.
        if (SPUtils.contains(this, "size_")) {
            size_ = (float) SPUtils.get(this, "size_", 0f);
        } else {
            SPUtils.put(this, "size_", size_);
        }

        for (int i = 0; i < arrPic.length; i++) {
            arrPicList.add(arrPic[i]);
            arrPicSelList.add(arrPicSel[i]);
        }
    }

    /**
     * 解析传入的题库数据
     */
    private void getDataFromWeb() {
        questionsList = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                L.d("AAA", strJson);
                questionsList = gson.fromJson(strJson, new TypeToken<List<QuestionBankBean.Questions>>() {
                }.getType());
                // Inflates one page view per question, without a parent.
                for (int i = 0; i < questionsList.size(); i++) {
                    viewList.add(getLayoutInflater().inflate(R.layout.item_viewpager_answer_question_new, null));
                }
                // An empty list posts message 1, which shows the failure toast. Otherwise message
                // 0 builds the pager.
                if (questionsList.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取题库成功
                    progressBar.setVisibility(View.GONE);
                    // The adapter gets the page views, the parsed questions and both image lists
                    // built in initData.
                    adapter = new AnswerClassifyQuedtionAdapterNew(AnswerClassifyQuestionActivityNew.this, viewList, questionsList,arrPicList,arrPicSelList);
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            //位置
                            pos = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Opens the page given by the "location" extra instead of the first page.
                    viewPager.setCurrentItem(location);
                    // Lets the pager's parent intercept touches again.
                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    T.showShort(AnswerClassifyQuestionActivityNew.this, "获取失败,请刷新重试！");
                    break;
            }
        }
    };

    //对外接口，跳转到指定页
    public void setCurrentView(int index) {
        viewPager.setCurrentItem(index);
    }

    //设置点击事件
    private void setOnclickLister() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles both the player and the stored "isPlay" flag and swaps the icon to
                // match. The stored flag, not the player's actual state, decides which way the
                // toggle goes.
                if ((Boolean) SPUtils.get(AnswerClassifyQuestionActivityNew.this, "isPlay", true)) {
                    //暂停播放音乐
                    ClassifyTestActivity.player.pause();
                    fab.setImageResource(R.mipmap.ic_music_not_check);
                    SPUtils.put(AnswerClassifyQuestionActivityNew.this, "isPlay", false);
                } else {
                    //播放音乐
                    ClassifyTestActivity.player.start();
                    fab.setImageResource(R.mipmap.ic_music_check);
                    SPUtils.put(AnswerClassifyQuestionActivityNew.this, "isPlay", true);
                }
                isOpen = !isOpen;
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes at once when nothing has been answered (both counts are 0) or
                // the pager is not ready yet. Otherwise the user must confirm through two dialogs.
                if (questionsList.size() > 0 && adapter != null) {
                    if (adapter.errorTopicNum() == 0 && adapter.rightTopicNum() == 0) {
                        AnswerClassifyQuestionActivityNew.this.finish();
                        // Set after finish() because onPause runs later. By then the flag is
                        // false, so the music keeps playing.
                        isPause = false;
                    } else {
                        showTimeOutDialog();
                    }
                } else {
                    AnswerClassifyQuestionActivityNew.this.finish();
                    isPause = false;
                }
            }
        });

        //改变字体大小
        iv_change_text_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTextSize(0);
            }
        });
        iv_change_text_size_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTextSize(1);
            }
        });
    }


    /**
     * 改变字体大小
     *
     * @param type 0：增加字体大小；1：减少字体大小
     */
    private void changeTextSize(int type) {
        // Moves in steps of 2, and the limit is checked before the step. From 80 a raise gives 82,
        // and further raises stop. From 60 a lowering gives 58, and further lowerings stop. The
        // range is therefore 58 to 82.
        if (type == 0) {
            if (size_ <= 80f) {
                size_ += 2f;
            }
        } else {
            if (size_ >= 60f) {
                size_ -= 2f;
            }
        }
        // Nothing is redrawn unless the size really changed. Setting the same adapter again makes
        // the pager rebuild its pages. Because setAdapter returns the pager to the first page,
        // setCurrentItem(pos) goes back to the page being read.
        if ((float) SPUtils.get(this, "size_", 0f) != size_) {
            SPUtils.put(this, "size_", size_);
            if (adapter != null) {
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(pos);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Music restarts only when this screen paused it (isHome), the stored flag is on and the
        // player exists. isHome is then cleared either way.
        if (isHome && (Boolean) SPUtils.get(this, "isPlay", true) && ClassifyTestActivity.player != null) {
            ClassifyTestActivity.player.start();
        }
        isHome = false;
        super.onResume();
        System.out.println("---> onResume()");
    }

    @Override
    protected void onPause() {
        // Pauses the music unless an in-screen exit has cleared isPause.
        if (isPause) {
            if (ClassifyTestActivity.player != null) {
                ClassifyTestActivity.player.pause();
            }
            isPause = true;
            isHome = true;
        }
        super.onPause();
    }

    /**
     * Example: with id 3 and the pager on page 12, the key "course3" is stored as 12.
     */
    @Override
    protected void onDestroy() {
        //在activity被销毁时，保存本次答题位置
        SPUtils.put(this, "course" + id, pos);
        setResult(RESULT_CODE);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CODE);
    }

    //初试化控件
    private void initView() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        iv_backGround = (ImageView) findViewById(R.id.iv_backGround);
        iv_backGround.setImageResource(R.mipmap.answer_back_a);

        iv_change_text_size_ = (ImageView) findViewById(R.id.iv_change_text_size_);
        iv_change_text_size = (ImageView) findViewById(R.id.iv_change_text_size);
    }

    /**
     * First dialog: confirm closes it and opens the summary, and cancel only closes it. Touches
     * outside the dialog are ignored.
     */
    protected void showTimeOutDialog() {
        final Dialog builder = new Dialog(this, R.style.dialog);
        builder.setContentView(R.layout.dialog_my);
        TextView view = (TextView) builder.findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) builder.findViewById(R.id.dialog_content);
        dialog_content.setText("您要结束本次答题吗？");
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        Button cancel_btn = (Button) builder.findViewById(R.id.dialog_cancle);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                showOutDialog();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * Summary dialog that shows only the content text and the confirm button. Confirm closes the
     * screen the same way the back button does when nothing has been answered.
     */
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
        // adapter is non-null here, because this dialog is reached only through the back-button
        // branch that checked it. Points are one per correct answer: 7 right and 3 wrong give 10
        // questions and 7 points.
        int error = adapter.errorTopicNum();
        int right = adapter.rightTopicNum();
        content.setText("本次共练习" + (error + right) + "题" + ",其中答对" + right + ",答错" + error + "道，" + "共获取积分" + (right * 1) + "分" + ".");
        Button confirm_btn = (Button) builder.findViewById(R.id.dialog_sure);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                AnswerClassifyQuestionActivityNew.this.finish();
                isPause = false;
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }
}
