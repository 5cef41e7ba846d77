/*
 * Shows the signed-in user's profile and account figures, fetched from the server when the view is
 * created and again when a change screen returns. onCreateView reads uid and lkey from SPUtils,
 * binds the views, then calls getDataFromWeb, which sends a signed request through OkHttp and
 * posts the results back to the UI thread. The response status decides whether to fill the text
 * views, send the user to LoginActivity, or show the server message. Row clicks open other
 * screens, and the exit label calls SPUtils.clear before returning to login.
 */
package com.renmero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.MyApplication;
import com.renmero.R;
import com.renmero.activity.AboutActivity;
import com.renmero.activity.ChangeNickActivity;
import com.renmero.activity.ChangePhoneActivity;
import com.renmero.activity.HelpFeedbackActivity;
import com.renmero.activity.LoginActivity;
import com.renmero.activity.SettingActivity;
import com.renmero.bean.LoginBean;
import com.renmero.until.Base64Util;
import com.renmero.until.DialogUtil;
import com.renmero.until.GetJson;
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

public class MineFragment extends Fragment implements View.OnClickListener {

    private TextView tv_withdraw;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_account;
    private RelativeLayout rl_set;
    private TextView tv_about;
    private TextView tv_exit;
    private Gson gson = new Gson();
    /**
     * Session values read from SPUtils in onCreateView and placed in every profile request; they
     * are empty strings when nothing is stored.
     */
    private String uid;
    private String lkey;
    private TextView tv_score;
    private TextView tv_money;
    private TextView tv_realname;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_level;
    private TextView tv_help;
    private TextView tv_bank_id;
    private ProgressBar progressBar;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the superclass saves its state, the user-visible hint is set back to true.
        setUserVisibleHint(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        uid = (String) SPUtils.get(getActivity(), "uid", "");
        lkey = (String) SPUtils.get(getActivity(), "lkey", "");
        // initView must run before getDataFromWeb because the request path shows and hides
        // progressBar, and uid and lkey must already be loaded because they go into the request.
        initView(view);
        getDataFromWeb();
        return view;
    }

