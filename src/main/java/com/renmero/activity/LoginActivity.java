/*
 * Signs the user in. Once both fields pass an emptiness check, getDataFromWeb sends a signed
 * "login" request with the typed account and password. On success, the uid and lkey from the reply
 * are saved through SPUtils under the keys the other screens read, then MainActivity opens. The
 * request is Base64-encoded and signed with MD5 over the encoded text plus API.ONLY_KEY. The reply
 * is parsed with Gson, and its view work is posted to the main thread. The forgotten-password link
 * opens ChangePhoneActivity with type 0.
 */
package com.renmero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.MainActivity;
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

public class LoginActivity extends AppCompatActivity {

    private Gson gson = new Gson();
    /**
     * Its text is sent as "account" in the login JSON and is checked for emptiness before the
     * password.
     */
    private EditText et_oldPwd;
    private EditText et_password;
    private TextView tv_login;
    private TextView tv_forget_pwd;
    private ProgressBar progressBar;
    /**
     * Filled from a successful login reply and then written to SPUtils; never read from SPUtils
     * here.
     */
    private String uid;
    private String lkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this,0xFF4E7CFF,true);
        initView();
        setOnclickListener();
    }
    /**
     * Unlike the other screens' payloads, this one carries no uid or lkey, only the typed account
     * and password, as in {"type":"login","account":...,"password":...}.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "login");
        jobj.put("account", et_oldPwd.getText().toString());
        jobj.put("password", et_password.getText().toString());
        String data =jobj.toString();
        return data;
    }
    private void getDataFromWeb() {
        progressBar.setVisibility(View.VISIBLE);
        // 上面这行代码知识将进度圈显示出来不影响其他代码
        //通过判断网络是否连接来分别处理
        if (NetworkState.networkConnected(this)) {
            try {
                //将JSON形式的字符串进行base64编码，加上密钥后通过md5得到sign参数，再请求areq.php

                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson())+"&sign="+Md5Util.GetMd5((Base64Util.GetBase64(testJson())+API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
                        // A reply that does not parse into LoginBean is routed to onFailure with
                        // the raw text, so the user gets the retry toast.
                        if (loginBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA",loginBean+">>>>>>>>>>>22>>>>>>>>>>");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                L.d("MainActivity",loginBean.getStatus()+">>>>>>>>>>>>>>>>>>");
                                // Any negative status is reported as a wrong account or password.
                                // Status 0 or above counts as success, and the credentials in the
                                // reply are used.
                                if (loginBean.getStatus()<0){
                                    T.showShort(LoginActivity.this,"账号或者密码输入有误，请重试！");
                                }else {
                                    uid = loginBean.getUid();
                                    lkey = loginBean.getLkey();
                                    // Only both values being empty counts as a server error. If
                                    // just one of uid or lkey is present, the pair is still saved
                                    // and MainActivity opens.
                                    if (TextUtils.isEmpty(uid)&&TextUtils.isEmpty(lkey)){
                                        T.showShort(LoginActivity.this,"服务器异常，请稍后重试！");
                                    }else {
                                        //sp工具类传值
                                        SPUtils.put(LoginActivity.this,"uid", uid);
                                        // Both keys are written before this screen finishes. The
                                        // ranking, feedback and guide screens read these same keys
                                        // in onCreate.
                                        SPUtils.put(LoginActivity.this,"lkey", lkey);
                                        //跳转到主视图
                                        startActivity(new Intent(LoginActivity.this,MainActivity.class));
                                        LoginActivity.this.overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                        // Finishing removes the login form from the back stack, so
                                        // Back from MainActivity does not return to it.
                                        LoginActivity.this.finish();
                                    }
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
                                Toast.makeText(LoginActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No request is sent without a connection; only a toast asks the user to check network
            // settings.
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setOnclickListener() {
        // The account is checked before the password, so if both are empty only the account
        // message shows. The request starts only when both have text.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //账号/密码输入检测
                if (TextUtils.isEmpty(et_oldPwd.getText().toString())){
                    T.showShort(LoginActivity.this,"账号不能为空！");
                }else if (TextUtils.isEmpty(et_password.getText().toString())){
                    T.showShort(LoginActivity.this,"密码不能为空！");
                }else {

                    getDataFromWeb();

                }
            }
        });
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ChangePhoneActivity with the extra "type" set to 0 and slides it in from
                // the right; the login screen stays open beneath it.
                startActivity(new Intent(LoginActivity.this, ChangePhoneActivity.class).putExtra("type", 0));
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
            }
        });
    }

    private void initView() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
        et_password = (EditText) findViewById(R.id.et_password);
        // Masks the typed password characters in the field.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
    }

}
