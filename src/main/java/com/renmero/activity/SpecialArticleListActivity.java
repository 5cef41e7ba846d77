/*
 * Shows a three-column grid of the articles in one album. It reads the saved uid and lkey and the
 * intent's "dir" and "name", requests "book_list" from the server, and keeps only the entries
 * whose dir matches. The OkHttp callback parses the reply on a background thread and does all view
 * work through runOnUiThread. Pull-to-refresh repeats the same request and rebuilds the list and
 * adapter each time. isPause and isHome record how the screen was left, and onDestroy broadcasts
 * "startMusic" when the saved isPlay flag is on.
 */
package com.renmero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renmero.API;
import com.renmero.OnRecyclerViewOnClickListener;
import com.renmero.R;
import com.renmero.adapter.ArticleListAdapter;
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 专辑文章列表
 */
public class SpecialArticleListActivity extends AppCompatActivity {
    private XRecyclerView recyclerView;
    private Gson gson = new Gson();
    private String uid;
    private String lkey;
    private List<RankingListBean.Data> dataList;

    private ArticleListAdapter adapter;
    private TextView tv_title;
    private ImageView iv_back;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    /**
     * Copy of the saved isPlay flag, read once in initData; initView uses it to set isOpen and the
     * fab icon.
     */
    private boolean isPlay;
    /**
     * True while the fab shows music as on; each fab tap flips it and writes the opposite value to
     * isPlay.
     */
    private boolean isOpen = false;
    /**
     * Stays true unless an item tap opens ArticleContentActivity; onPause reads it to tell that
     * exit apart from any other pause.
     */
    private boolean isPause = true;
    /**
     * Becomes true once the activity is paused by anything other than an article tap, and onResume
     * checks it.
     */
    private boolean isHome = false;
    private int dir;
    private String name;
    /**
     * Passed to startActivityForResult when an article is opened.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Returned through setResult in onDestroy.
     */
    public static final int RESULT_CODE = 0;
    private boolean isFirstRefrsh; // 判断是否是第一次刷新 第一次显示进度，其他进度不显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        StatusBarCompat.setStatusBarColor(this, 0xff4e7cff, true);
        // The order matters: initView reads name and isPlay from initData, and getDataFormWeb
        // needs the progressBar and recyclerView that initView finds.
        initData();
        initView();
        getDataFormWeb();
        setOnClickListener();

    }

    private void initData() {
        uid = (String) SPUtils.get(this, "uid", "");
        lkey = (String) SPUtils.get(this, "lkey", "");
        isPlay = (boolean) SPUtils.get(this, "isPlay", true);

        // Falls back to 0 without the extra, so only entries with dir 0 would then be kept.
        dir = getIntent().getIntExtra("dir",0);
        name = getIntent().getStringExtra("name");
        L.d("SpecialArticleListActivity",dir+"》》》》》》》》》》");
        // Makes the first load show the progress bar.
        isFirstRefrsh = true;
    }

    private void getDataFormWeb() {

        if(isFirstRefrsh){
            progressBar.setVisibility(View.VISIBLE);
        }
        if (NetworkState.networkConnected(this)) {
            try {
                // Logs the request URL: API.NORMAL plus the Base64 of the request JSON, then
                // "&sign=" plus the MD5 of that Base64 joined with API.ONLY_KEY, where the joined
                // string is lowercased before hashing.
                L.d("AAA", API.NORMAL + Base64Util.GetBase64(GetJson.getJson("book_list", uid, lkey)) + "&sign="
                        + Md5Util.GetMd5((Base64Util.GetBase64(GetJson.getJson("book_list", uid, lkey)) + API.ONLY_KEY)
                        .toLowerCase()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Rebuilds the same signed URL for the real request; GetJson.getJson can throw
                // JSONException, which skips the request.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(GetJson.getJson("book_list", uid, lkey)) + "&sign="
                        + Md5Util.GetMd5((Base64Util.GetBase64(GetJson.getJson("book_list", uid, lkey)) + API.ONLY_KEY)
                        .toLowerCase()), new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on OkHttp's worker thread, so the body is read and parsed here and
                        // only view updates are posted to the UI thread.
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>" + 11 + ">>>>>>>>>>>");
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        // A reply that parses to null goes through onFailure with the raw text as
                        // the message, giving the same toast as a network error.
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress bar is hidden whatever status comes back.
                                progressBar.setVisibility(View.GONE);
                                // A status below 0 and above -10 opens LoginActivity and finishes
                                // this screen, so Back does not return to it.
                                if (rankingListBean.getStatus() < 0 && rankingListBean.getStatus() > -10) {
                                    startActivity(new Intent(SpecialArticleListActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                    finish();
                                } else if (rankingListBean.getStatus() >= 0) {
                                    // A new list on each load, so a refresh replaces the old items
                                    // instead of appending.
                                    dataList = new ArrayList<RankingListBean.Data>();

                                    for (RankingListBean.Data dItem : rankingListBean.getData()) {
                                        // An entry is kept only if its string form contains "dir"
                                        // and getDir() equals the album's dir; for example, with
                                        // dir 3 an entry whose getDir() is 5 is dropped.
                                        if (dItem.toString().contains("dir"))
                                            if (dItem.getDir()==dir) {
                                                L.d("SpecialArticleListActivity", dir + ">>>>");
                                                L.d("SpecialArticleListActivity", dItem.toString());
                                                dataList.add(dItem);
                                            }
                                    }

                                    adapter = new ArticleListAdapter(SpecialArticleListActivity.this, dataList);
                                    recyclerView.setAdapter(adapter);
                                    // Ends the pull-to-refresh animation once the new adapter is
                                    // set.
                                    recyclerView.refreshComplete();
                                    adapter.setItemOnClickListener(new OnRecyclerViewOnClickListener() {
                                        @Override
                                        public void OnItemClick(View v, int position) {
                                            // position indexes the same dataList that built the
                                            // adapter.
                                            String textUrl = dataList.get(position).getText();
                                            // Newlines are removed from the article name before it
                                            // becomes the next screen's title.
                                            String articleName = dataList.get(position).getName().replaceAll("\n", "");
                                            L.d("name", articleName + ">>>>>>>>>>>>>>>>>>>>");
                                            // Cleared so the onPause this launch causes does not
                                            // set isHome.
                                            isPause = false;
                                            startActivityForResult(new Intent(SpecialArticleListActivity.this, ArticleContentActivity.class)
                                                    .putExtra("textUrl", textUrl).putExtra("name", articleName), REQUEST_CODE);
                                            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                        }
                                    });
                                } else if (rankingListBean.getStatus() <= -10) {
                                    // A status of -10 or lower only shows the server's message.
                                    T.showShort(SpecialArticleListActivity.this, rankingListBean.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                recyclerView.refreshComplete();
                                Toast.makeText(SpecialArticleListActivity.this, "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // Cleared only after the request is queued, so later refreshes run without the
                // progress bar; when offline or when building the JSON fails, the next load still
                // shows it.
                isFirstRefrsh = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, no request is made and the refresh indicator is stopped at once.
            progressBar.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setOnClickListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getDataFormWeb();
            }

            @Override
            public void onLoadMore() {

            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpen true means music is on, so a tap saves isPlay as false and shows the "not
                // checked" icon; the reverse holds when it is false.
                if (isOpen) {
                    fab.setImageResource(R.mipmap.ic_music_not_check);
                    SPUtils.put(SpecialArticleListActivity.this, "isPlay", false);
                } else {
                    fab.setImageResource(R.mipmap.ic_music_check);
                    SPUtils.put(SpecialArticleListActivity.this, "isPlay", true);
                }
                isOpen = !isOpen;
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The fab is hidden here, though its click handler is still set in setOnClickListener.
        fab.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SpecialArticleListActivity.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is enabled; there is no paging.
        recyclerView.setLoadingMoreEnabled(false);
        if (isPlay) {
            isOpen = true;
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }
    }

    @Override
    protected void onResume() {
        if (isHome) {
            if ((boolean) SPUtils.get(this, "isPlay", true)) {
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Any pause other than an article launch marks isHome; isPause is then reset to true so
        // the next pause is judged fresh.
        if (isPause) {
            isHome = true;
        }
        isPause = true;
        super.onPause();
    }


    @Override
    protected void onDestroy() {

        // Reads the saved flag again, which the fab may have changed, and broadcasts the
        // "startMusic" action only when it is true.
        if ((boolean) SPUtils.get(this, "isPlay", true)) {
            sendBroadcast(new Intent().setAction("startMusic"));
        }
        setResult(RESULT_CODE);
        super.onDestroy();
    }
}
