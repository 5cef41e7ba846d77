/*
 * Sends the user's feedback text to the server when the send button is tapped. onCreate reads the
 * stored uid and lkey and wires the send and back buttons. getDataFromWeb builds a "feedback" JSON
 * from the current text, signs it like the other requests, and interprets the reply status on the
 * main thread. A status of 0 or more closes the screen, -1 to -9 opens the login screen, and -10
 * or below shows the server's message.
 */
package com.renmero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class HelpFeedbackActivity extends AppCompatActivity {

    /**
     * Parser for replies, which are mapped onto LoginBean for their status and message.
     */
    private Gson gson = new Gson();
    private EditText et_content;
    private String uid;
    private String lkey;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        StatusBarCompat.setStatusBarColor(this,0xFF4E7CFF,true);
        // The empty-string defaults mean uid and lkey are "" when nothing was saved, and they are
        // sent that way.
        uid = (String) SPUtils.get(this,"uid","");
        lkey = (String) SPUtils.get(this,"lkey","");
        et_content = (EditText) findViewById(R.id.et_content);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Each tap calls getDataFromWeb, which builds and sends a fresh request from the field's
        // current text.
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataFromWeb();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Reads the EditText when called, not when the screen opened. For example, typing "crash on
     * start" yields {"type":"feedback","content":"crash on start","uid":...,"lkey":...}.
     */
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("type", "feedback");
        jobj.put("content", et_content.getText().toString());
        jobj.put("uid", uid);
        jobj.put("lkey",lkey);
        String data =jobj.toString();
        return data;
    }
    private void getDataFromWeb() {
        // The spinner is shown first, and each outcome path below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkState.networkConnected(this)) {
            try {
                //将JSON形式的字符串进行base64编码，加上密钥后通过md5得到sign参数，再请求areq.php
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson())+"&sign="+Md5Util.GetMd5((Base64Util.GetBase64(testJson())+API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        L.d("AAA",responseText+">>>>>>>>>>11>>>>>>>>>>>");
                        final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
                        // A reply that Gson cannot map to LoginBean goes through onFailure with
                        // the raw text, so the user sees the retry toast.
                        if (loginBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        L.d("AAA",loginBean+">>>>>>>>>>>22>>>>>>>>>>");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Status -1 to -9 opens login and finishes this screen. Status 0
                                // or above thanks the user and closes it. Status -10 or below
                                // shows getMsg and keeps the screen and typed text, so the user
                                // can send again.
                                if (loginBean.getStatus()<0&&loginBean.getStatus()>-10){
                                    startActivity(new Intent(HelpFeedbackActivity.this,LoginActivity.class));
                                    HelpFeedbackActivity.this.overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                    HelpFeedbackActivity.this.finish();
                                }else if(loginBean.getStatus()>=0){
                                    T.showShort(HelpFeedbackActivity.this,"提交成功，谢谢支持！");
                                    HelpFeedbackActivity.this.finish();
                                }else if (loginBean.getStatus()<=-10){
                                    T.showShort(HelpFeedbackActivity.this,loginBean.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Posted to the main thread because it hides the progress bar and shows a
                        // toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(HelpFeedbackActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // A JSON error is only printed, and no request goes out.
                e.printStackTrace();
            }
        } else {
            // Offline, the spinner is hidden at once and nothing is sent.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }

    }

}