    private void getDataFromWeb() {
        // The spinner is shown before the network check so that both branches below can hide it.
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(getActivity())) {
            try {
                // The URL is API.NORMAL, then the Base64 of the JSON that GetJson builds from
                // "uinfo", uid and lkey, then "&sign=" and the MD5 of that Base64 text joined with
                // API.ONLY_KEY and lowercased before hashing. The Base64 is computed twice, once
                // for the query and once for the signature, so both calls must yield the same
                // text.
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(GetJson.getJson("uinfo", uid, lkey)) + "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(GetJson.getJson("uinfo", uid, lkey)) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on a background thread, so UI work is posted with
                        // runOnUiThread, and it is skipped when the fragment no longer has an
                        // activity.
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
                        // The body can be read only once. Its text is both parsed here and reused
                        // as the message of the failure exception below.
                        String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
                        // A body that JsonUtil cannot turn into a LoginBean is handled like a
                        // network failure, so the user sees the same retry toast.
                        if (loginBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA", loginBean + ">>>>>>>>>>>22>>>>>>>>>>");
                        FragmentActivity ac = null;
                        try {
                            ac = getActivity();
                        } catch (Exception e2) {

                        }
                        if (ac != null) {
                            ac.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    L.d("MainActivity", loginBean.getStatus() + ">>>>>>>>>>>>>>>>>>");
                                    // Status bands work as follows. A value strictly between -10
                                    // and 0 opens LoginActivity and finishes this activity. A
                                    // value of 0 or more fills the fields. A value of -10 or less
                                    // shows getMsg(). E.g. -1 goes to login, while -10 shows the
                                    // message.
                                    if (loginBean.getStatus() < 0 && loginBean.getStatus() > -10) {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                                        getActivity().finish();
                                    } else if (loginBean.getStatus() >= 0) {
                                        // Each field is set to an empty string when its value is
                                        // missing, so text from an earlier load does not linger
                                        // after a refresh.
                                        if (!TextUtils.isEmpty(loginBean.getScore())) {
                                            tv_score.setText(loginBean.getScore());
                                        } else {
                                            tv_score.setText("");
                                        }

                                        if (!TextUtils.isEmpty(loginBean.getLevel())) {
                                            tv_level.setText(loginBean.getLevel());
                                        } else {
                                            tv_level.setText("");
                                        }

                                        if (!TextUtils.isEmpty(loginBean.getName())) {
                                            tv_name.setText(loginBean.getName());
                                        } else {
                                            tv_name.setText("");
                                        }

                                        if (!TextUtils.isEmpty(loginBean.getMoney())) {
                                            tv_money.setText(loginBean.getMoney());
                                        } else {
                                            tv_money.setText("");
                                        }

                                        if (!TextUtils.isEmpty(loginBean.getRealname())) {
                                            tv_realname.setText(loginBean.getRealname());
                                        } else {
                                            tv_realname.setText("");
                                        }

                                        if (!TextUtils.isEmpty(loginBean.getPhone())) {
                                            tv_phone.setText(loginBean.getPhone());
                                            // A non-empty phone number is also saved under
                                            // "phoneNumber" in SPUtils. An empty one leaves the
                                            // stored value unchanged.
                                            SPUtils.put(getActivity(), "phoneNumber", loginBean.getPhone());
                                        } else {
                                            tv_phone.setText("");
                                        }

                                        if (!TextUtils.isEmpty(loginBean.getBank_id())) {
                                            tv_bank_id.setText(loginBean.getBank_id());
                                        } else {
                                            tv_bank_id.setText("");
                                        }
                                    } else if (loginBean.getStatus() <= -10) {
                                        T.showShort(getActivity(), loginBean.getMsg());
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (JSONException e) {
                // JSONException can only come from building the request JSON here. It is logged,
                // and no request is sent.
                e.printStackTrace();
            }
        } else {
            // Without a connection no request is made. The spinner is hidden and a toast is shown
            // instead.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the views from fragment_mine and registers this fragment as the click handler for
     * the clickable rows and labels.
     */
    private void initView(View view) {
        tv_withdraw = (TextView) view.findViewById(R.id.tv_withdraw);
        rl_nickname = (RelativeLayout) view.findViewById(R.id.rl_nickname);
        rl_phone = (RelativeLayout) view.findViewById(R.id.rl_phone);
        rl_account = (RelativeLayout) view.findViewById(R.id.rl_account);
        rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_realname = (TextView) view.findViewById(R.id.tv_realname);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        tv_bank_id = (TextView) view.findViewById(R.id.tv_bank_id);

        tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        tv_withdraw.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_account.setOnClickListener(this);
        rl_set.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        tv_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help:
                startActivity(new Intent(getActivity(), HelpFeedbackActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.tv_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.tv_exit:
                // Calls SPUtils.clear with the application context before opening LoginActivity
                // and finishing the host activity.
                SPUtils.clear(MyApplication.getContext());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
            case R.id.tv_withdraw:
                // This branch only calls DialogUtil.showDialog with a fixed message and sends no
                // request.
                DialogUtil.showDialog(getActivity(), "提现申请已提交，等候管理员处理！", false);
                break;
            case R.id.rl_nickname:
                // Started for a result so that onActivityResult can reload the profile once the
                // nickname screen closes.
                startActivityForResult(new Intent(getActivity(), ChangeNickActivity.class), REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
            case R.id.rl_phone:
                // Passes the extra "type" with the value 1 to ChangePhoneActivity.
                startActivityForResult(new Intent(getActivity(), ChangePhoneActivity.class).putExtra("type", 1), REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;

            case R.id.rl_set:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
                break;
        }
    }

    /**
     * Request code for the nickname and phone screens. onActivityResult compares the result code
     * against this value.
     */
    public static final int REQUEST_CODE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs only when the result code equals the request code. With REQUEST_CODE at
        // 0, a screen returning 0 triggers getDataFromWeb, while one returning Activity.RESULT_OK,
        // which is -1, does not.
        if (requestCode == resultCode) {
            getDataFromWeb();
        }
    }
}
