/*
 * Shows a three-column grid of articles and, in a footer list, special sections, both filled from
 * one signed "book_list" request, and plays a looping background track whose on/off choice is
 * stored under the "isPlay" preference. onCreate runs initData, initView, the first fetch and
 * listener setup in that order, because each later step reads the player, flags or views set by an
 * earlier one. Pull-to-refresh repeats the fetch, and the response callback moves to the UI thread
 * to rebuild both adapters or send the user to login. The pause, resume and destroy hooks share
 * isPause, isHome and the static player to keep the music in step with navigation.
 */
package com.renmero.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.renmero.adapter.SpecialArticleAdapter;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class ArticleListActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView tv_title;
    private ImageView iv_back;
    private XRecyclerView recyclerView;
    private XRecyclerView recyclerView_special;
    private Gson gson = new Gson();
    private String uid;
    private String lkey;
    private ArticleListAdapter adapter;
    /**
     * Replaced by the server's dir list on each successful fetch; the footer click handler indexes
     * into it by position.
     */
    private ArrayList<RankingListBean.Dir> dirList;
    /**
     * Holds the filtered articles given to the adapter; the item click handler reads from this
     * same list by adapter position.
     */
    private List<RankingListBean.Data> dataList;
    /**
     * True until the first request has been queued, so only that first fetch shows the progress
     * bar.
     */
    private boolean isFirstRefrsh;
    private SpecialArticleAdapter specialAdapter;

    private FloatingActionButton fab;
    /**
     * Static, so one field is shared by every instance; onDestroy releases the player and sets
     * this to null.
     */
    public static MediaPlayer player;
    private boolean isPlay;
    /**
     * Whether this screen has the music running; the fab reads it to choose between pause and
     * start, then flips it.
     */
    private boolean isOpen = false;
    /**
     * Cleared just before an article is opened so the next onPause leaves the music playing;
     * onPause sets it back to true every time.
     */
    private boolean isPause = true;
    /**
     * Set once onPause has paused the music, so onResume knows to restart it; nothing clears it
     * again.
     */
    private boolean isHome = false;

    /**
     * REQUEST_CODE tags the article-content launch; RESULT_CODE is passed to setResult in
     * onDestroy.
     */
    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        StatusBarCompat.setStatusBarColor(this,0xff4e7cff,true);
        // initData must run before initView, which starts the player when isPlay is true, and
        // initView before the fetch, which uses progressBar and recyclerView.
        initData();
        initView();
        getDataFormWeb();
        setOnClickListener();
    }


    /**
     * Reads the session uid and lkey (empty strings when absent) and the music preference (true
     * when absent), and creates the looping player that initView may start.
     */
    private void initData(){
        uid = (String) SPUtils.get(this,"uid","");
        lkey=(String) SPUtils.get(this,"lkey","");
        isPlay= (boolean) SPUtils.get(this,"isPlay",true);
        player = MediaPlayer.create(this,R.raw.myheartall);
        player.setLooping(true);
        isFirstRefrsh=true;
    }

    /**
     * Resets both lists, then, with a network, sends a request to API.NORMAL followed by the
     * Base64 of the book_list JSON, then "&sign=" and the MD5 of that Base64 plus API.ONLY_KEY,
     * lowercased before hashing. With no network it hides the spinner, ends any pull-refresh and
     * shows a toast instead.
     */
    private void getDataFormWeb(){
        if(isFirstRefrsh) {
            progressBar.setVisibility(View.VISIBLE);
        }
        dirList= new ArrayList<>();
        dataList = new ArrayList<>();
        if (NetworkState.networkConnected(ArticleListActivity.this)) {
            try {
                // Logs the same URL that is sent below. The JSON is built again for each use, so a
                // JSONException here is only printed and the request is still tried.
                L.d("ArticleListActivity",API.NORMAL +Base64Util.GetBase64(GetJson.getJson("book_list",uid,lkey))+
                "&sign="+ Md5Util.GetMd5(((Base64Util.GetBase64(GetJson.getJson("book_list",uid,lkey)))+API.ONLY_KEY).toLowerCase()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                HttpUtil.sendOkhttpRequest(API.NORMAL +Base64Util.GetBase64(GetJson.getJson("book_list",uid,lkey))+
                        "&sign="+ Md5Util.GetMd5(((Base64Util.GetBase64(GetJson.getJson("book_list",uid,lkey)))+API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call,final Response response) throws IOException {
                        // The body is read and parsed here, and every view change below is posted
                        // through runOnUiThread.
                        final String responseText = response.body().string();
                        L.d("AAA",responseText+">>>>>>>>>>11>>>>>>>>>>>");
                        final RankingListBean rankingListBean = JsonUtil.fromJson(gson, responseText, RankingListBean.class);
                        // A body that fails to parse goes through onFailure with the raw text as
                        // the message, so it gets the same spinner reset and toast as a network
                        // error.
                        if (rankingListBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Status picks one of three outcomes. Between -10 and 0 exclusive
                                // (e.g. -3) it opens the login screen and closes this one. Zero or
                                // above fills the lists. -10 or below (e.g. -10) only toasts the
                                // server message.
                                if (rankingListBean.getStatus() < 0&&rankingListBean.getStatus()>-10) {
                                    startActivity(new Intent(ArticleListActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                    finish();
                                } else if(rankingListBean.getStatus() >= 0) {
                                    dirList = rankingListBean.getDir();
                                    // Items whose toString contains "dir" are kept only when
                                    // getDir() is zero or less, and every other item is kept; an
                                    // item with dir 5 is skipped, one with dir 0 is shown.
                                    for(RankingListBean.Data dItem : rankingListBean.getData()){
                                        if(dItem.toString().contains("dir")){
                                            if(dItem.getDir()<=0){
                                                L.d("dataList",dItem.toString());
                                                dataList.add(dItem);
                                            }
                                        }else{
                                            L.d("dataList",dItem.toString());
                                            dataList.add(dItem);
                                        }

                                    }
                                    // A new adapter is built on every successful fetch;
                                    // refreshComplete ends the pull-to-refresh header that
                                    // onRefresh started.
                                    adapter = new ArticleListAdapter(ArticleListActivity.this, dataList);
                                    adapter.setHasStableIds(true);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.refreshComplete();
                                    adapter.setItemOnClickListener(new OnRecyclerViewOnClickListener() {
                                        @Override
                                        public void OnItemClick(View v, int position) {
                                            // Newlines are removed from the article name before it
                                            // is sent as the "name" extra along with the
                                            // "textUrl".
                                            String textUrl=dataList.get(position).getText();
                                            String articleName =dataList.get(position).getName().replaceAll("\n","");
                                            L.d("name",articleName+">>>>>>>>>>>>>>>>>>>>");
                                            // Clearing isPause keeps onPause from pausing the
                                            // music while the article screen is open.
                                            isPause= false;
                                            startActivityForResult(new Intent(ArticleListActivity.this,ArticleContentActivity.class)
                                                    .putExtra("textUrl",textUrl)
                                                    .putExtra("name",articleName),REQUEST_CODE);
                                            overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                        }
                                    });
                                    // The footer list shows dirList; a click opens that section's
                                    // list, passing its id as "dir" plus the session uid, lkey and
                                    // the section name.
                                    specialAdapter=new SpecialArticleAdapter(ArticleListActivity.this,dirList);
                                    recyclerView_special.setAdapter(specialAdapter);
                                    specialAdapter.setItemOnClickListener(new OnRecyclerViewOnClickListener() {
                                        @Override
                                        public void OnItemClick(View v, int position) {
                                            startActivity(new Intent(ArticleListActivity.this, SpecialArticleListActivity.class)
                                                    .putExtra("dir",dirList.get(position).getId())
                                                    .putExtra("uid",uid)
                                                    .putExtra("lkey",lkey)
                                                    .putExtra("name",dirList.get(position).getName()));
                                            overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                        }
                                    });

                                }  else if(rankingListBean.getStatus() <=-10){
                                    T.showShort(ArticleListActivity.this,rankingListBean.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                recyclerView.refreshComplete();
                                Toast.makeText(ArticleListActivity.this, "获取关卡失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // Cleared once the request is queued, not when it answers, so the spinner is
                // skipped on later fetches even if the first one failed.
                isFirstRefrsh=false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            progressBar.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            Toast.makeText(ArticleListActivity.this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }


    private void setOnClickListener(){
        // Pull-to-refresh reloads everything. Load-more is turned off in initView.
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
                // Pauses or starts the shared player according to isOpen and stores the new choice
                // under "isPlay", which onResume and onDestroy read back. isOpen is flipped after
                // the action.
                if(isOpen){
                    player.pause();
                    fab.setImageResource(R.mipmap.ic_music_not_check);
                    SPUtils.put(ArticleListActivity.this,"isPlay",false);
                }else {
                    player.start();
                    fab.setImageResource(R.mipmap.ic_music_check);
                    SPUtils.put(ArticleListActivity.this,"isPlay",true);
                }
                isOpen=!isOpen;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        tv_title= (TextView) findViewById(R.id.tv_title);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        recyclerView= (XRecyclerView) findViewById(R.id.recyclerView);
        // Articles use a three-column grid. The special sections sit in a footer view added to the
        // same list and use their own one-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ArticleListActivity.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        View foot = LayoutInflater.from(this).inflate(R.layout.foot_article_list,null);
        recyclerView.addFootView(foot);
        recyclerView_special=(XRecyclerView)foot.findViewById(R.id.recyclerView_special);
        GridLayoutManager  gridLayoutManager_special=new GridLayoutManager(ArticleListActivity.this,1);
        recyclerView_special.setLayoutManager(gridLayoutManager_special);
        // Starts the music only when the saved preference allows, and sets isOpen so the first fab
        // tap pauses instead of starting it again.
        if(isPlay){
            player.start();
            isOpen=true;
            fab.setImageResource(R.mipmap.ic_music_check);
        }else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }
    }

    /**
     * Gives the first item half the horizontal space and a top gap, and every other item the full
     * space on each side with no top gap; all get the space below. With space 20 the first item
     * gets left/right 10, top 20, bottom 20, and the others left/right 20, top 0, bottom 20.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration{
        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildLayoutPosition(view)==0){
                outRect.left=space/2;
                outRect.right=space/2;
            }else {
                outRect.left=space;
                outRect.right=space;
            }
            outRect.bottom=space;
            if(parent.getChildLayoutPosition(view)==0){
                outRect.top=space;
            }else {
                outRect.top =0;
            }
        }
    }

    /**
     * Subtracts a fixed amount from the screen width, divides by 4 and truncates; a 1080-pixel
     * width gives (1080 - 257.13) / 4 = 205.7, returned as 205.
     */
    private int getDistance(){//间距
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        return (int)((screenWidth-257.13)/4.0);
    }


    @Override
    protected void onResume() {
        // Restarts the music only after onPause has paused it once and only if the preference is
        // still on. On the first resume, initView has already started it.
        if(isHome){
            if ((boolean) SPUtils.get(this, "isPlay", true)) {
                player.start();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the music unless an article was just opened. isPause is reset every time, so only
        // the one pause right after an article click is skipped.
        if(isPause){
            player.pause();
            isHome=true;
        }
        isPause=true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player, then clears the static field. If the preference is on, it
        // sends a "startMusic" broadcast and then sets RESULT_CODE as this screen's result.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
        if ((boolean)SPUtils.get(this,"isPlay",true)) {
            sendBroadcast(new Intent().setAction("startMusic"));
        }
        setResult(RESULT_CODE);
        super.onDestroy();
    }

}
