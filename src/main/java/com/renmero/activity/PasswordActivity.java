/*
 * Lets the user change their password. The confirm button checks the three fields, then
 * getDataFromWeb sends an "alter_password" request built by testJson from the field text and the
 * stored uid and lkey, Base64-encoded and signed like the other request URLs. OkHttp delivers the
 * reply on a background thread, where it is parsed into a LoginBean; all view changes are posted
 * with runOnUiThread. A negative status means the old password was wrong; any other status shows
 * success and closes the screen.
 */
package com.renmero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.R;
import com.renmero.bean.LoginBean;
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

public class PasswordActivity extends AppCompatActivity {

    private TextView tv_forget_pwd;
    public static final int RESULT_CODE = 0;
    private ImageView iv_back;
    private TextView tv_sure;
    private EditText et_oldPwd;
    private EditText et_newPwdOne;
    private EditText et_newPwdTwo;
    private ProgressBar progressBar;
    private String uid;
    private String lkey;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        StatusBarCompat.setStatusBarColor(PasswordActivity.this, 0xff4e7cff, true);
        uid = (String) SPUtils.get(this, "uid", "");
        lkey = (String) SPUtils.get(this, "lkey", "");
        initView();
        setOnClickListener();
    }

    /**
     * Reads the fields at call time; new_pw comes from the second field, which the click handler
     * has already checked equals the first. getDataFromWeb calls this twice, once for the URL data
     * and once for the sign input, and put can throw JSONException.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "alter_password");
        jobj.put("old_pw", et_oldPwd.getText().toString());
        jobj.put("new_pw", et_newPwdTwo.getText().toString());
        jobj.put("uid", uid);
        jobj.put("lkey", lkey);
        return jobj.toString();
    }

    /**
     * The progress bar is shown first; the offline, reply and failure branches each hide it again.
     */
    private void getDataFromWeb() {
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(PasswordActivity.this)) {
            try {
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson()) +
                        "&sign=" + Md5Util.GetMd5((Base64Util.GetBase64(testJson()) + API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body on OkHttp's background thread, which is
                        // why the view work below is wrapped in runOnUiThread.
                        final String responseText = response.body().string();
                        L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                        final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
                        // A reply that JsonUtil cannot turn into a LoginBean comes back as null
                        // and is sent to onFailure with the raw text as message, so the user sees
                        // the same retry toast as for a network error.
                        if (loginBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA", loginBean + ">>>>>>>>>>>22>>>>>>>>>>");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                L.d("MainActivity", loginBean.getStatus() + ">>>>>>>>>>>>>>>>>>");
                                // For example, a status of -1 shows the wrong-old-password toast
                                // and keeps the screen open for another try, while 0 or above
                                // shows success and finishes back to the previous screen.
                                if (loginBean.getStatus() < 0) {
                                    T.showShort(PasswordActivity.this, "原始密码输入有误！");
                                } else {
                                    T.showShort(PasswordActivity.this, "修改成功");
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Runs on a background thread both when OkHttp reports a network error and
                        // when onResponse calls it for an unparsable reply, so both cases move to
                        // the UI thread before touching views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(PasswordActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // A JSONException from testJson stops here before any request is sent.
                e.printStackTrace();
            }
        } else {
            // With no connection nothing is sent, and the bar shown just above is hidden at once.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(PasswordActivity.this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setOnClickListener() {
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ChangePhoneActivity with the extra "type" set to 2, using the
                // translate_right enter and exit animations.
                startActivity(new Intent(PasswordActivity.this, ChangePhoneActivity.class).putExtra("type", 2));
                PasswordActivity.this.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPwd = et_oldPwd.getText().toString();
                String newPwdOne = et_newPwdOne.getText().toString();
                String newPwdTwo = et_newPwdTwo.getText().toString();
                // The checks run in order and stop at the first failure, so only one toast shows;
                // an empty old password is reported even if the new ones also differ. The request
                // goes out only when all three fields are filled and the two new ones match.
                if (TextUtils.isEmpty(oldPwd)) {
                    T.showShort(PasswordActivity.this, "原始密码不能为空！");
                } else if (TextUtils.isEmpty(newPwdOne)) {
                    T.showShort(PasswordActivity.this, "请输入新密码！");
                } else if (TextUtils.isEmpty(newPwdTwo)) {
                    T.showShort(PasswordActivity.this, "请再次输入新密码！");
                } else if (!newPwdOne.equals(newPwdTwo)) {
                    T.showShort(PasswordActivity.this, "两次输入的密码不一致！");
                } else {
                    getDataFromWeb();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Must run before setOnClickListener, which dereferences these views.
     */
    private void initView() {
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
        et_newPwdOne = (EditText) findViewById(R.id.et_newPwdOne);
        et_newPwdTwo = (EditText) findViewById(R.id.et_newPwdTwo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }
}
