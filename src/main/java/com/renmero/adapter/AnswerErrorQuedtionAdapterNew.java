/*
 * Runs a ViewPager of quiz pages, one pre-built view per question, each showing the question text
 * and its options in a one-column, non-scrolling list. A tap on an option goes from the inner
 * option adapter's click listener into the page's listener, which grades the answer, marks option
 * icons right or wrong, records the page in a shared map keyed by position, posts the result to
 * the server and bumps the right or wrong counter. Once a position is in the map, later taps on
 * that page are ignored, and a rebuilt page redraws its marks from the map. A correct answer
 * starts a shared one-second timer that then asks the activity to show the next page.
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
import com.renmero.activity.AnswerErrorQuestionActivityNew;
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

/**
 * 错题本
 */

public class AnswerErrorQuedtionAdapterNew extends PagerAdapter {
    /**
     * Used only to parse the server reply in getDataFromWeb.
     */
    private Gson gson = new Gson();

    //  来存放图片
    private ArrayList<Integer> arrPicList;
    /**
     * Selected-state icon per option index, paired by index with arrPicList, so both need at least
     * as many entries as any question has options.
     */
    private ArrayList<Integer> arrPicSelList;

    /**
     * Indexed the same as viewList: page i shows qList.get(i).
     */
    private List<QuestionBankBean.Questions> qList;
    /**
     * Graded pages: key is the page position, value is the chosen option indices for a wrong
     * answer or a list holding the marker 200 for a right one. The presence of a key is what locks
     * a page against further taps, and the value feeds ItemAnswerAdapter when the page is rebuilt.
     */
    private Map<Integer, ArrayList<Integer>> map = new HashMap<>();
    /**
     * Sent as the first argument to JsonUtil.getJson on every upload.
     */
    private static final String type = "answer";
    /**
     * Each page is counted at most once, because it is put into map in the same step that bumps a
     * counter and map blocks any second grading.
     */
    private int errorNumber = 0;
    private int answerNumber = 0;
    private List<View> viewList;
    private AnswerErrorQuestionActivityNew context;
    /**
     * Holds only the adapter of the most recently instantiated page; each page's click listener is
     * attached to its own instance before this field is overwritten.
     */
    private ItemAnswerAdapter itemAnsweradapter;
    private float size;
    private View converView;
    public AnswerErrorQuedtionAdapterNew(AnswerErrorQuestionActivityNew context, List<View> viewList,
                                         List<QuestionBankBean.Questions> qList, ArrayList<Integer> arrPicList, ArrayList<Integer> arrPicSelList) {
        this.context = context;
        this.viewList = viewList;
        this.qList = qList;
        this.arrPicList = arrPicList;
        this.arrPicSelList = arrPicSelList;
    }

