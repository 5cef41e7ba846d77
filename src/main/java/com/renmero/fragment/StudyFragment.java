/*
 * Shows the study home screen, with five buttons that open study activities and a floating button
 * that toggles background music through broadcasts and a stored "isPlay" flag. When the view is
 * created it reads the stored credentials and then runs a two-step fetch. First a signed
 * "store_ver" request returns a status and a relative link. Then a GET of API.SERVER plus that
 * link returns the question bank, whose raw text is cached under "responseText". The
 * random-practice button launches only when that cache is non-empty. OkHttp callbacks run off the
 * main thread, so UI work is posted through the host activity and skipped when getActivity()
 * returns null.
 */
package com.renmero.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.activity.AnswerErrorQuestionActivityNew;
import com.renmero.activity.ArticleListActivity;
import com.renmero.activity.ClassifyTestActivity;
import com.renmero.activity.LoginActivity;
import com.renmero.activity.TestListActiivty2;
import com.renmero.bean.LoginBean;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.Base64Util;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.Md5Util;
import com.renmero.until.NetworkState;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyFragment extends Fragment implements View.OnClickListener {

    private Button btn_article;
    private Button btn_classify;
    private Button btn_random;
    private Button btn_test;
    private Button btn_error;
    private FloatingActionButton fab;
    private String questionStore;
    /**
     * Relative path taken from the first response's store field. It is set on the UI thread just
     * before getDataFromWebStore appends it to API.SERVER.
     */
    private String questLink;
    private ProgressBar progressBar;
    private Gson gson = new Gson();
    /**
     * Read from preferences in onCreateView with an empty-string default, so a user who is not
     * logged in sends empty uid and lkey values.
     */
    private String uid;
    private String lkey;
    /**
     * Passed to every startActivityForResult call. onActivityResult compares it with the result
     * code, so the icon is refreshed only when the launched activity returns 0, which is the value
     * of Activity.RESULT_CANCELED.
     */
    public static final int REQUEST_CODE = 0;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_study, null);

        //本页面数据
        uid = (String) SPUtils.get(getActivity(), "uid", "");
        // The credentials must be loaded before getDataFromWeb, because testJson embeds them.
        // initView must run before judjeFab and getDataFromWeb, because both use fab and
        // progressBar.
        lkey = (String) SPUtils.get(getActivity(), "lkey", "");
        questionStore = (String) SPUtils.get(getActivity(), "responseText", "");

        //初始化组件
        initView(view);
        //判断图标
        judjeFab();
        //从网络加载数据
        getDataFromWeb();
        return view;
    }

    /**
     * Builds the body {"type":"store_ver","ver":0,"uid":…,"lkey":…}. getDataFromWeb calls it twice
     * per request, and both calls give the same string because uid and lkey do not change in
     * between.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "store_ver");
        jobj.put("ver", 0);
        jobj.put("uid", uid);
        jobj.put("lkey", lkey);
        return jobj.toString();
    }

    private void getDataFromWeb() {
        progressBar.setVisibility(View.VISIBLE);

        if (NetworkState.networkConnected(getActivity())) {
            try {
                // The URL is API.NORMAL + base64(json) + "&sign=" + md5(...). The lowercasing is
                // applied to base64 plus ONLY_KEY before hashing, not to the digest. For example,
                // a base64 of "eyJ0" with key "K" would be hashed as "eyj0k".
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson()) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(testJson()) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // getActivity() returns null once the fragment is detached, so the UI
                        // update is posted only while an activity is still attached.
                        FragmentActivity activity = null;
                        try {
                            activity = getActivity();
                        } catch (Exception e1) {
                        }
                        if (activity != null) {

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
                    public void onResponse(Call call, final Response response) throws IOException {

                        // Reads the whole body into memory. An OkHttp body can be consumed only
                        // once, so the text is kept in a final local for the UI runnable.
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        // An unparseable reply gets a null result here. It is routed to onFailure
                        // with the raw text as the message, so the user sees the same failure
                        // toast as for a network error.
                        final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
                        if (loginBean == null) {
                            // This runs the failure handler on the current background thread. That
                            // handler then posts its own UI work, so the return here stops any
                            // further handling of the bad reply.
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA", loginBean + ">>>>>>>>>>>22>>>>>>>>>>");
                        FragmentActivity activity = null;
                        try {
                            activity = getActivity();
                        } catch (Exception e) {
                        }
                        if (activity != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    L.d("MainActivity", loginBean.getStatus() + ">>>>>>>>>>>>>>>>>>");
                                    // Status 1 leaves the spinner visible because a second request
                                    // follows, and the callbacks of that request hide it.
                                    if (loginBean.getStatus() != 1) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    // The status picks the branch. For example, -3 falls in the
                                    // range -9 to -1, so the app opens the login screen and
                                    // finishes the host activity. -10 or lower shows the server
                                    // message. 0 or 2 match no branch, so only the spinner is
                                    // hidden.
                                    if (loginBean.getStatus() < 0 && loginBean.getStatus() > -10) {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                        getActivity().finish();
                                    } else if (loginBean.getStatus() == 1) {
                                        questLink = loginBean.getStore();
                                        L.d("MainActivity", loginBean.getStore() + ">>>>>>>>>>>>>>>>>>");

                                        // Runs on the UI thread and only enqueues the second call,
                                        // so the UI does not wait for the network.
                                        getDataFromWebStore();
                                    } else if (loginBean.getStatus() <= -10) {
                                        T.showShort(getActivity(), loginBean.getMsg());
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When offline, no request is sent and the spinner is hidden right away.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    private void getDataFromWebStore() {
        if (NetworkState.networkConnected(getActivity())) {
            // Unlike the first request, this GET carries no signature or encoded body. It is
            // simply the server base plus the link.
            HttpUtil.sendOkhttpRequest(API.SERVER + questLink, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FragmentActivity activity = null;
                    try {
                        activity = getActivity();
                    } catch (Exception e1) {
                    }
                    if (activity != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "获取题库失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String responseText = response.body().string();
                    L.d("AAAAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                    // The bank is parsed only to check that the reply is valid. The parsed object
                    // is discarded and the raw text is what gets cached.
                    if (JsonUtil.fromJson(gson, responseText, QuestionBankBean.class) == null) {
                        onFailure(call, new IOException(responseText));
                        return;
                    }
                    FragmentActivity activity = null;
                    try {
                        activity = getActivity();
                    } catch (Exception e) {
                    }
                    if (activity != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // The preferences file opened here only serves as a non-null check
                                // that the activity is usable. The write itself goes through
                                // SPUtils under "responseText", the same key that onCreateView and
                                // the random button read.
                                SharedPreferences sp = null;
                                try {
                                    sp = getActivity().getSharedPreferences("responseText", Context.MODE_PRIVATE);
                                } catch (Exception e) {
                                }

                                if (sp != null)
                                    SPUtils.put(getActivity(), "responseText", responseText);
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

    private void initView(View view) {
        //初始化
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Every id must exist in fragment_study. A missing view would give null here and then a
        // NullPointerException at its setOnClickListener call below.
        btn_article = (Button) view.findViewById(R.id.btn_article);
        btn_classify = (Button) view.findViewById(R.id.btn_classify);
        btn_random = (Button) view.findViewById(R.id.btn_random);
        btn_test = (Button) view.findViewById(R.id.btn_test);
        btn_error = (Button) view.findViewById(R.id.btn_error);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        //设置监听
        btn_article.setOnClickListener(this);
        btn_classify.setOnClickListener(this);
        btn_random.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        btn_error.setOnClickListener(this);
        fab.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // "isPlay" defaults to true when it was never stored, so the first tap stops the
                // music and shows the not-checked icon. The checked icon means music is playing.
                if ((boolean) SPUtils.get(getActivity(), "isPlay", true)) {
                    getActivity().sendBroadcast(new Intent().setAction("stopMusic"));
                    fab.setImageResource(R.mipmap.ic_music_not_check);

                    SPUtils.put(getActivity(), "isPlay", false);
                } else {
                    getActivity().sendBroadcast(new Intent().setAction("startMusic"));
                    fab.setImageResource(R.mipmap.ic_music_check);

                    SPUtils.put(getActivity(), "isPlay", true);
                }

                break;
            case R.id.btn_article:
                // Each study screen except the test list also broadcasts "stopMusic". The
                // transition override comes after the start call so it applies to the new
                // activity.
                startActivityForResult(new Intent(getActivity(), ArticleListActivity.class), REQUEST_CODE);
                getActivity().sendBroadcast(new Intent().setAction("stopMusic"));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.btn_classify:
                startActivityForResult(new Intent(getActivity(), ClassifyTestActivity.class), REQUEST_CODE);
                getActivity().sendBroadcast(new Intent().setAction("stopMusic"));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.btn_random:
                // With an empty cached bank nothing is launched, but "stopMusic" is still sent and
                // the transition override still runs.
                if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "responseText", ""))) {
                    startActivityForResult(new Intent(getActivity(), AnswerErrorQuestionActivityNew.class).putExtra("typeAnswer", 1), REQUEST_CODE);
                }
                getActivity().sendBroadcast(new Intent().setAction("stopMusic"));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.btn_test:
                // The test list is opened without a "stopMusic" broadcast, so any music keeps
                // playing.
                startActivityForResult(new Intent(getActivity(), TestListActiivty2.class), REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.btn_error:
                // The same activity serves both modes. typeAnswer 0 opens error review here, and 1
                // opens random practice above.
                startActivityForResult(new Intent(getActivity(), AnswerErrorQuestionActivityNew.class).putExtra("typeAnswer", 0), REQUEST_CODE);
                getActivity().sendBroadcast(new Intent().setAction("stopMusic"));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;

            default:
                break;
        }
    }

    private void judjeFab() {
        // Reads the same flag with the same default of true that onClick uses, so the icon matches
        // the state the next tap will toggle.
        if ((boolean) SPUtils.get(getActivity(), "isPlay", true)) {
            fab.setImageResource(R.mipmap.ic_music_check);
        } else {
            fab.setImageResource(R.mipmap.ic_music_not_check);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the icon from the stored flag, since the launched activity may have changed
        // "isPlay".
        if (requestCode == resultCode) {
            judjeFab();
        }
    }
}
