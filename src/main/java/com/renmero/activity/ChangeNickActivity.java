/*
 * Lets the user change their nickname. The confirm button checks that the field is not empty, then
 * sends a signed alter_nickname request built from the stored uid and lkey and the field text. On
 * success the screen shows the returned name, sets RESULT_CODE as the result and closes. A
 * negative status keeps the screen open with the server's message, and network or parse failures
 * show a retry toast.
 */
package com.renmero.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class ChangeNickActivity extends AppCompatActivity {

    private String uid;
    private String lkey;
    private EditText et_nickname;
    private Gson gson = new Gson();
    private ProgressBar progressBar;
    /**
     * Passed to setResult only after a successful change.
     */
    public static final int RESULT_CODE=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick);
        StatusBarCompat.setStatusBarColor(this,0xff4e7cff,true);
        // Credentials are read once on creation and default to empty strings when not stored.
        uid = (String) SPUtils.get(this,"uid","");
        lkey = (String) SPUtils.get(this,"lkey","");
        et_nickname= (EditText) findViewById(R.id.et_nickname);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromWeb();
            }
        });
    }
    /**
     * Builds the request JSON from the field text at the moment of the call. It is called twice
     * per request, once for the Base64 payload and once for the sign.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type","alter_nickname");
        jobj.put("uid",uid);
        jobj.put("lkey",lkey);
        jobj.put("name",et_nickname.getText().toString());
        return jobj.toString();
    }

    private void getDataFromWeb(){
        // Only an empty field is rejected; text made only of spaces passes TextUtils.isEmpty and
        // is sent.
        if(TextUtils.isEmpty(et_nickname.getText().toString())) {
            T.showShort(this,"昵称不能为空");
        }else {
            // The spinner is shown before the network check; the no-network branch below hides it
            // again.
            progressBar.setVisibility(View.VISIBLE);
            if (NetworkState.networkConnected(ChangeNickActivity.this)) {
                try {
                    // URL layout: API.NORMAL, the Base64 payload, then "&sign=" and the MD5 of the
                    // Base64 plus API.ONLY_KEY, lowercased before hashing.
                    HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson()) + "&sign=" + Md5Util.GetMd5(((Base64Util.GetBase64(testJson())) + API.ONLY_KEY).toLowerCase()), new Callback() {
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            final String responseText = response.body().string();
                            L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
                            final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
                            // A body that fails to parse goes through onFailure with the raw text,
                            // so it gets the same spinner reset and retry toast as a network
                            // error.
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
                                    // A negative status (e.g. -1) only shows the server message
                                    // and leaves the field for another try; zero or above counts
                                    // as success.
                                    if (loginBean.getStatus() < 0) {
                                        T.showShort(ChangeNickActivity.this,loginBean.getMsg());
                                    } else {
                                        // The field is set to the name the server returns, or
                                        // cleared when it returns none, before the screen closes.
                                        if (!TextUtils.isEmpty(loginBean.getName())) {
                                            et_nickname.setText(loginBean.getName());
                                        } else {
                                            et_nickname.setText("");
                                        }
                                        T.showShort(ChangeNickActivity.this,"修改成功");
                                        // setResult comes before finish so the result is delivered
                                        // with the closing activity.
                                        setResult(RESULT_CODE);
                                        finish();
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
                                    Toast.makeText(ChangeNickActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ChangeNickActivity.this, "检查网络设置！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
