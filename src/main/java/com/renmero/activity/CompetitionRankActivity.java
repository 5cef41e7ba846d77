/*
 * Shows the ranking list for one contest. onCreate reads the stored uid and lkey and the contest
 * id from the launching intent, binds the views, and fires one signed request. The request body is
 * a small JSON object from testJson, Base64-encoded into the URL and signed with an MD5 over the
 * encoded text plus API.ONLY_KEY. The reply arrives in an OkHttp callback, and every view change
 * is posted back with runOnUiThread. The reply status decides whether the login screen opens, the
 * ListView is filled, or the server message is shown.
 */
package com.renmero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.adapter.CompetitionRankAdapter;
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

public class CompetitionRankActivity extends AppCompatActivity {

    /**
     * One Gson instance is reused to parse the reply from this screen.
     */
    private Gson gson = new Gson();
    private ImageView iv_back;
    private String lkey;
    private String uid;
    /**
     * Contest id passed by the caller under the extra "cid". It is 0 when the extra is absent and
     * is sent to the server as is.
     */
    private int cid;
    private ProgressBar progressBar;
    private CompetitionRankAdapter adapter;
    private ListView listView;
    /**
     * Rows handed to the adapter; each successful reply replaces this with a fresh list.
     */
    private ArrayList<RankingListBean.Data> dList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_rank);
        StatusBarCompat.setStatusBarColor(this,0xFF4E7CFF,true);
        // SPUtils is read with an empty-string default, so uid and lkey are "" rather than null
        // when nothing was saved. The cast relies on a String having been stored under these keys.
        uid = (String) SPUtils.get(this,"uid","");
        lkey = (String) SPUtils.get(this,"lkey","");
        cid = getIntent().getIntExtra("cid",0);
        // initView must run before getDataFromWeb, which touches progressBar at once. It must also
        // run before setOnClickListener, which needs iv_back.
        initView();
        //请求网络数据
        getDataFromWeb();
        setOnClickListener();

    }
    /**
     * Builds the request JSON anew on each call, for example
     * {"type":"contest_rank","cid":12,"uid":...,"lkey":...}. It is called twice per request, once
     * for the URL payload and once for the sign input.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "contest_rank");
        jobj.put("cid", cid);
        jobj.put("uid", uid);
        jobj.put("lkey",lkey);
        String data =jobj.toString();
        return data;
    }
    private void getDataFromWeb() {
        // The spinner is shown first, and the response and failure paths below hide it again.
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(this)) {
            try {
                //将JSON形式的字符串进行base64编码，加上密钥后通过md5得到sign参数，再请求areq.php
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson())+"&sign="+Md5Util.GetMd5((Base64Util.GetBase64(testJson())+API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body into memory, and an OkHttp body can be
                        // consumed only once. The text is kept so it can be used both for parsing
                        // and as the failure message.
                        String responseText = response.body().string();
                        L.d("AAA",responseText+">>>>>>>>>>1001>>>>>>>>>>>");
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        // A reply that does not parse into RankingListBean is routed through
                        // onFailure with the raw text. The user then sees the same retry toast as
                        // for a network error.
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA",rankingListBean+">>>>>>>>>>>22>>>>>>>>>>");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                L.d("MainActivity",rankingListBean.getStatus()+">>>>>>>>>>>>>>>>>>");
                                // Status split: -1 to -9 opens the login screen and finishes this
                                // one; 0 and above fills the list; -10 and below shows getMsg. For
                                // example, -3 opens login, while -10 stays here and shows the
                                // message.
                                if (rankingListBean.getStatus()<0&&rankingListBean.getStatus()>-10){
                                    startActivity(new Intent(CompetitionRankActivity.this,LoginActivity.class));
                                    CompetitionRankActivity.this.overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                    CompetitionRankActivity.this.finish();
                                }else if(rankingListBean.getStatus()>=0){
                                    // An empty data list leaves the ListView untouched and only
                                    // shows a "no data yet" toast.
                                    if (rankingListBean.getData().size()>0){
                                        // Items are copied one by one into a new list owned by
                                        // this screen, which the new adapter then receives.
                                        dList = new ArrayList<>();
                                        for (RankingListBean.Data item : rankingListBean.getData()) {
                                            dList.add(item);
                                            L.d("AAA",dList.toString()+"??????????????");
                                        }
                                        adapter = new CompetitionRankAdapter(CompetitionRankActivity.this,dList);
                                        adapter.notifyDataSetChanged();
                                        listView.setAdapter(adapter);
                                    }else {
                                        T.showShort(CompetitionRankActivity.this,"暂无数据");
                                    }
                                }else if (rankingListBean.getStatus()<=-10){
                                    T.showShort(CompetitionRankActivity.this,rankingListBean.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Reached both from OkHttp on a failed call and directly from onResponse
                        // for an unparseable body. Either way it hides the spinner and shows a
                        // retry toast on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(CompetitionRankActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // If building the JSON throws, the stack trace is printed and no request is sent.
                e.printStackTrace();
            }
        } else {
            // Without a connection no request is made; the spinner is hidden and the user is asked
            // to check network settings.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }
    private void setOnClickListener() {
        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen without setting any result.
                finish();
            }
        });
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        iv_back = findViewById(R.id.iv_back);
        listView = findViewById(R.id.listView);
    }

}
