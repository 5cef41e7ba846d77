/*
 * Drives a quiz ViewPager: each prebuilt page is filled from the question at the same position and
 * its option rows are wired to judge that question. Type 0 and type 1 questions are judged on the
 * first tap of a row. Type 2 questions let the user toggle up to seven options and judge them when
 * the submit text is tapped. A verdict locks the page in map, raises the right or wrong counter,
 * sends the result through getDataFromWeb, and starts the short timer whose finish passes the next
 * page index to the owning activity. Scores the server returns for right answers add up in
 * testScore, which the activity reads with the two counters through the getters at the end.
 */
package com.renmero.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.activity.AnswerCompetitionQuestionActivity;
import com.renmero.bean.QuestionBankBean;
import com.renmero.bean.RankingListBean;
import com.renmero.until.Base64Util;
import com.renmero.until.CountDownTimerUtil;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
import com.renmero.until.Md5Util;
import com.renmero.until.NetworkState;
import com.renmero.until.T;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 答题的Viewpager的适配器
 */
public class AnswerCompitionQuedtionAdapter extends PagerAdapter {

    /**
     * Owning activity; used for resources and toasts, for running network callbacks on the UI
     * thread and, through the timer, for setCurrentView with the next index.
     */
    private AnswerCompetitionQuestionActivity context;
    /**
     * Prebuilt pages, one per position; getCount uses its size, and instantiateItem reads qList at
     * the same position, so qList needs an entry for every page here.
     */
    private List<View> viewList;
    /**
     * Questions in page order; a question's options list, the check flag of each option and its
     * note drive both the layout and the verdict.
     */
    private List<QuestionBankBean.Questions> qList;
    /**
     * Desired text size for the question, option and analysis texts; instantiateItem divides it by
     * scaledDensity before calling setTextSize.
     */
    private float size;
    /**
     * Parser handed to JsonUtil.fromJson when a server reply is turned into a RankingListBean.
     */
    private Gson gson = new Gson();
    /**
     * Passed unchanged as the first argument of every getDataFromWeb call, next to the question id
     * and the result flag.
     */
    private int cid;
    /**
     * Page being filled by the current instantiateItem call; it is only read inside that call,
     * since the listeners reach their views through the holder.
     */
    private View converView;
    /**
     * Positions whose answer is locked; only presence of the key matters, as every put stores
     * true, and option taps on a locked page do nothing.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * Positions whose submit tap has been handled, so a second tap on the same page's submit text
     * is ignored and cannot count the question twice.
     */
    private Map<Integer, Boolean> mapClick = new HashMap<>();
    /**
     * Toggle flags for multiple-choice options one to seven; true means the next tap selects. They
     * belong to the adapter, not to a page, so every multiple-choice page shares them until a
     * submit resets them.
     */
    Boolean isClick1 = true;
    Boolean isClick2 = true;
    Boolean isClick3 = true;
    Boolean isClick4 = true;
    Boolean isClick5 = true;
    Boolean isClick6 = true;
    Boolean isClick7 = true;
    /**
     * Selection state of options one to seven as "1" or "0"; the submit handler joins them in
     * order into a seven-character string and then resets them to "0".
     */
    String resultOne = "0";
    String resultTwo = "0";
    String resultThree = "0";
    String resultFour = "0";
    String resultFive = "0";
    String resultSix = "0";
    String resultSeven = "0";
    /**
     * The user's seven-digit selection string built at submit time.
     */
    String answerGet = "";
    /**
     * The seven-digit string built at submit time from each option's check value, padded with "0"
     * up to seven characters.
     */
    String answerRight = "";
    /**
     * Count of wrong verdicts; raised locally as soon as the verdict is made, whether or not the
     * report to the server succeeds.
     */
    private int errorNumber = 0;
    /**
     * Sum of scores the server returned for reports sent with result 1; changed only on the UI
     * thread inside getDataFromWeb's response handler.
     */
    private int testScore;
    /**
     * Count of right verdicts; like errorNumber, raised before the server reply.
     */
    private int answerNumber = 0;


    /**
     * Keeps the passed references; pages, questions, text size and cid stay fixed for the
     * adapter's life.
     */
    public AnswerCompitionQuedtionAdapter(AnswerCompetitionQuestionActivity context, List<View> viewList, List<QuestionBankBean.Questions> qList, float size, int cid) {
        this.context = context;
        this.viewList = viewList;
        this.qList = qList;
        this.size = size;
        this.cid = cid;
    }