    @Override
    public int getCount() {
        // Counts come from viewList, while instantiateItem also indexes qList with the same
        // position, so both lists are expected to match in length.
        return this.viewList == null ? 0 : this.viewList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views stay in viewList and are only detached here, so the same View object returns in
        // instantiateItem.
        container.removeView(viewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page View itself as the key object, so identity comparison
        // is enough.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * A fresh holder is built on every instantiateItem; holders are not cached on the views.
     */
    public class ViewHolder {
        private TextView tv_analysis;//分析说明
        private TextView tv_question;//问题
        private TextView tv_type;//类型
        private TextView tv_now_number;//现在的题号
        private TextView tv_all_number;//题目总数
        private TextView tv_submit;//提交答案
        private RecyclerView recyclerView;//选项RecyclerView
    }

    /**
     * 布局设置
     *
     * @param position
     */
    private ViewHolder initView(int position) {

        // The stored size is divided by scaledDensity because setTextSize(float) takes sp; a
        // stored 48 on a 3.0 scaledDensity screen gives 16sp, which draws at 48 pixels.
        size= (float) SPUtils.get(context,"size_",1.0f);

        float scle;
        scle=context.getResources().getDisplayMetrics().scaledDensity;
        final ViewHolder holder = new ViewHolder();
        converView=viewList.get(position);
        holder.tv_question = converView.findViewById(R.id.tv_question);
        holder.tv_question.setTextSize(size/scle);

        holder.tv_type = converView.findViewById(R.id.tv_singleSelection);
        holder.tv_now_number = converView.findViewById(R.id.tv_now_number);
        holder.tv_all_number = converView.findViewById(R.id.tv_all_number);
        holder.tv_submit = converView.findViewById(R.id.tv_submit);
        holder.tv_analysis = converView.findViewById(R.id.tv_analysis);
        holder.tv_analysis.setTextSize(size/scle);
        holder.recyclerView = converView.findViewById(R.id.recyclerView);
        // One column, with scrolling turned off through MyGrideLayoutManger.
        MyGrideLayoutManger gridLayoutManager = new MyGrideLayoutManger(context, 1);
        gridLayoutManager.setScrollEnabled(false);
        holder.recyclerView.setLayoutManager(gridLayoutManager);

        holder.recyclerView.setFocusable(false);
        holder.recyclerView.setEnabled(false);

        holder.recyclerView.requestDisallowInterceptTouchEvent(false);

        return holder;
    }

    /**
     * 返回数据
     *
     * @param position
     * @param holder
     * @return
     */
    private QuestionBankBean.Questions initData(int position, final ViewHolder holder) {
        final QuestionBankBean.Questions question = qList.get(position);
        // For the third of twenty questions this shows "20" as the total and "3" as the current
        // number.
        holder.tv_all_number.setText(qList.size() + "");//总题数
        holder.tv_now_number.setText((position + 1) + "");//当前题号
        holder.tv_question.setText(question.getQuestion());//题目显示
        return question;
    }

    /**
     * 加载题目页面，已作答的题目（已存入map）不再响应选项点击
     *
     * @param container
     * @param position
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // initView must run first: it binds converView and the holder to this position's view,
        // then initData fills the text, then the view is attached.
        final ViewHolder holder = initView(position);
        final QuestionBankBean.Questions question = initData(position, holder);
        container.addView(viewList.get(position));
        // Type codes: 2 is multiple choice and is the only type that shows the submit button, 0 is
        // true/false, 1 is single choice; any other code leaves the type label as laid out.
        if (question.getType() == 2) {
            holder.tv_type.setText("多选题");
            holder.tv_submit.setVisibility(View.VISIBLE);
        } else if (question.getType() == 0) {
            holder.tv_type.setText("判断题");
        } else if (question.getType() == 1) {
            holder.tv_type.setText("单选题");
        }
        // This same list object is what gets stored into map when the page is graded.
        final ArrayList<Integer> arrayAnswer = new ArrayList<>();//存放本页选中的item，每页各自一份

        // map.get(position) is null for an ungraded page, so the option list shows plain icons;
        // for a graded page it redraws the recorded marks.
        itemAnsweradapter = new ItemAnswerAdapter(context, question, arrPicList, map.get(position));
        holder.recyclerView.setAdapter(itemAnsweradapter);
        itemAnsweradapter.setItemOnClickListener(new OnRecyclerViewOnClickListener2_2() {
            // Option index to 0 or 1 selected flag, created on the first tap of a multiple-choice
            // page.
            private Map<Integer, Integer> mapClick;//本题多选的选中状态，每页各自一份

            @Override
            public void OnItemClick(View v, int pos, int clickType) {
                // Pages already in map ignore all taps.
                if (!map.containsKey(position)) {
                    if (question.getType() == 2) {
                        if (mapClick == null) {
                            mapClick = new HashMap<>();
                        }
                        //mapClick大小与选项数不一致时，将每个选项初始化为未选中
                        if (mapClick.size() != question.getOptions().size()) {
                            // Also refills the flags after a submit with nothing selected, because
                            // mapClick.clear() below empties the map.
                            for (int i = 0; i < question.getOptions().size(); i++) {
                                mapClick.put(i, 0);
                            }
                        }
                        arrayAnswer.clear();
                        ImageView iv_select = (ImageView) holder.recyclerView.getChildAt(pos).findViewById(R.id.iv_answer_one);

                        // Toggles the tapped option: flag 0 switches to the selected icon from
                        // arrPicSelList and flag 1, flag 1 back to the plain icon and flag 0.
                        if (mapClick.get(pos) == 0) {
                            iv_select.setImageResource(arrPicSelList.get(pos));
                            mapClick.put(pos, 1);
                        } else {
                            iv_select.setImageResource(arrPicList.get(pos));
                            mapClick.put(pos, 0);
                        }

                        // Rebuilds the selection in index order, e.g. flags {0:1, 1:0, 2:1} give
                        // [0, 2].
                        for (int x = 0; x < mapClick.size(); x++) {
                            if (mapClick.get(x) == 1) {
                                arrayAnswer.add(x);
                            }
                        }
                        // The submit listener is replaced on every tap; the last one wins and
                        // reads the same arrayAnswer and mapClick.
                        holder.tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!map.containsKey(position)) {
                                    if (arrayAnswer.size() > 0) {
                                        Boolean result = true;
                                        int i;
                                        // Right only if each option's flag equals its check value,
                                        // so a missing or extra pick fails; check [1,0,1] with
                                        // flags [1,0,0] is wrong.
                                        for (i = 0; i < question.getOptions().size(); i++) {
                                            if (mapClick.get(i) != question.getOptions().get(i).getCheck()) {
                                                result = false;
                                            }
                                        }
                                        if (result) {
                                            // Emptied so answerRight stores only the 200 marker.
                                            arrayAnswer.clear();//清除数据
                                            answerRight(position, holder, question);
                                            for (i = 0; i < question.getOptions().size(); i++) {
                                                if (question.getOptions().get(i).getCheck() == 1) {
                                                    getImageView(i, 1);
                                                }
                                            }
                                        } else {
                                            map.put(position, arrayAnswer);

                                            // The timer is shared by all pages, so this stops an
                                            // auto-advance still pending from a right answer on
                                            // another page.
                                            timer.cancel();//取消计时
                                            getDataFromWeb(type, 0, question.getId());
                                            errorNumber = errorNumber + 1;
                                            // Each chosen option gets the wrong icon when its
                                            // check is 0 and the right icon otherwise; the next
                                            // loop then marks every correct option right,
                                            // including ones not chosen.
                                            for (int k = 0; k < arrayAnswer.size(); k++) {
                                                if (question.getOptions().get(arrayAnswer.get(k)).getCheck() == 0) {//如果选中是错误的选项
                                                    int intValue = arrayAnswer.get(k);
                                                    getImageView(intValue, 0);
                                                } else {
                                                    int intValue = arrayAnswer.get(k);
                                                    getImageView(intValue, 1);
                                                }
                                            }
                                            for (i = 0; i < question.getOptions().size(); i++) {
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
                                    // Runs after each submit attempt on an unlocked page,
                                    // including the empty-selection case.
                                    mapClick.clear();
                                }
                            }
                        });
                    } else {//选项为单选和判断题
                        arrayAnswer.clear();
                        // Single-choice and true/false questions are graded on the first tap; the
                        // option with check 1 is the correct one.
                        if (question.getOptions().get(pos).getCheck() == 1) {
                            answerRight(position, holder, question);

                            getImageView(pos, 1);
                        } else {
                            //错误选项
                            arrayAnswer.add(pos);//添到集合中
                            map.put(position, arrayAnswer);
                            timer.cancel();//取消计时
                            getDataFromWeb(type, 0, question.getId());
                            errorNumber = errorNumber + 1;
                            getImageView(pos, 0);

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

            /**
             * 答对时记录结果、上传并延时跳到下一题
             *
             * @param position
             * @param holder
             * @param question
             */
            private void answerRight(int position, ViewHolder holder, QuestionBankBean.Questions question) {
                // The stored list then holds 200 instead of option indices; the item adapter tests
                // contains(position), so on rebuild no option with any other index gets the wrong
                // icon and only the correct options show the right icon.
                arrayAnswer.add(200);

                map.put(position, arrayAnswer);
                getDataFromWeb(type, 1, question.getId());

                answerNumber = answerNumber + 1;

                // The next page index: a right answer on position 4 makes onFinish show position
                // 5.
                timer.userData = position + 1;

                // Because of the cancel in the wrong-answer paths, only a right answer leaves this
                // running to completion.
                timer.start();

                holder.tv_analysis.setVisibility(View.GONE);
            }

            /**
             * 判断正确和错误的图标显示
             */
            private void getImageView(int pos, int type) {
                // Finds the option row by child index; type 0 sets the error icon and any other
                // value the right icon. The parameter hides the outer type field.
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

    /**
     * 向服务器提交答题结果
     */
    private void getDataFromWeb(String string, int result, int id) {
        // Without a connection nothing is sent and nothing is queued; the caller has already
        // updated map and the counters.
        if (NetworkState.networkConnected(context)) {
            try {
                // Logs the same URL that the request below builds.
                Log.d("test", API.NORMAL + Base64Util.GetBase64(JsonUtil.getJson(string, result, id)) +
                        "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(JsonUtil.getJson(string, result, id)) + API.ONLY_KEY).toLowerCase()) + ">>>>>>>>>");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // URL is API.NORMAL plus the Base64 JSON payload, then sign is the MD5 of (Base64
                // payload + API.ONLY_KEY) lowercased before hashing. The JSON is built twice, so
                // both builds must yield the same string for the sign to match.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(JsonUtil.getJson(string, result, id)) +
                        "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(JsonUtil.getJson(string, result, id)) + API.ONLY_KEY).toLowerCase()), new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // UI work from this callback is posted through runOnUiThread instead of
                        // touching views here.
                        String responseText = response.body().string();
                        Log.d("AAA",responseText+">>>>>>>>>>11>>>>>>>>>>>");
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        // An unparseable reply is routed to onFailure with the raw text as the
                        // message, so the user sees the failure toast.
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        Log.d("AAA",rankingListBean+">>>>>>>>>>>22>>>>>>>>>>");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Log.d("MainActivity", rankingListBean.getStatus() + ">>>>>>>>>>>>>>>>>>");


                                // A negative status shows the server's message; zero or positive
                                // status stays silent.
                                if (rankingListBean.getStatus() < 0) {
                                    T.showShort(context, rankingListBean.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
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
     * 错误的题数
     *
     * @return
     */
    public int errorTopicNum() {
        // Counts wrong gradings since this adapter was created; nothing resets it.
        return errorNumber;
    }

    /**
     * Counts right gradings, incremented only in answerRight.
     */
    public int rightTopicNum() {
        return answerNumber;
    }

    /**
     * 答对后延时跳到下一题
     */
    private CountDownTimerUtil timer = new CountDownTimerUtil(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // userData was set by answerRight to the page after the one just answered.
        @Override
        public void onFinish() {
            //自动跳到下一道题目
            context.setCurrentView(userData);
        }
    };

    /**
     * Lists the options of one question; arrayAnswer is the page's entry from map, or null for an
     * ungraded page.
     */
    private class ItemAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private QuestionBankBean.Questions question;
        private ArrayList<Integer> arrPicList;
        private ArrayList<Integer> arrayAnswer;
        private OnRecyclerViewOnClickListener2_2 onRecyclerViewOnClickListener;

        public ItemAnswerAdapter(Context context, QuestionBankBean.Questions question, ArrayList<Integer> arrPicList, ArrayList<Integer> arrayAnswer) {
            this.context = context;
            this.question = question;
            this.arrPicList = arrPicList;
            this.arrayAnswer = arrayAnswer;
        }

        public void setItemOnClickListener(OnRecyclerViewOnClickListener2_2 onClickListener) {
            this.onRecyclerViewOnClickListener = onClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row is not attached here; RecyclerView adds it
            // itself.
            RecyclerView.ViewHolder holder = new AnswerErrorQuedtionAdapterNew.ItemAnswerAdapter.VHolder(LayoutInflater.from(context).inflate(R.layout.item_item_answer_question, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            float scle;
            scle=context.getResources().getDisplayMetrics().scaledDensity;
            final AnswerErrorQuedtionAdapterNew.ItemAnswerAdapter.VHolder vHolder = (AnswerErrorQuedtionAdapterNew.ItemAnswerAdapter.VHolder) holder;
            // The option is fetched before the size check, relying on position being below
            // getItemCount.
            QuestionBankBean.Questions.Options option = question.getOptions().get(position);
            if (question.getOptions().size() > 0) {
                vHolder.tv_answer_one.setText(option.getOption());
                vHolder.tv_answer_one.setTextSize((float) SPUtils.get(context,"size_",1.0f)/scle);
                // Null means the page is ungraded, so each option gets its plain icon by index.
                if (arrayAnswer == null) {
                    vHolder.iv_answer_one.setImageResource(arrPicList.get(position));

                } else {
                    // A recorded wrong pick gets the error icon; the check below then overrides it
                    // for correct options.
                    if (arrayAnswer.contains(position)) {
                        vHolder.iv_answer_one.setImageResource(R.mipmap.ic_error);

                    } else {
                        vHolder.iv_answer_one.setImageResource(arrPicList.get(position));
                    }

                    // Correct options always end with the right icon on a graded page, whatever
                    // was chosen.
                    if (question.getOptions().get(position).getCheck() == 1){
                        vHolder.iv_answer_one.setImageResource(R.mipmap.ic_right);
                    }
                }

            }
            vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickType is always 1 here, and the page listener does not read it.
                    onRecyclerViewOnClickListener.OnItemClick(vHolder.itemView, position, 1);
                }
            });

        }

        @Override
        public int getItemCount() {
            // One row per option; a question with no options shows an empty list.
            return question.getOptions().size();
        }

        class VHolder extends RecyclerView.ViewHolder {
            private TextView tv_answer_one;
            private ImageView iv_answer_one;

            public VHolder(View itemView) {
                super(itemView);
                iv_answer_one = (ImageView) itemView.findViewById(R.id.iv_answer_one);
                tv_answer_one = (TextView) itemView.findViewById(R.id.tv_answer_one);
            }
        }
    }
}
