/*
 * Fetches the list of competitions from the server and shows them in a single-column list, then
 * reacts to taps on each row by showing a participants dialog, opening the ranking page, or
 * starting a second request that launches the answering screen. Both requests carry a signed
 * Base64 payload built from the cached uid and lkey. Each response is parsed with Gson on the
 * callback thread and handled on the UI thread, where the status code decides between sending the
 * user to login, showing the server's message, or using the data. The competition list stored by
 * the first request is read again by the click handler and the second request, so taps only work
 * after a successful load.
 */
package com.renmero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.activity.AnswerCompetitionQuestionActivity;
import com.renmero.activity.CompetitionRankActivity;
import com.renmero.activity.LoginActivity;
import com.renmero.adapter.StudycircleAdapter;
import com.renmero.adapter.StudycircleparticipatorListener;
import com.renmero.bean.CompetitionBean;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StudycircleFragment extends Fragment{

    private TextView tv_no_info;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Competitions from the latest successful list response; row positions from the adapter index
     * into this list, and it is replaced on each load.
     */
    private ArrayList<CompetitionBean.Data> dList;
    private Gson gson = new Gson();
    private StudycircleAdapter adapter;
    /**
     * Question ids passed to the answering screen, filled from idList by the second request.
     */
    private List<String> ids;
    private List<RankingListBean.Data> idList;
    /**
     * Id of the competition being started, copied from the tapped row just before launching the
     * answering screen.
     */
    private int cid_;
    private String uid,lkey;
    /**
     * Millisecond gap between a competition's start and the Beijing clock, overwritten for every
     * item, so the adapter receives the gap of the last item in the list.
     */
    private long timer;

    /**
     * Besides the default state saving, marks this fragment as visible to the user each time its
     * state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_study_circle,null);
        // 从缓存中获取参数
        uid = (String) SPUtils.get(getActivity(),"uid","");
        lkey =(String) SPUtils.get(getActivity(),"lkey","");

        // Views must be bound before the request starts, because getDataFromWeb shows the progress
        // bar immediately.
        initView(view);
        getDataFromWeb();
        return view;
    }

    /**
     * Loads the competition list; without a connection it only hides the progress bar and shows a
     * toast.
     */
    private void getDataFromWeb() {
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(getActivity())) {
            try {
                // The JSON payload is Base64-encoded and appended to the base URL, and the sign is
                // the MD5 of that Base64 text joined with the fixed key, lowercased as a whole
                // before hashing.
                String address = API.NORMAL + Base64Util.GetBase64(GetJson.getJson("contests", uid, lkey)) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(GetJson.getJson("contests", uid, lkey)) + API.ONLY_KEY).toLowerCase());

                HttpUtil.sendOkhttpRequest(address, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A null activity means the fragment is no longer attached, so there is
                        // nowhere to show the failure and the callback ends.
                        if ((getActivity()==null)){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so the text is kept for logging, parsing
                        // and as the failure message.
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>1001>>>>>>>>>>>");
                        final CompetitionBean competitionBean = JsonUtil.fromJson(gson, responseText, CompetitionBean.class);
                        // A response that parses to null is treated like a network failure, with
                        // the raw text as the exception message, so the user sees the same retry
                        // toast.
                        if (competitionBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA", competitionBean + ">>>>>>>>>>>22>>>>>>>>>>");

                        if ((getActivity()==null)){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                L.d("MainActivity", competitionBean.getMsg() + ">>>>>>>>>>>>>>>>>>");
                                L.d("MainActivity", competitionBean.getStatus() + ">>>>>>>>>>>>>>>>>>");
                                // status: -1~-9 重新登录  <=-10 提示信息
                                if (competitionBean.getStatus() < 0 && competitionBean.getStatus()>-10) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().overridePendingTransition(R.anim.translate_right_in,
                                            R.anim.translate_right_out);
                                    getActivity().finish();
                                } else if (competitionBean.getStatus() >= 0) {
                                    if (competitionBean.getData().size() > 0){
                                        // A fresh list and a fresh adapter are made for every
                                        // successful load, and the click listener below reads this
                                        // new list.
                                        dList= new ArrayList<>();
                                        for (CompetitionBean.Data item:competitionBean.getData()){
                                            // Each item gets an absolute local timestamp of its
                                            // start, so the adapter can count down against the
                                            // device clock.
                                            long remainTime = getLocalBeginTime(item);
                                            item.setRemainTime(remainTime);
                                            dList.add(item);
                                            L.d("AAA",dList.toString()+"??????????????");
                                        }
                                        adapter = new StudycircleAdapter(getActivity(),dList,timer);
                                        recyclerView.setAdapter(adapter);
                                        adapter.setItemOnClickListener(new StudycircleparticipatorListener() {
                                            @Override
                                            public void OnItemClick(View v,int position,int num) {
                                                // 1 参赛者弹窗 2 排名页 3 开始答题
                                                if (num == 1){
                                                    showNoticeDialog();
                                                }else if (num == 2){
                                                    Intent intent = new Intent(getActivity(),CompetitionRankActivity.class);
                                                    // The ranking page gets the id of the tapped
                                                    // competition.
                                                    intent.putExtra("cid",dList.get(position).getId());
                                                    startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.translate_right_in,
                                                            R.anim.translate_right_out);
                                                }else if (num == 3){
                                                    L.d("cid",dList.get(position).getId()+"||||||||||||||||||||||");
                                                    // Calls the overload taking a position, which
                                                    // requests the questions for that competition before
                                                    // opening the answering screen.
                                                    getDataFromWeb(position);
                                                }
                                            }
                                        });
                                    }else{
                                        // An empty list shows the no-data label and a short toast
                                        // instead of an adapter, so any adapter from an earlier
                                        // load stays in place.
                                        FragmentActivity ac = null;
                                        try {
                                            ac = getActivity();
                                        } catch (Exception e1) {
                                        }
                                        if (ac != null){
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tv_no_info.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                        T.showShort(getActivity(),"暂无数据");
                                    }
                                }else if (competitionBean.getStatus()<=-10){
                                    T.showShort(getActivity(),competitionBean.getMsg());
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    // 计算比赛开始时对应的本地时间戳
    private long getLocalBeginTime(CompetitionBean.Data item) {
        // Formatting now in GMT+08 and parsing that text back with the device's default zone gives
        // a Date whose wall-clock reading matches Beijing's, in the same zone the begin text is
        // parsed in.
        SimpleDateFormat beijingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        beijingFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String beijingNowText = beijingFormat.format(new Date());//系统时间
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beijingNow=null;
        try {
            // The formatted text drops milliseconds, so the computed gap can be off by less than
            // one second.
            beijingNow = df.parse(beijingNowText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date beginTime=null;
        try {
            beginTime = df.parse(item.getBegin());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: if begin reads 90 minutes after Beijing's current wall-clock time, diffTime is
        // 5,400,000 ms, and the result is the device's current millis plus 5,400,000.
        long diffTime = beginTime.getTime()-beijingNow.getTime();
        timer = diffTime;
        L.d("time",diffTime+"....time.......");
        long curTime = System.currentTimeMillis();
        // Adding the gap to the device clock gives a local instant that holds even when the device
        // is not set to Beijing time.
        return curTime+diffTime;
    }

    /**
     * Builds the payload for starting one competition: the type, the id of the competition at the
     * given list position, and the cached uid and lkey.
     */
    public String testJsonTwo(int pos) throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type","contest_begin");
        jobj.put("cid",dList.get(pos).getId());
        jobj.put("uid",uid);
        jobj.put("lkey",lkey);
        return jobj.toString();
    }

    /**
     * Requests the data for the competition at the given row; its ids go to the answering screen
     * together with the row's name, start text and duration in minutes.
     */
    private void getDataFromWeb(final int position) {
        progressBar.setVisibility(View.VISIBLE);
        // Both lists are reset before the request, so ids from an earlier tap never reach the next
        // answering screen.
        idList = new ArrayList<>();
        ids = new ArrayList<>();
        if (NetworkState.networkConnected(getActivity())) {
            try {
                // Signed the same way as the list request, building testJsonTwo's payload twice.
                String address = API.NORMAL + Base64Util.GetBase64(testJsonTwo(position)) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(testJsonTwo(position)) + API.ONLY_KEY).toLowerCase());
                HttpUtil.sendOkhttpRequest(address, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if ((getActivity()==null)){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA", rankingListBean + ">>>>>>>>>>11>>>>>>>>>>>");
                        if ((getActivity()==null)){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // status: -1~-9 重新登录  <=-10 提示信息
                                if (rankingListBean.getStatus() < 0 && rankingListBean.getStatus()>-10) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().overridePendingTransition(R.anim.translate_right_in,
                                            R.anim.translate_right_out);
                                    getActivity().finish();
                                } else if (rankingListBean.getStatus() > 0) {
                                    for (RankingListBean.Data item:rankingListBean.getData()){
                                        idList.add(item);
                                    }
                                    // Only the id of each returned entry is kept, in server order,
                                    // as the string list sent with the intent.
                                    for (int i = 0 ; i < idList.size() ; i++){
                                        ids.add(idList.get(i).getId());
                                    }
                                    // The position comes from the tapped row and indexes the list
                                    // that was current when the click listener was created.
                                    CompetitionBean.Data data = dList.get(position);
                                    cid_ = data.getId();
                                    // The cast holds because ids is always assigned a new
                                    // ArrayList before the request.
                                    startActivity(new Intent(getActivity(), AnswerCompetitionQuestionActivity.class)
                                            .putExtra("cid",cid_)
                                            .putExtra("name",data.getName())
                                            .putExtra("startTimer",data.getBegin())
                                            .putExtra("min",data.getMinute())
                                            .putStringArrayListExtra("ids", (ArrayList<String>) ids));
                                    getActivity().overridePendingTransition(R.anim.translate_right_in,
                                            R.anim.translate_right_out);
                                }else if (rankingListBean.getStatus() <= -10) {
                                    T.showShort(getActivity(),rankingListBean.getMsg());
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the three views and gives the list a one-column grid layout, which lays items out like
     * a vertical list.
     */
    private void initView(View view) {
        tv_no_info = (TextView) view.findViewById(R.id.tv_no_info);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // 单列网格布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Shows the participants layout in a plain dialog with no buttons; tapping outside closes it.
     */
    public void showNoticeDialog() {
        //加载布局文件
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_participator, null);

        new AlertDialog.Builder(getActivity())
                .setView(view)
                .show()
                .setCanceledOnTouchOutside(true);   //点击外部可以取消显示
    }
}