    /**
     * Page count follows the view list, not the question list.
     */
    @Override
    public int getCount() {
        // A null view list yields zero pages instead of throwing.
        return viewList == null ? 0 : viewList.size();
    }

    /**
     * instantiateItem returns the page view itself as the key object, so identity comparison is
     * enough to match them.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The default PagerAdapter answer is POSITION_UNCHANGED, so notifyDataSetChanged does not
     * rebuild pages that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Only detaches the view; the same view object is filled again if the pager asks for this
     * position later, while map and mapClick keep its locked state.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }

    /////题目倒计时
    private CountDownTimerUtil timer = new CountDownTimerUtil(1000, 1000) {
        // Nothing happens on ticks; only the finish matters.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // The timer is built with 1000 and 1000; each verdict sets userData and then calls start,
        // and the finish hands userData to the activity.
        @Override
        public void onFinish() {
            // userData is set to position + 1 just before start, so answering the page at position
            // 2 passes 3 here.
            context.setCurrentView(userData);
        }
    };

    /**
     * Fills and attaches the page for one position. It finds the views, sets texts and sizes,
     * picks the layout by question type (0, 1 or 2) and installs listeners that share the
     * adapter's counters, maps and timer. Any other type value gets texts but no option listeners.
     * It returns the page view, which isViewFromObject later compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Text sizes below are size / scle; for example size 48 with a scaledDensity of 3.0 gives
        // 16 in setTextSize.
        float scle = context.getResources().getDisplayMetrics().scaledDensity;
        // A new holder per call; the listeners created below capture it, so each page's taps
        // update only that page's own views.
        final AnswerCompitionQuedtionAdapter.ViewHolder holder = new AnswerCompitionQuedtionAdapter.ViewHolder();
        // The same view is attached to the container and returned at the end, which is what
        // isViewFromObject relies on.
        converView = viewList.get(position);
        ///获取对象
        holder.tv_question = (TextView) converView.findViewById(R.id.tv_question);
        // The same size / scle value is applied to the question text, the analysis text and all
        // seven option texts.
        holder.tv_question.setTextSize(size / scle);
        holder.tv_type = (TextView) converView.findViewById(R.id.tv_singleSelection);
        holder.tv_now_number = (TextView) converView.findViewById(R.id.tv_now_number);
        holder.tv_all_number = (TextView) converView.findViewById(R.id.tv_all_number);
        ///提交
        holder.tv_submit = (TextView) converView.findViewById(R.id.tv_submit);
        holder.tv_analysis = (TextView) converView.findViewById(R.id.tv_analysis);
        // Analysis is hidden whenever the page is built and shown again only after a wrong
        // verdict.
        holder.tv_analysis.setVisibility(View.GONE);
        holder.tv_analysis.setTextSize(size / scle);
        holder.ll_answer_one = (LinearLayout) converView.findViewById(R.id.ll_answer_one);
        holder.ll_answer_two = (LinearLayout) converView.findViewById(R.id.ll_answer_two);
        holder.ll_answer_three = (LinearLayout) converView.findViewById(R.id.ll_answer_three);
        holder.ll_answer_four = (LinearLayout) converView.findViewById(R.id.ll_answer_four);
        holder.ll_answer_five = (LinearLayout) converView.findViewById(R.id.ll_answer_five);
        holder.ll_answer_six = (LinearLayout) converView.findViewById(R.id.ll_answer_six);
        holder.ll_answer_seven = (LinearLayout) converView.findViewById(R.id.ll_answer_seven);
        holder.tv_answer_one = (TextView) converView.findViewById(R.id.tv_answer_one);
        holder.tv_answer_one.setTextSize(size / scle);
        holder.tv_answer_two = (TextView) converView.findViewById(R.id.tv_answer_two);
        holder.tv_answer_two.setTextSize(size / scle);
        holder.tv_answer_three = (TextView) converView.findViewById(R.id.tv_answer_three);
        holder.tv_answer_three.setTextSize(size / scle);
        holder.tv_answer_four = (TextView) converView.findViewById(R.id.tv_answer_four);
        holder.tv_answer_four.setTextSize(size / scle);
        holder.tv_answer_five = (TextView) converView.findViewById(R.id.tv_answer_five);
        holder.tv_answer_five.setTextSize(size / scle);
        holder.tv_answer_six = (TextView) converView.findViewById(R.id.tv_answer_six);
        holder.tv_answer_six.setTextSize(size / scle);
        holder.tv_answer_seven = (TextView) converView.findViewById(R.id.tv_answer_seven);
        holder.tv_answer_seven.setTextSize(size / scle);

        holder.iv_answer_one = (ImageView) converView.findViewById(R.id.iv_answer_one);
        holder.iv_answer_two = (ImageView) converView.findViewById(R.id.iv_answer_two);
        holder.iv_answer_three = (ImageView) converView.findViewById(R.id.iv_answer_three);
        holder.iv_answer_four = (ImageView) converView.findViewById(R.id.iv_answer_four);
        holder.iv_answer_five = (ImageView) converView.findViewById(R.id.iv_answer_five);
        holder.iv_answer_six = (ImageView) converView.findViewById(R.id.iv_answer_six);
        holder.iv_answer_seven = (ImageView) converView.findViewById(R.id.iv_answer_seven);

        // Final so that every listener below can read the question of this page.
        final QuestionBankBean.Questions question = qList.get(position);

        //////当前是多少题，一共多少题
        holder.tv_all_number.setText(qList.size() + "");
        // position is zero-based, so the first page shows "1" and the last shows the total from
        // the line above.
        holder.tv_now_number.setText(position + 1 + "");
        holder.tv_question.setText(question.getQuestion());
        // The view must be in the container before it is returned as the page key.
        container.addView(viewList.get(position));
        //判断选项的内容
        if (question.getType() == 0) {
            // Type 0 is the two-choice judgement question; it reads options 0 and 1 only, so it
            // needs at least two options, and rows three to seven are hidden.
            holder.tv_type.setText("判断题");
            holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
            holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
            holder.ll_answer_three.setVisibility(View.GONE);
            holder.ll_answer_four.setVisibility(View.GONE);
            holder.ll_answer_five.setVisibility(View.GONE);
            holder.ll_answer_six.setVisibility(View.GONE);
            holder.ll_answer_seven.setVisibility(View.GONE);

            /////判断题第一个答案OnClick
            holder.ll_answer_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap locks this position in map before judging, so later taps on
                    // either row of this page are ignored.
                    if (!map.containsKey(position)) {
                        map.put(position, true);
                        // An option whose check equals 1 is the correct one. On a right tap the
                        // page reports 1, counts a right answer, starts the timer, shows the right
                        // icon and keeps the analysis hidden.
                        if (question.getOptions().get(0).getCheck() == 1) {
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                            holder.tv_analysis.setVisibility(View.GONE);
                        } else {
                            timer.userData = position + 1;
                            timer.start();
                            getDataFromWeb(cid, question.getId(), 0);
                            errorNumber++;
                            holder.iv_answer_one.setImageResource(R.mipmap.ic_error);
                            // Options are tried in order and the first with check 1 gets the right
                            // icon; since option 0 was wrong here, this normally lands on option
                            // 1.
                            if (question.getOptions().get(0).getCheck() == 1) {
                                holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                            } else if (question.getOptions().get(1).getCheck() == 1) {
                                holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                            }
                            // TextUtils.isEmpty is true for both null and "", and either case
                            // shows the fixed no-analysis text instead of a prefixed note.
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            /////判断题第二个答案OnClick
            holder.ll_answer_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the first row for option 1, with the same lock-first order and the
                    // same wrong-path marking.
                    if (!map.containsKey(position)) {
                        map.put(position, true);
                        // Here the tapped option is index 1; on a wrong tap the search below still
                        // tries index 0 first.
                        if (question.getOptions().get(1).getCheck() == 1) {
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                            holder.tv_analysis.setVisibility(View.GONE);
                        } else {
                            timer.userData = position + 1;
                            timer.start();
                            getDataFromWeb(cid, question.getId(), 0);
                            errorNumber++;
                            holder.iv_answer_two.setImageResource(R.mipmap.ic_error);
                            if (question.getOptions().get(0).getCheck() == 1) {
                                holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                            } else if (question.getOptions().get(1).getCheck() == 1) {
                                holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                            }
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (question.getType() == 1) {
            holder.tv_type.setText("单选题");
            holder.ll_answer_five.setVisibility(View.GONE);
            holder.ll_answer_six.setVisibility(View.GONE);
            holder.ll_answer_seven.setVisibility(View.GONE);
            //判断题的选项个数
            if (question.getOptions().size() == 2) {
                // Two options hide rows three and four; three options hide row four.
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.ll_answer_three.setVisibility(View.GONE);
                holder.ll_answer_four.setVisibility(View.GONE);
            } else if (question.getOptions().size() == 3) {
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.ll_answer_four.setVisibility(View.GONE);
            } else {
                // Any count other than 2 or 3 fills four rows and reads index 3, so this path
                // needs at least four options; options past the fourth are not shown.
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.tv_answer_four.setText(question.getOptions().get(3).getOption());
            }

            /////单选题第一个答案OnClick
            holder.ll_answer_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same first-tap lock as the judgement rows: map is set before any other step,
                    // so a quick second tap cannot be judged again.
                    if (!map.containsKey(position)) {
                        map.put(position, true);
                        //选项正确
                        if (question.getOptions().get(0).getCheck() == 1) {
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                            holder.tv_analysis.setVisibility(View.GONE);
                            //选项错误
                        } else {
                            timer.userData = position + 1;
                            timer.start();
                            getDataFromWeb(cid, question.getId(), 0);
                            errorNumber++;
                            holder.iv_answer_one.setImageResource(R.mipmap.ic_error);
                            // The search range follows the option count; with 3 options and option
                            // index 2 correct, tapping row one gives error on row one and right on
                            // row three. A count above 4 matches no branch here, so no right icon
                            // is placed.
                            if (question.getOptions().size() == 2) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 3) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 4) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            /////单选题第二个答案OnClick
            holder.ll_answer_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow for option index 1; the verdict and the right-row search match the
                    // first row's listener.
                    if (!map.containsKey(position)) {
                        map.put(position, true);
                        if (question.getOptions().get(1).getCheck() == 1) {
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                            holder.tv_analysis.setVisibility(View.GONE);
                        } else {
                            timer.userData = position + 1;
                            timer.start();
                            getDataFromWeb(cid, question.getId(), 0);
                            errorNumber++;
                            holder.iv_answer_two.setImageResource(R.mipmap.ic_error);
                            if (question.getOptions().size() == 2) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 3) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 4) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            /////单选题第三个答案OnClick
            holder.ll_answer_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row three is only visible when there are at least three options, so its
                    // listener reads index 2 only when that option exists.
                    if (!map.containsKey(position)) {
                        map.put(position, true);
                        if (question.getOptions().get(2).getCheck() == 1) {
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                            holder.tv_analysis.setVisibility(View.GONE);
                        } else {
                            timer.userData = position + 1;
                            timer.start();
                            getDataFromWeb(cid, question.getId(), 0);
                            errorNumber++;
                            holder.iv_answer_three.setImageResource(R.mipmap.ic_error);
                            if (question.getOptions().size() == 2) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 3) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 4) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            /////单选题第四个答案OnClick
            holder.ll_answer_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row four is only filled when the question has at least four options; the
                    // check reads index 3.
                    if (!map.containsKey(position)) {
                        map.put(position, true);
                        if (question.getOptions().get(3).getCheck() == 1) {
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                            holder.tv_analysis.setVisibility(View.GONE);
                        } else {
                            timer.userData = position + 1;
                            timer.start();
                            getDataFromWeb(cid, question.getId(), 0);
                            errorNumber++;
                            holder.iv_answer_four.setImageResource(R.mipmap.ic_error);
                            if (question.getOptions().size() == 2) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 3) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                            } else if (question.getOptions().size() == 4) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                } else if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (question.getType() == 2) {
            holder.tv_type.setText("多选题");
            holder.tv_submit.setVisibility(View.VISIBLE);
            //多选题的选项个数
            if (question.getOptions().size() == 3) {
                // Three options hide row four; four fill rows one to four, leaving rows five to
                // seven as the layout set them.
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.ll_answer_four.setVisibility(View.GONE);
            } else if (question.getOptions().size() == 4) {
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.tv_answer_four.setText(question.getOptions().get(3).getOption());
            } else if (question.getOptions().size() == 5) {
                // Counts of 5, 6 and 7 make the matching extra rows visible before filling them; a
                // count outside 3 to 7 fills no option text.
                holder.ll_answer_five.setVisibility(View.VISIBLE);
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.tv_answer_four.setText(question.getOptions().get(3).getOption());
                holder.tv_answer_five.setText(question.getOptions().get(4).getOption());
            } else if (question.getOptions().size() == 6) {
                holder.ll_answer_five.setVisibility(View.VISIBLE);
                holder.ll_answer_six.setVisibility(View.VISIBLE);
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.tv_answer_four.setText(question.getOptions().get(3).getOption());
                holder.tv_answer_five.setText(question.getOptions().get(4).getOption());
                holder.tv_answer_six.setText(question.getOptions().get(5).getOption());
            } else if (question.getOptions().size() == 7) {
                holder.ll_answer_five.setVisibility(View.VISIBLE);
                holder.ll_answer_six.setVisibility(View.VISIBLE);
                holder.ll_answer_seven.setVisibility(View.VISIBLE);
                holder.tv_answer_one.setText(question.getOptions().get(0).getOption());
                holder.tv_answer_two.setText(question.getOptions().get(1).getOption());
                holder.tv_answer_three.setText(question.getOptions().get(2).getOption());
                holder.tv_answer_four.setText(question.getOptions().get(3).getOption());
                holder.tv_answer_five.setText(question.getOptions().get(4).getOption());
                holder.tv_answer_six.setText(question.getOptions().get(5).getOption());
                holder.tv_answer_seven.setText(question.getOptions().get(6).getOption());
            }
            /////多选题第一个答案OnClick
            holder.ll_answer_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling stops once submit has put this position into map.
                    if (!map.containsKey(position)) {
                        // Two taps on row one leave resultOne at "1" after the first and "0" after
                        // the second, with the icon switching between the selected and plain
                        // pictures.
                        if (isClick1) {
                            holder.iv_answer_one.setImageResource(R.mipmap.ic_a_s);
                            resultOne = "1";
                        } else {
                            holder.iv_answer_one.setImageResource(R.mipmap.ic_a);
                            resultOne = "0";
                        }
                        // Flipped after the icon change, so the flag always tells what the next
                        // tap will do.
                        isClick1 = !isClick1;
                        }
                    }
            });

            /////多选题第二个答案OnClick
            holder.ll_answer_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows two to seven follow the same toggle pattern with their own flag, result
                    // field and pair of icons.
                    if (!map.containsKey(position)) {
                        if (isClick2) {
                            holder.iv_answer_two.setImageResource(R.mipmap.ic_b_s);
                            resultTwo = "1";
                        } else {
                            holder.iv_answer_two.setImageResource(R.mipmap.ic_b);
                            resultTwo = "0";
                        }
                        isClick2 = !isClick2;
                        }
                    }
            });

            /////多选题第三个答案OnClick
            holder.ll_answer_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!map.containsKey(position)) {
                        if (isClick3) {
                            holder.iv_answer_three.setImageResource(R.mipmap.ic_c_s);
                            resultThree = "1";
                        } else {
                            holder.iv_answer_three.setImageResource(R.mipmap.ic_c);
                            resultThree = "0";
                        }
                        isClick3 = !isClick3;
                        }
                    }
            });

            /////多选题第四个答案OnClick
            holder.ll_answer_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!map.containsKey(position)) {
                        if (isClick4) {
                            holder.iv_answer_four.setImageResource(R.mipmap.ic_d_s);
                            resultFour = "1";
                        } else {
                            holder.iv_answer_four.setImageResource(R.mipmap.ic_d);
                            resultFour = "0";
                        }
                        isClick4 = !isClick4;
                        }
                    }
            });

            /////多选题第五个答案OnClick
            holder.ll_answer_five.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row five only reacts when visible, which needs five or more options.
                    if (!map.containsKey(position)) {
                        if (isClick5) {
                            holder.iv_answer_five.setImageResource(R.mipmap.ic_e_);
                            resultFive = "1";
                        } else {
                            holder.iv_answer_five.setImageResource(R.mipmap.ic_e);
                            resultFive = "0";
                        }
                        isClick5 = !isClick5;
                        }
                    }
            });

            /////多选题第六个答案OnClick
            holder.ll_answer_six.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!map.containsKey(position)) {
                        if (isClick6) {
                            holder.iv_answer_six.setImageResource(R.mipmap.ic_f_);
                            resultSix = "1";
                        } else {
                            holder.iv_answer_six.setImageResource(R.mipmap.ic_f);
                            resultSix = "0";
                        }
                        isClick6 = !isClick6;
                        }
                    }
            });

            /////多选题第七个答案OnClick
            holder.ll_answer_seven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!map.containsKey(position)) {
                        if (isClick7) {
                            holder.iv_answer_seven.setImageResource(R.mipmap.ic_g_);
                            resultSeven = "1";
                        } else {
                            holder.iv_answer_seven.setImageResource(R.mipmap.ic_g);
                            resultSeven = "0";
                        }
                        isClick7 = !isClick7;
                        }
                    }
            });

            /////多选题点击提交按钮对答案
            holder.tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mapClick guards the submit itself; map is also set so option toggles on this
                    // page stop.
                    if (!mapClick.containsKey(position)) {
                        mapClick.put(position, true);
                        map.put(position, true);
                        // Selected options give "1" in their slot; choosing options one and three
                        // gives "1010000".
                        answerGet =  resultOne + resultTwo + resultThree + resultFour + resultFive + resultSix + resultSeven;
                        if (question.getOptions().size() == 7) {
                            // The leading + "" turns the chain into string joining, so check
                            // values are written as digits instead of being added; without it 1 +
                            // 0 + 1 would give 2.
                            answerRight = question.getOptions().get(0).getCheck() + ""
                                    + question.getOptions().get(1).getCheck()
                                    + question.getOptions().get(2).getCheck()
                                    + question.getOptions().get(3).getCheck()+""
                                    + question.getOptions().get(4).getCheck()
                                    + question.getOptions().get(5).getCheck()
                                    + question.getOptions().get(6).getCheck();
                        }else if (question.getOptions().size() == 6){
                            answerRight = question.getOptions().get(0).getCheck() + ""
                                    + question.getOptions().get(1).getCheck()
                                    + question.getOptions().get(2).getCheck()
                                    + question.getOptions().get(3).getCheck()+""
                                    + question.getOptions().get(4).getCheck()
                                    + question.getOptions().get(5).getCheck()
                                    + "0";
                            }else if (question.getOptions().size() == 5){
                            answerRight = question.getOptions().get(0).getCheck() + ""
                                    + question.getOptions().get(1).getCheck()
                                    + question.getOptions().get(2).getCheck()
                                    + question.getOptions().get(3).getCheck()+""
                                    + question.getOptions().get(4).getCheck()
                                    + "00";
                        }else if ((question.getOptions().size() == 4)){
                            answerRight = question.getOptions().get(0).getCheck() + ""
                                    + question.getOptions().get(1).getCheck()
                                    + question.getOptions().get(2).getCheck()
                                    + question.getOptions().get(3).getCheck() + "000";
                        }else {
                            answerRight = question.getOptions().get(0).getCheck() + ""
                                    + question.getOptions().get(1).getCheck()
                                    + question.getOptions().get(2).getCheck() + "0000";

                        }
                        // Both strings are written to the debug log under the tag "AAAAA" before
                        // comparing.
                        Log.d("AAAAA",answerGet + "ppppppppppppp11111111111pppppppppppppp");
                        Log.d("AAAAA",answerRight + "pppppppppppppp2222222222pppppppppppp");
                        // Only an exact match is right: every correct option chosen and nothing
                        // extra. With five options and checks 1,0,1,0,0, answerRight is "1010000",
                        // so choosing options one and three matches, while choosing only option
                        // one gives "1000000" and fails.
                        if (answerGet.equals(answerRight)) {
                            // On a right answer the right icon goes on each option whose check is
                            // 1, over as many rows as the question has; a count below 4 falls to
                            // the last branch, which covers three rows.
                            if (question.getOptions().size() == 7) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(4).getCheck() == 1) {
                                    holder.iv_answer_five.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(5).getCheck() == 1) {
                                    holder.iv_answer_six.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(6).getCheck() == 1) {
                                    holder.iv_answer_seven.setImageResource(R.mipmap.ic_right);
                                }
                            }else if (question.getOptions().size() == 6) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(4).getCheck() == 1) {
                                    holder.iv_answer_five.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(5).getCheck() == 1) {
                                    holder.iv_answer_six.setImageResource(R.mipmap.ic_right);
                                }
                            }else if (question.getOptions().size() == 5) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(4).getCheck() == 1) {
                                    holder.iv_answer_five.setImageResource(R.mipmap.ic_right);
                                }
                            }else if (question.getOptions().size() == 4) {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                            }else {
                                if (question.getOptions().get(0).getCheck() == 1) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(1).getCheck() == 1) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(2).getCheck() == 1) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            // Reported and counted after the icons; the timer then moves on after
                            // its delay.
                            getDataFromWeb(cid, question.getId(), 1);
                            answerNumber++;
                            timer.userData = position + 1;
                            timer.start();
                            holder.tv_analysis.setVisibility(View.GONE);
                        } else {
                            // userData is again position + 1 so the activity gets the next index.
                            timer.userData = position + 1;
                            timer.start();
                            errorNumber++;
                            getDataFromWeb(cid, question.getId(), 0);
                            if (!TextUtils.isEmpty(question.getNote())) {
                                holder.tv_analysis.setText("解析：" + question.getNote());
                            } else {
                                holder.tv_analysis.setText("暂无解析！");
                            }
                            holder.tv_analysis.setVisibility(View.VISIBLE);
                            // Each chosen option whose check is 0 gets the error icon; rows one to
                            // three are checked for every count, rows four to seven only when the
                            // count includes them.
                            if (resultOne.equals("1") ) {
                                // The check value is turned into text and compared with "0", so
                                // only a check of exactly 0 marks an error.
                                if ((question.getOptions().get(0).getCheck() + "").equals("0")) {
                                    holder.iv_answer_one.setImageResource(R.mipmap.ic_error);
                                }
                            }
                            if (resultTwo.equals("1") ) {
                                if ((question.getOptions().get(1).getCheck() + "").equals("0")) {
                                    holder.iv_answer_two.setImageResource(R.mipmap.ic_error);
                                }
                            }
                            if (resultThree.equals("1") ) {
                                if ((question.getOptions().get(2).getCheck() + "").equals("0")) {
                                    holder.iv_answer_three.setImageResource(R.mipmap.ic_error);
                                }
                            }
                            if (question.getOptions().size() == 4) {
                                if (resultFour.equals("1")) {
                                    if ((question.getOptions().get(3).getCheck() + "").equals("0")) {
                                        holder.iv_answer_four.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                            }
                            if (question.getOptions().size() == 5) {
                                if (resultFour.equals("1")){
                                    if ((question.getOptions().get(3).getCheck() + "").equals("0")) {
                                        holder.iv_answer_four.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                                if (resultFive.equals("1")) {
                                    if ((question.getOptions().get(4).getCheck() + "").equals("0")) {
                                        holder.iv_answer_five.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                            }
                            if (question.getOptions().size() == 6) {
                                if (resultFour.equals("1")){
                                    if ((question.getOptions().get(3).getCheck() + "").equals("0")) {
                                        holder.iv_answer_four.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                                if (resultFive.equals("1")) {
                                    if ((question.getOptions().get(4).getCheck() + "").equals("0")) {
                                        holder.iv_answer_five.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                                if (resultSix.equals("1")) {
                                    if ((question.getOptions().get(5).getCheck() + "").equals("0")) {
                                        holder.iv_answer_six.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                            }
                            if (question.getOptions().size() == 7) {
                                if (resultFour.equals("1")){
                                    if ((question.getOptions().get(3).getCheck() + "").equals("0")) {
                                        holder.iv_answer_four.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                                if (resultFive.equals("1")) {
                                    if ((question.getOptions().get(4).getCheck() + "").equals("0")) {
                                        holder.iv_answer_five.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                                if (resultSix.equals("1")) {
                                    if ((question.getOptions().get(5).getCheck() + "").equals("0")) {
                                        holder.iv_answer_six.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                                if (resultSeven.equals("1")) {
                                    if ((question.getOptions().get(6).getCheck() + "").equals("0")) {
                                        holder.iv_answer_seven.setImageResource(R.mipmap.ic_error);
                                    }
                                }
                            }
                            // Right icons are placed last, so a correct option shows right whether
                            // or not it was chosen, and a missed correct option is revealed.
                            if (question.getOptions().get(0).getCheck() == 1) {
                                holder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                            }
                            if (question.getOptions().get(1).getCheck() == 1) {
                                holder.iv_answer_two.setImageResource(R.mipmap.ic_right);
                            }
                            if (question.getOptions().get(2).getCheck() == 1) {
                                holder.iv_answer_three.setImageResource(R.mipmap.ic_right);
                            }
                            if (question.getOptions().size() == 4) {
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (question.getOptions().size() == 5) {
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(4).getCheck() == 1) {
                                    holder.iv_answer_five.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (question.getOptions().size() == 6) {
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(4).getCheck() == 1) {
                                    holder.iv_answer_five.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(5).getCheck() == 1) {
                                    holder.iv_answer_six.setImageResource(R.mipmap.ic_right);
                                }
                            }
                            if (question.getOptions().size() == 7) {
                                if (question.getOptions().get(3).getCheck() == 1) {
                                    holder.iv_answer_four.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(4).getCheck() == 1) {
                                    holder.iv_answer_five.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(5).getCheck() == 1) {
                                    holder.iv_answer_six.setImageResource(R.mipmap.ic_right);
                                }
                                if (question.getOptions().get(6).getCheck() == 1) {
                                    holder.iv_answer_seven.setImageResource(R.mipmap.ic_right);
                                }
                            }
                        }
                        // Resets the shared toggle flags and selection strings after either
                        // verdict, so the next multiple-choice page starts with nothing selected;
                        // this runs only on the first submit of a page.
                        isClick1 = true;
                        isClick2 = true;
                        isClick3 = true;
                        isClick4 = true;
                        isClick5 = true;
                        isClick6 = true;
                        isClick7 = true;
                        resultOne = "0";
                        resultTwo = "0";
                        resultThree = "0";
                        resultFour = "0";
                        resultFive = "0";
                        resultSix = "0";
                        resultSeven = "0";
                    }
                }
            });
        }

        // Returns the same view that was added to the container, matching isViewFromObject's
        // identity test.
        return viewList.get(position);
    }


    /**
     * Plain bundle of one page's views, found by id in instantiateItem; it is not stored on the
     * view, so each instantiateItem call finds the views again.
     */
    public class ViewHolder {
        private TextView tv_question;
        private TextView tv_type;
        private TextView tv_now_number;
        private TextView tv_all_number;
        private TextView tv_analysis;
        private TextView tv_submit;


