/*
 * Screen that verifies a phone number by SMS code, then either changes the account's phone or
 * resets its password, chosen by the integer "type" intent extra (1 changes the phone, any other
 * value resets the password, and 2 also pre-fills the stored number read-only). The user first
 * taps the SMS button, which sends a get_sms request and, on success, starts a 60-second countdown
 * that disables that button. The confirm button then sends the phone and code with type
 * alter_phone or reset_password. Both requests carry the uid and lkey read in onCreate and use the
 * same signed URL format; a successful submit sets RESULT_CODE and closes the screen.
 */
package com.renmero.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class ChangePhoneActivity extends AppCompatActivity{

	/**
	 * Passed to setResult just before finishing after a successful change.
	 */
	public static final int RESULT_CODE = 0;
	private ProgressBar progressBar;
	private EditText et_nickname,et_validate_code;
	private TextView tv_title,tv_phoneNumber,tv_sure,tv_get_sms;
	/**
	 * Session values read once from preferences in onCreate (empty string when absent) and put
	 * into every request body.
	 */
	private String uid,lkey;
	private Gson gson = new Gson();
	/**
	 * Screen mode from the launching intent; it is 0 when the extra is missing.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		StatusBarCompat.setStatusBarColor(this, 0xff4e7cff, true);
		uid=(String) SPUtils.get(ChangePhoneActivity.this, "uid", "");
		lkey=(String) SPUtils.get(ChangePhoneActivity.this, "lkey", "");
		// Must be read before initView, which picks titles and input mode from it.
		type = getIntent().getIntExtra("type",0);
		initView();
		setOnClickListener();
		
	}

	private void setOnClickListener() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_type;
				// Every type except 1, including 0 and 2, submits reset_password.
				if (type == 1) {
					str_type = "alter_phone";
				}else {
					str_type = "reset_password";
				}
				getDataFromWeb(str_type);
			}
		});
		
		tv_get_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSmsFromWeb();
			}
		});
	}

	private void initView() {
		tv_get_sms = (TextView) findViewById(R.id.tv_get_sms);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);

		if (type == 0) {
			tv_title.setText("找回密码");
			tv_phoneNumber.setText("手机号");
			tv_sure.setText("重置密码");
			et_nickname.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if (type == 1) {
			tv_title.setText("更改手机号");
			tv_phoneNumber.setText("新手机号");
			tv_sure.setText("更改");
			et_nickname.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if (type == 2) {
			et_nickname.setText((String) SPUtils.get(ChangePhoneActivity.this, "phoneNumber", ""));
			// TYPE_NULL stops keyboard editing, so the pre-filled stored number is what gets sent;
			// values other than 0, 1 and 2 keep the layout's defaults.
			et_nickname.setInputType(InputType.TYPE_NULL);
			tv_title.setText("找回密码");
			tv_phoneNumber.setText("手机号");
			tv_sure.setText("重置密码");
		}
	}

	/**
	 * Builds the get_sms body. For type 2 the phone is read from preferences rather than the
	 * field, although initView filled the field from the same key.
	 */
	public String testJson() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("type", "get_sms");
		if (type == 2) {
			jobj.put("phone",SPUtils.get(ChangePhoneActivity.this, "phoneNumber", ""));
		}else if (type == 0) {
			jobj.put("phone",et_nickname.getText().toString());
		}else {
			jobj.put("phone",et_nickname.getText().toString());
		}
		jobj.put("uid", uid);
		jobj.put("lkey", lkey);
		return jobj.toString();
	}
	
	/**
	 * The parameter shadows the int field: it is the request type string chosen in the click
	 * handler, and the phone always comes from the field here.
	 */
	public String submitJson(String type) throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("type", type);
		jobj.put("phone",et_nickname.getText().toString());
		jobj.put("sms", et_validate_code.getText().toString());
		jobj.put("uid", uid);
		jobj.put("lkey", lkey);
		return jobj.toString();
	}
	
	private void getSmsFromWeb() {
		// The empty phone check runs before the progress bar is shown, so nothing needs undoing on
		// this path.
		if (TextUtils.isEmpty(et_nickname.getText().toString())) {
			T.showShort(ChangePhoneActivity.this, "请先填写手机号！");
		}else {
			progressBar.setVisibility(View.VISIBLE);
			if (NetworkState.networkConnected(ChangePhoneActivity.this)) {
				try {
					// The URL is API.NORMAL, then the Base64 of the JSON, then "&sign=" and the
					// MD5 of the lowercased concatenation of that Base64 with API.ONLY_KEY. The
					// JSON is built once for the payload and again for the signature.
					HttpUtil.sendOkhttpRequest(API.NORMAL +Base64Util.GetBase64(testJson())+"&"+"sign="+Md5Util.GetMd5((Base64Util.GetBase64(testJson())+API.ONLY_KEY).toLowerCase()), new Callback() {
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// OkHttp runs this callback off the main thread, so every view change
							// below goes through runOnUiThread.
							String responseText = response.body().string();
							L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
							final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
							// A body that does not parse is routed into onFailure directly, so the
							// progress bar is hidden and the retry toast shown as for a network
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
									// A negative status is a server rejection: its message is
									// shown and the countdown is not started, so the user can ask
									// again at once.
									if (loginBean.getStatus() < 0) {
										T.showShort(ChangePhoneActivity.this, loginBean.getMsg());
									}else {
										timer.start();
										T.showShort(ChangePhoneActivity.this, "验证码已发送，请等待！");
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
									Toast.makeText(ChangePhoneActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ChangePhoneActivity.this, "检查网络设置！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void getDataFromWeb(String type) {
		// Only the code is checked here; an empty phone field is still sent.
		if (TextUtils.isEmpty(et_validate_code.getText().toString())) {
			T.showShort(ChangePhoneActivity.this, "请填写验证码！");
		}else {
			progressBar.setVisibility(View.VISIBLE);
			if (NetworkState.networkConnected(ChangePhoneActivity.this)) {
				try {
					HttpUtil.sendOkhttpRequest(API.NORMAL +Base64Util.GetBase64(submitJson(type))+"&"+"sign="+Md5Util.GetMd5((Base64Util.GetBase64(submitJson(type))+API.ONLY_KEY).toLowerCase()), new Callback() {
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							String responseText = response.body().string();
							L.d("AAA", responseText + ">>>>>>>>>>11>>>>>>>>>>>");
							final LoginBean loginBean = JsonUtil.fromJson(gson, responseText, LoginBean.class);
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
									if (loginBean.getStatus() < 0) {
										T.showShort(ChangePhoneActivity.this, loginBean.getMsg());					
									}else {
										// On success the field shows the phone returned by the
										// server, or is cleared, right before the screen closes.
										if (!TextUtils.isEmpty(loginBean.getPhone())) {
											et_nickname.setText(loginBean.getPhone());
										}else {
											et_nickname.setText("");
										}
										T.showShort(ChangePhoneActivity.this, "修改成功");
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
									Toast.makeText(ChangePhoneActivity.this, "获取数据失败！请重试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ChangePhoneActivity.this, "检查网络设置！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Counts down 60000 ms in 1000 ms ticks. For example, a tick at 59999 ms left shows "59s"
	 * because of integer division. It is created during field initialization on the main thread,
	 * so its callbacks can touch views directly.
	 */
	private CountDownTimer timer = new CountDownTimer(1000*60,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// While the screen is not finishing, the button stays grey and disabled; once
			// finishing, it is restored to its normal label and style.
			if (!isFinishing()) {				
				tv_get_sms.setText((millisUntilFinished/1000)+"s");
				tv_get_sms.setBackgroundResource(R.drawable.gray_bg2);
				tv_get_sms.setEnabled(false);
			}else {
				tv_get_sms.setText("获取验证码");
				tv_get_sms.setBackgroundResource(R.drawable.btn_shape3);
				tv_get_sms.setEnabled(true);
			}
			
		}
		
		@Override
		public void onFinish() {
			tv_get_sms.setText("获取验证码");
			tv_get_sms.setBackgroundResource(R.drawable.btn_shape3);
			tv_get_sms.setEnabled(true);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating views after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
