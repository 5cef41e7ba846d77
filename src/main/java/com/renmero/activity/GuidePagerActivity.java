/*
 * Waits for a tap on the right-arrow image and then routes the user. With no stored uid or lkey it
 * goes straight to login. Otherwise it sends a signed "store_ver" request, and the reply status
 * picks either the login screen or MainActivity. The click handling is set up only when the
 * launching intent lacks FLAG_ACTIVITY_BROUGHT_TO_FRONT; otherwise the activity finishes at once.
 * The request is built and signed like the other screens' requests, and UI work from the OkHttp
 * callback is posted to the main thread.
 */
package com.renmero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.API;
import com.renmero.MainActivity;
import com.renmero.R;
import com.renmero.bean.ExamLevelBean;
import com.renmero.until.AppUtils;
import com.renmero.until.Base64Util;
import com.renmero.until.HttpUtil;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.Md5Util;
import com.renmero.until.NetworkState;
import com.renmero.until.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GuidePagerActivity extends Activity {

    private Gson gson = new Gson();
    private ImageView iv_right;
    private TextView textView;
    /**
     * uid and lkey are read once in onCreate and not refreshed. A later tap acts on the values
     * stored when the screen opened.
     */
    private String uid;
    private String lkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The layout and status bar color are set before the flag check, so an instance that
        // finishes at once still inflates its layout.
        StatusBarCompat.setStatusBarColor(this,0xFF4E7CFF,true);
        //已有实例被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
        }else {
            uid = (String) SPUtils.get(this,"uid","");
            lkey = (String) SPUtils.get(this,"lkey","");
            textView = findViewById(R.id.textView);
            iv_right = findViewById(R.id.iv_right);
            iv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If either value is empty, the user goes to login without any network call.
                    // The request is made only when both are present.
                    if (TextUtils.isEmpty(uid)||TextUtils.isEmpty(lkey)){
                        startActivity(new Intent(GuidePagerActivity.this,LoginActivity.class));
                        GuidePagerActivity.this.overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                        GuidePagerActivity.this.finish();
                    }else {
                        getDataFormWeb();
                    }
                }
            });
        }
    }
    public String testJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        // "ver" is sent as the constant 0. The payload is therefore
        // {"type":"store_ver","ver":0,"uid":...,"lkey":...} whatever version is installed.
        jobj.put("type", "store_ver");
        jobj.put("ver", 0);
        jobj.put("uid", uid);
        jobj.put("lkey",lkey);
        String data =jobj.toString();
        return data;
    }
    private void getDataFormWeb() {
        // The app version code is only logged here; it is not part of the request.
        L.d("AAAAA", AppUtils.getVersionCode(this)+">>>>>>>>>>>>>>>>>>>>>>>>>");
        if (NetworkState.networkConnected(this)) {
            try {
                //将JSON形式的字符串进行base64编码，加上密钥后通过md5得到sign参数，再请求areq.php
                HttpUtil.sendOkhttpRequest(API.NORMAL + Base64Util.GetBase64(testJson())+"&sign="+Md5Util.GetMd5((Base64Util.GetBase64(testJson())+API.ONLY_KEY).toLowerCase()), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                       L.d("AAA",responseText+">>>>>>>>>>11>>>>>>>>>>>");
                        final ExamLevelBean examLevelBean  = JsonUtil.fromJson(gson, responseText, ExamLevelBean.class);
                        // An unparseable reply is handed to onFailure with the raw text. This
                        // gives the same "failed to get question bank" toast as a network error.
                        if (examLevelBean == null) {
                            onFailure(call, new IOException(responseText));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any negative status goes to login, and any positive status opens
                                // MainActivity; both finish this screen. A status of exactly 0
                                // matches neither branch, so the screen stays and the arrow can be
                                // tapped again.
                                if (examLevelBean.getStatus()<0){
                                    startActivity(new Intent(GuidePagerActivity.this,LoginActivity.class));
                                    GuidePagerActivity.this.overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                    GuidePagerActivity.this.finish();
                                }else if (examLevelBean.getStatus()>0){
                                    Intent intent = new Intent();
                                    intent.setClass(GuidePagerActivity.this,MainActivity.class);
                                    startActivity(intent);
                                    GuidePagerActivity.this.overridePendingTransition(R.anim.translate_right_in,R.anim.translate_right_out);
                                    GuidePagerActivity.this.finish();
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Only a toast is shown; the screen stays open so the user can tap the
                        // arrow to retry.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GuidePagerActivity.this, "获取题库失败！稍后请重试！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // A JSON build error is printed and no request is sent.
                e.printStackTrace();
            }
        } else {
            // While offline nothing navigates; the toast asks the user to check network settings.
            Toast.makeText(this, "检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

}
