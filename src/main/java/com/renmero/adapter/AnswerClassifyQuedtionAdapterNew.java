/*
 * Shows one page per quiz question in a pager and grades the user's answer in place. Each page
 * puts the question text into pre-built views, then lists the options in a non-scrolling
 * RecyclerView whose row clicks come back to a per-page listener. Single-choice and true/false
 * questions are graded on the first click. Multiple-choice questions toggle selections and are
 * graded by a submit button. Each graded page is recorded in a shared map by position, which
 * blocks further clicks and lets the option list redraw the marks. Every result is reported to the
 * server, counted, and a correct answer starts a short timer that moves to the next page.
 */
package com.renmero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.OnRecyclerViewOnClickListener2_2;
import com.renmero.R;
import com.renmero.activity.AnswerClassifyQuestionActivityNew;
import com.renmero.bean.QuestionBankBean;
import com.renmero.bean.RankingListBean;
import com.renmero.myview.MyGrideLayoutManger;
import com.renmero.until.Base64Util;
import com.renmero.until.CountDownTimerUtil;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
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
import okhttp3.Response;

import org.json.JSONException;

public class AnswerClassifyQuedtionAdapterNew extends PagerAdapter {


    /**
     * Question data, read by position in step with viewList, so index i of both lists describes
     * the same page.
     */
    private List<QuestionBankBean.Questions> qList;
    /**
     * Page views built elsewhere. The pager adds and removes these same instances rather than
     * inflating new ones.
     */
    private List<View> viewList;
    private AnswerClassifyQuestionActivityNew context;
    private Gson gson = new Gson();
    /**
     * Page position mapped to the recorded answer for that page. Having a key means the question
     * is finished and its clicks are ignored. On a wrong answer the list holds the chosen option
     * indexes. On a correct answer it holds the marker 200.
     */
    private Map<Integer, ArrayList<Integer>> map = new HashMap<>();
    /**
     * Fixed first argument of every report sent through getDataFromWeb.
     */
    private static final String type = "answer";
    /**
     * Selected-state image resources, indexed by option position in step with arrPicList.
     */
    private ArrayList<Integer> arrPicSelList;
    private ArrayList<Integer> arrPicList;
    private ItemAnswerAdapter itemAnsweradapter;
    private View converView;
    private int errorNumber = 0;
    private int answerNumber = 0;
    private float size;
    /**
     * One-shot timer of about one second. answerRight sets userData to the next page index before
     * starting it, and onFinish hands that index to the activity, so a correct answer advances the
     * pager. A wrong answer cancels it, so the page stays.
     */
    private CountDownTimerUtil timer = new CountDownTimerUtil(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            AnswerClassifyQuedtionAdapterNew.this.context.setCurrentView(userData);
        }
    };

    public AnswerClassifyQuedtionAdapterNew(AnswerClassifyQuestionActivityNew context, List<View> viewList, List<QuestionBankBean.Questions> qList, ArrayList<Integer> arrPicList, ArrayList<Integer> arrPicSelList) {
        this.context = context;
        this.viewList = viewList;
        this.qList = qList;
        this.arrPicList = arrPicList;
        this.arrPicSelList = arrPicSelList;
    }


    @Override
    public int getCount() {
        // Page count comes from the views, not from qList, so the two lists must be the same
        // length.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps the default result, so existing pages are not recreated when the data set changes.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The held instance is reused if the page is created again.
        container.removeView(viewList.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Both helpers write into the shared page view, so a page re-created after being destroyed
        // starts again from the plain question text.
        final ViewHolder holder = initView(position);

        final QuestionBankBean.Questions question = initData(position, holder);

        container.addView(viewList.get(position));
        // Type codes as the code reads them: 2 is multiple choice and is the only one that shows
        // the submit button, 0 is true/false, 1 is single choice. Any other value leaves the type
        // label as it was.
        if (question.getType() == 2) {
            holder.tv_type.setText("多选题");
            holder.tv_submit.setVisibility(View.VISIBLE);
        } else if (question.getType() == 0) {
            holder.tv_type.setText("判断题");
        } else if (question.getType() == 1) {
            holder.tv_type.setText("单选题");
        }

        // One list per page instance, shared by the click listener and the submit listener below.
        // Each rebuilds it before grading.
        final ArrayList<Integer> arrayAnswer = new ArrayList<>();//每页各自记录本题的作答
        // Passing map.get(position) lets an already-graded page redraw its marks when it is
        // re-created. For an unanswered page this is null, and plain images are shown.
        itemAnsweradapter = new ItemAnswerAdapter(context, question, arrPicList, map.get(position));

        holder.recyclerView.setAdapter(itemAnsweradapter);

        itemAnsweradapter.setItemOnClickListener(new OnRecyclerViewOnClickListener2_2() {
            // Created lazily on the first click. Holds 0 or 1 per option index to record whether
            // that option is currently selected.
            private Map<Integer, Integer> mapClick;//本题多选的选中状态，每页各自一份

            @Override
            public void OnItemClick(View v, int pos, int clickType) {
                // A page is graded at most once. After map gets its key, every later option click
                // and submit does nothing.
                if (!map.containsKey(position)) {//判断如果集合中没有此题记录，才进行点击事件
                    if (question.getType() == 2) {
                        if (mapClick == null) {
                            mapClick = new HashMap<>();

                        }
                        // Sets every option to unselected whenever the size no longer matches the
                        // option count. This covers the first click and a click after
                        // mapClick.clear().
                        if (mapClick.size() != question.getOptions().size()) {//如果map的个数不等于 option的个数 就进行初始化
                            for (int i = 0; i < question.getOptions().size(); i++) {
                                mapClick.put(i, 0);//初始化映射个数
                            }
                        }

                        arrayAnswer.clear();
                        // The child index is taken as the option index. This needs every option
                        // row to be laid out in order in the non-scrolling list.
                        ImageView iv_select = (ImageView) holder.recyclerView.getChildAt(pos).findViewById(R.id.iv_answer_one);
                        if (mapClick.get(pos) == 0) {
                            iv_select.setImageResource(arrPicSelList.get(pos));
                            mapClick.put(pos, 1);

                        } else {
                            iv_select.setImageResource(arrPicList.get(pos));
                            mapClick.put(pos, 0);
                        }
                        // Rebuilds the selection in ascending option order. For example, if
                        // options 2 and 0 were toggled on, the list becomes [0, 2].
                        for (int x = 0; x < mapClick.size(); x++) {
                            if (mapClick.get(x) == 1) {
                                arrayAnswer.add(x);
                            }
                        }
                        // Re-registered on every option click. Each registration replaces the
                        // previous listener, which reads the same mapClick and arrayAnswer.
                        holder.tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!map.containsKey(position)) {//判断如果集合中没有此题记录，才进行点击事件
                                    if (arrayAnswer.size() > 0) {
                                        Boolean result = true;
                                        // The answer is right only if every option's selected flag
                                        // equals its check flag. For example, with checks [1,0,1],
                                        // the selection {0,2} matches. The selection {0} fails at
                                        // index 2.
                                        for (int i = 0; i < question.getOptions().size(); i++) {
                                            if (mapClick.get(i) != question.getOptions().get(i).getCheck()) {
                                                result = false;
                                            }

                                        }
                                        if (result) {
                                            arrayAnswer.clear();
                                            answerRight(position, holder, question);
                                            for (int i = 0; i < question.getOptions().size(); i++) {
                                                if (question.getOptions().get(i).getCheck() == 1) {
                                                    getImageView(i, 1);
                                                }
                                            }

                                        } else {
                                            // Recording the page before showing marks locks it and
                                            // keeps the user's picks for redraws. The timer is
                                            // cancelled so the page does not advance.
                                            map.put(position, arrayAnswer);
                                            timer.cancel();

                                            getDataFromWeb(type, 0, question.getId());
                                            errorNumber += 1;

                                            // Each picked option gets a cross if it is wrong and a
                                            // tick if it is right. The next loop then ticks every
                                            // correct option, including any the user missed.
                                            for (int a = 0; a < arrayAnswer.size(); a++) {
                                                if (question.getOptions().get(arrayAnswer.get(a)).getCheck() == 0) {//设置显示打叉对号

                                                    getImageView(arrayAnswer.get(a), 0);


                                                } else {
                                                    getImageView(arrayAnswer.get(a), 1);
                                                }


                                            }
                                            for (int i = 0; i < question.getOptions().size(); i++) {
                                                if (question.getOptions().get(i).getCheck() == 1) {
                                                    getImageView(i, 1);
                                                }
                                            }

                                            if (!TextUtils.isEmpty(question.getNote())) {
                                                holder.tv_analysis.setText("解析：" + question.getNote());

                                            } else {
                                                holder.tv_analysis.setText("暂无解析！");
                                            }
                                            holder.tv_analysis.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        T.showShort(context, "请先选择你认为对的选项！");
                                    }

                                    // Runs after every submit, including the empty-selection
                                    // toast. The next option click therefore starts from an
                                    // all-zero selection map.
                                    mapClick.clear();
                                }
                            }
                        });
                    } else {
                        // Single-choice and true/false path. One click decides the result.
                        arrayAnswer.clear();

                        if (question.getOptions().get(pos).getCheck() == 1) {//判断是否选中正确答案
                            answerRight(position, holder, question);
                            getImageView(pos, 1);
                        } else {
                            // The wrong pick is stored as this page's record, so a redraw shows
                            // its cross and the ticks on the correct options.
                            arrayAnswer.add(pos);
                            map.put(position, arrayAnswer);
                            timer.cancel();
                            getDataFromWeb(type, 0, question.getId());
                            errorNumber += 1;
                            getImageView(pos, 0);//设置显示打叉对号
                            for (int i = 0; i < question.getOptions().size(); i++) {
                                if (question.getOptions().get(i).getCheck() == 1) {
                                    getImageView(i, 1);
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
            }

            private void answerRight(int position, ViewHolder holder, QuestionBankBean.Questions question) {
                // The marker 200 only has to make the record non-empty. On redraw, no option
                // normally matches it, so only the correct options show ticks.
                arrayAnswer.add(200);
                map.put(position, arrayAnswer);
                getDataFromWeb(type, 1, question.getId());
                answerNumber += 1;
                // Sets the next page index for the timer's onFinish. For example, a correct answer
                // on page 3 (position 2) moves to position 3.
                timer.userData = position + 1;
                timer.start();
                holder.tv_analysis.setVisibility(View.GONE);
            }

            // Type 0 draws a cross and any other value draws a tick, on the option row at index
            // pos of this page's list.
            private void getImageView(int pos, int type) {//设置显示打叉对号
                ImageView iv_right = (ImageView) holder.recyclerView.getChildAt(pos).findViewById(R.id.iv_answer_one);
                if (type == 0) {
                    iv_right.setImageResource(R.mipmap.ic_error);
                } else {
                    iv_right.setImageResource(R.mipmap.ic_right);
                }
            }
        });

        return viewList.get(position);
    }

    private ViewHolder initView(int postion) {
        // The stored size is divided by scaledDensity because setTextSize takes sp. For example, a
        // stored 48 at density 3 gives 16 sp, which is drawn as 48 pixels, so the stored value
        // acts as a pixel size. The default 1.0f comes out very small.
        size = (float) SPUtils.get(context, "size_", 1.0f);
        float  scle = context.getResources().getDisplayMetrics().scaledDensity;
        ViewHolder holder = new ViewHolder();
        converView = viewList.get(postion);
        holder.tv_question = (TextView) converView.findViewById(R.id.tv_question);//题目
        holder.tv_question.setTextSize(size/scle);

        holder.tv_type = (TextView) converView.findViewById(R.id.tv_singleSelection);//题型 单选、多选、判断
        holder.tv_now_number = (TextView) converView.findViewById(R.id.tv_now_number);//当前题目号码
        holder.tv_all_number = (TextView) converView.findViewById(R.id.tv_all_number);//题目总数
        holder.tv_submit = (TextView) converView.findViewById(R.id.tv_submit);
        holder.tv_analysis = (TextView) converView.findViewById(R.id.tv_analysis);
        holder.tv_analysis.setTextSize(size/scle);
        holder.recyclerView = (RecyclerView) converView.findViewById(R.id.recyclerView);
        // One column with scrolling turned off, so all option rows stay laid out for the
        // child-index lookups in the click code.
        MyGrideLayoutManger gridLayoutManager = new MyGrideLayoutManger(context, 1);
        gridLayoutManager.setScrollEnabled(false);
        holder.recyclerView.setLayoutManager(gridLayoutManager);
        holder.recyclerView.setFocusable(false);
        holder.recyclerView.setEnabled(false);
        holder.recyclerView.requestDisallowInterceptTouchEvent(false);
        return holder;
    }

    private QuestionBankBean.Questions initData(int postion, ViewHolder holder) {
        QuestionBankBean.Questions question = qList.get(postion);
        // Both numbers are written as strings. The current number is 1-based.
        holder.tv_all_number.setText(qList.size() + "");
        holder.tv_now_number.setText((postion + 1) + "");
        holder.tv_question.setText(question.getQuestion());
        return question;
    }

    /**
     * Holds the widgets of one page. A new one is made on each instantiateItem, pointing into the
     * reused page view.
     */
    public class ViewHolder {

        private TextView tv_type, tv_question, tv_now_number, tv_all_number, tv_submit, tv_analysis;
        private RecyclerView recyclerView;
    }

    /**
     * Lists one question's options. It draws the plain, cross or tick image from the page's
     * recorded answer, and forwards row clicks to the page listener.
     */
    private class ItemAnswerAdapter extends RecyclerView.Adapter {
        private Context context;
        private QuestionBankBean.Questions question;
        private ArrayList<Integer> arrPicList;
        /**
         * The page's record from map, or null when unanswered. It is a reference to the stored
         * list, not a copy.
         */
        private ArrayList<Integer> arrayAnswer;
        private OnRecyclerViewOnClickListener2_2 onRecyclerViewOnClickListener;

        public ItemAnswerAdapter(Context context, QuestionBankBean.Questions question, ArrayList<Integer> arrPicList, ArrayList<Integer> arrayAnswer) {
            this.context = context;
            this.question = question;
            this.arrPicList = arrPicList;
            this.arrayAnswer = arrayAnswer;
        }

        public void setItemOnClickListener(OnRecyclerViewOnClickListener2_2 onRecyclerViewOnClickListener) {
            this.onRecyclerViewOnClickListener = onRecyclerViewOnClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            RecyclerView.ViewHolder vh = new VHolder(LayoutInflater.from(context).inflate(R.layout.item_item_answer_question, null));
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            float scle = context.getResources().getDisplayMetrics().scaledDensity;
            final VHolder vHolder = (VHolder) holder;
            final QuestionBankBean.Questions.Options option = question.getOptions().get(position);
            // This check comes after get(position) has already read the option. Binding only
            // happens when getItemCount is positive, so the list is non-empty here anyway.
            if (question.getOptions().size() > 0) {

                vHolder.tv_answer_one.setText(option.getOption());
                vHolder.tv_answer_one.setTextSize((float) SPUtils.get(context, "size_", 1.0f)/scle);
                if (arrayAnswer == null) {
                    vHolder.iv_answer_one.setImageResource(arrPicList.get(position));

                } else {
                    // Draws the cross first, then lets a correct option override it with a tick. A
                    // picked correct option therefore shows a tick.
                    if (arrayAnswer.contains(position)) {
                        vHolder.iv_answer_one.setImageResource(R.mipmap.ic_error);
                    } else {
                        vHolder.iv_answer_one.setImageResource(arrPicList.get(position));
                    }
                    if (question.getOptions().get(position).getCheck() == 1) {
                        vHolder.iv_answer_one.setImageResource(R.mipmap.ic_right);

                    }

                }


            }
            vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click type is always 1. The page listener does not read it.
                    onRecyclerViewOnClickListener.OnItemClick(vHolder.itemView, position, 1);
                }

            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the option list, so arrPicList must have at least this many
            // entries.
            return question.getOptions().size();
        }

        class VHolder extends RecyclerView.ViewHolder {

            private ImageView iv_answer_one;
            private TextView tv_answer_one;

            public VHolder(View itemView) {
                super(itemView);
                iv_answer_one = (ImageView) itemView.findViewById(R.id.iv_answer_one);
                tv_answer_one = (TextView) itemView.findViewById(R.id.tv_answer_one);
            }
        }
    }

    /**
     * Reports one graded answer: result is 1 when right and 0 when wrong. The JSON of type, result
     * and id is Base64 encoded into the URL. The sign is the MD5 of that Base64 text plus
     * API.ONLY_KEY, lowercased before hashing. With no network, only a toast is shown, and the
     * counters updated by the caller still change.
     */
    private void getDataFromWeb(final String type, final int result, int id) {
        if (NetworkState.networkConnected(context)) {
            try {
                // Builds the same URL as the request below and only logs it. A JSON failure here
                // is printed and the request is still attempted.
                Log.d("test", API.NORMAL + Base64Util.GetBase64(JsonUtil.getJson(type, result, id)) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(JsonUtil.getJson(type, result, id)) + API.ONLY_KEY).toLowerCase()) + ">>>>>>>>>");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(JsonUtil.getJson(type, result, id)) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(JsonUtil.getJson(type, result, id)) + API.ONLY_KEY).toLowerCase()), new okhttp3.Callback() {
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
                        String responseText = response.body().string();
                        Log.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        // A response that cannot be parsed is treated as a failure and shows the
                        // same retry toast.
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        Log.d("AAA", rankingListBean + ">>>>>>>>>>>22>>>>>>>>>>");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MainActivity", rankingListBean.getStatus() + ">>>>>>>>>>>>>>>>>>");

                                // A negative status is read as a server-side error, and its
                                // message is shown. Other statuses are silent.
                                if (rankingListBean.getStatus() < 0) {
                                    T.showShort(context, rankingListBean.getMsg());
                                }

                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Count of wrong answers graded since this adapter was made. A page is graded once, so each
     * question adds at most one to either count.
     */
    public int errorTopicNum() {
        return errorNumber;

    }

    /**
     * Count of correct answers, increased in answerRight.
     */
    public int rightTopicNum() {
        return answerNumber;

    }

}