        private LinearLayout ll_answer_one;
        private LinearLayout ll_answer_two;
        private LinearLayout ll_answer_three;
        private LinearLayout ll_answer_four;
        private LinearLayout ll_answer_five;
        private LinearLayout ll_answer_six;
        private LinearLayout ll_answer_seven;

        private TextView tv_answer_one;
        private TextView tv_answer_two;
        private TextView tv_answer_three;
        private TextView tv_answer_four;
        private TextView tv_answer_five;
        private TextView tv_answer_six;
        private TextView tv_answer_seven;

        private ImageView iv_answer_one;
        private ImageView iv_answer_two;
        private ImageView iv_answer_three;
        private ImageView iv_answer_four;
        private ImageView iv_answer_five;
        private ImageView iv_answer_six;
        private ImageView iv_answer_seven;
    }

    ///获取得分
    private void getDataFromWeb(int cid, int id, int result) {
        //网络判断
        if (NetworkState.networkConnected(context)) {
            // Reports one verdict to the server and, for result 1, adds the returned score to
            // testScore. Without a network connection only a toast is shown and nothing is sent;
            // the caller has already counted the answer either way.
            try {
                // The URL is API.NORMAL followed by the Base64Util.GetBase64 text of the JSON from
                // JsonUtil.getJsonCompetition(cid, id, result), then "&sign=" and the
                // Md5Util.GetMd5 value of that same encoded text joined with API.ONLY_KEY and
                // lowercased before hashing. The JSON is built twice with the same arguments.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(JsonUtil.getJsonCompetition(cid, id, result))
                        + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(JsonUtil.getJsonCompetition(cid, id, result)) + API.ONLY_KEY).toLowerCase()), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back off the main thread, so the toast is posted to the UI
                        // thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once as text; the same text is logged, parsed and, on a
                        // parse failure, used as the error message.
                        final String responseText = response.body().string();
                        Log.d("AAA",responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        // A null bean from JsonUtil.fromJson is treated as a failure and routed
                        // through onFailure, so the user sees the same retry toast.
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        // Returning here skips the UI update, so testScore is not changed when the
                        // reply cannot be parsed.
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        Log.d("AAA", rankingListBean  + ">>>>>>>>>>>22>>>>>>>>>>");
                        // The status check and testScore update run on the UI thread, so testScore
                        // is only written there.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MainActivity",rankingListBean.getStatus() + ">>>>>>>>>>>>>>>>>>");
                                // A negative status shows the server message through T.showShort
                                // and adds no score.
                                if (rankingListBean.getStatus() < 0) {
                                    T.showShort(context,rankingListBean.getMsg());
                                } else {
                                      // result is captured from the method argument; only reports
                                      // of right answers add the returned score, so with testScore
                                      // 10 and a score of 5 it becomes 15.
                                      if (result == 1){
                                      testScore = testScore + rankingListBean.getScore();
                                      }
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // A JSONException from building the JSON is only logged; no request is sent and no
                // toast is shown.
                e.printStackTrace();
            }
        } else {
            // The answer is still counted by the caller even though no report was sent.
            Toast.makeText(context, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    ///////获取错题数目，共的分数，答对的题数
    public int errorTopicNum(){
        // Number of wrong verdicts, including ones whose report failed or was never sent.
        return errorNumber;
    }

    /**
     * Sum of server-confirmed scores; it can lag behind rightTopicNum while replies are pending or
     * when reports fail.
     */
    public int TestScore(){
        return testScore;
    }

    /**
     * Number of right verdicts, counted locally at the moment of judging.
     */
    public int rightTopicNum(){
        return answerNumber;
    }
}
