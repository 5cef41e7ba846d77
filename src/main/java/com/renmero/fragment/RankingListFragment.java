/*
 * Shows a weekly or overall ranking list chosen by a radio group, and loads each list from the
 * server when its button is selected. onCreateView reads uid and lkey, binds the views, requests
 * the weekly list, then wires the listeners. Each request stores its JSON in lastRequestJson, and
 * a reply is drawn only while it still matches, so a late reply to a different tab's request does
 * not replace the current one. Results are parsed into RankingListBean and shown through a fresh
 * RankingListAdapter on the ListView.
 */
package com.renmero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.activity.LoginActivity;
import com.renmero.activity.MoreRanklistInforActivity;
import com.renmero.adapter.RankingListAdapter;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingListFragment extends Fragment {
    private RadioGroup radioGroup;
    private RadioButton rb_weekRank;
    private RadioButton rb_allRank;
    private ListView listView;
    private TextView tv_title;

    private ArrayList<RankingListBean.Data> dList;

    /**
     * These values are sent as the "type" field of the request JSON, and week_rank is the tab
     * loaded first.
     */
    private final static String week_rank = "week_rank";
    private final static String global_rank = "global_rank";
    private RankingListAdapter adapter;
    // 最后一次请求的榜单，只显示它的回复
    private String lastRequestJson;
    private Gson gson = new Gson();
    private String uid;
    private String lkey;
    private LinearLayout ll_more_information;

    private ProgressBar progressBar;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After saving state, the user-visible hint is set back to true.
        setUserVisibleHint(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_list, null);
        uid = (String) SPUtils.get(getActivity(), "uid", "");
        lkey = (String) SPUtils.get(getActivity(), "lkey", "");
        initView(view);
        try {
            // The first load is the weekly ranking, matching the button that setOnClickListener
            // checks. testJson needs uid and lkey loaded above, and initView must run first
            // because the request uses progressBar.
            getDataFromWeb(testJson(week_rank));
            L.d("AAAAAAAA", testJson(week_rank) + "???????111111111?????");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setOnClickListener();
        return view;
    }

    /**
     * Builds the request JSON with "type", "uid" and "lkey"; e.g. week_rank with no stored
     * credentials gives an object whose uid and lkey are empty strings. The returned string is
     * also the key compared against lastRequestJson.
     */
    public String testJson(String type) throws JSONException {
        JSONObject jobj = new JSONObject();

        jobj.put("type", type);
        jobj.put("uid", uid);
        jobj.put("lkey", lkey);
        return jobj.toString();
    }

    private void getDataFromWeb(final String requestJson) {
        // Recorded before sending so that the response handler can drop replies to requests that
        // were superseded.
        lastRequestJson = requestJson;
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(getActivity())) {
            // Signed the same way as the profile request: the Base64 of requestJson is the payload
            // and, after "&sign=", comes the MD5 of that Base64 plus API.ONLY_KEY, lowercased
            // before hashing.
            HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(requestJson) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(requestJson) + API.ONLY_KEY).toLowerCase()), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are not checked against lastRequestJson, so a failed older request
                    // still hides the spinner and shows the retry toast.
                    FragmentActivity ac = null;
                    try {
                        ac = getActivity();
                    } catch (Exception e2) {
                    }
                    if (ac != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText = response.body().string();
                    L.d("AAA", responseText + ">>>>>>>>>>1001>>>>>>>>>>>");
                    final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                    // A body that cannot be parsed is routed to onFailure, with the body text as
                    // the exception message.
                    if (rankingListBean == null) {
                        onFailure(call, new IOException(responseText));
                        return;
                    }
                    L.d("AAA", rankingListBean + ">>>>>>>>>>>22>>>>>>>>>>");
                    FragmentActivity ac = null;
                    try {
                        ac = getActivity();
                    } catch (Exception e2) {

                    }
                    if (ac != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This check runs on the UI thread, where lastRequestJson is also
                                // written. The comparison is by content, so if the user picks
                                // week, then global, then week again, the first weekly reply
                                // matches and is shown. A dropped reply leaves the spinner for the
                                // newer request to hide.
                                if (!requestJson.equals(lastRequestJson)) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);
                                L.d("MainActivity", rankingListBean.getStatus() + ">>>>>>>>>>>>>>>>>>");
                                // A status strictly between -10 and 0 sends the user to
                                // LoginActivity and finishes the host. A status of 0 or more shows
                                // the data, and -10 or less shows the server message.
                                if (rankingListBean.getStatus() < 0 && rankingListBean.getStatus() > -10) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                    getActivity().finish();
                                } else if (rankingListBean.getStatus() >= 0) {
                                    // A non-empty result replaces dList with a new list and builds
                                    // a new adapter each time, so no rows from the other tab
                                    // remain. An empty result hides the ListView and shows a
                                    // toast.
                                    if (rankingListBean.getData().size() > 0) {
                                        dList = new ArrayList<>();
                                        dList.clear();
                                        int size = dList.size();
                                        L.d("AAA", size + ">>>>>>>>>>>>>>>>>>>>>>>");
                                        for (RankingListBean.Data item : rankingListBean.getData()) {
                                            dList.add(item);
                                            L.d("AAA", dList.toString() + "??????????????");
                                        }
                                        adapter = new RankingListAdapter(getActivity(), dList);
                                        adapter.notifyDataSetChanged();
                                        listView.setVisibility(View.VISIBLE);
                                        listView.setAdapter(adapter);
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        T.showShort(getActivity(), "暂无数据");
                                    }
                                } else if (rankingListBean.getStatus() <= -10) {
                                    T.showShort(getActivity(), rankingListBean.getMsg());
                                }

                            }
                        });
                    }

                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setOnClickListener() {
        // The weekly button is checked before the listener is attached, so this does not start a
        // second load of the list already requested in onCreateView.
        radioGroup.check(R.id.rb_weekRank);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change updates the title and sends a new request, which becomes
                // lastRequestJson. A JSONException from testJson is only logged, and nothing is
                // sent.
                switch (checkedId) {
                    case R.id.rb_weekRank:
                        tv_title.setText("周排行榜");
                        radioGroup.check(R.id.rb_weekRank);
                        try {
                            getDataFromWeb(testJson(week_rank));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.rb_allRank:
                        tv_title.setText("总排行榜");
                        radioGroup.check(R.id.rb_allRank);
                        try {
                            getDataFromWeb(testJson(global_rank));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // Opens MoreRanklistInforActivity with the slide transition, and the intent carries no
        // data.
        ll_more_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MoreRanklistInforActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
            }
        });
    }

    /**
     * The ListView is looked up under R.id.recyclerView in fragment_ranking_list.
     */
    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        rb_weekRank = (RadioButton) view.findViewById(R.id.rb_weekRank);
        rb_allRank = (RadioButton) view.findViewById(R.id.rb_allRank);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        listView = (ListView) view.findViewById(R.id.recyclerView);
        ll_more_information = (LinearLayout) view.findViewById(R.id.ll_more_information);

    }


}
