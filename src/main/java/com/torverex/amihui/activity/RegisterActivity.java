/*
 * Phone-number registration. Sending a code validates the number, starts a 60-second countdown
 * that locks the send button, and posts the phone. The parsed reply is kept in resp. Registering
 * requires an 11-character phone, a non-empty code and a previous reply with state "0". It then
 * posts phone and code to fast login. On success it stores the token, user id, phone and name in
 * MyApplication, opens RegistInfoActivity and finishes.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FastLoginResponse;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private static final String TAG = "RegisterActivity";
	private EditText edt_phone;
	private EditText edt_auth;
	private Button btn_sendauth;
	private Button btn_regist;
	private Button btn_login;
	/**
	 * Created once in onCreate. Each successful send calls start on the same instance.
	 */
	private TimeCount time;
	/**
	 * The reply to the last code request. onRegister refuses while it is null or its state is not
	 * "0".
	 */
	private StateResponse resp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 60000 ms total with 1000 ms ticks. The label uses integer seconds, so a tick with 30,500
		// ms left shows "30秒".
		time = new TimeCount(60000, 1000);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a countdown still running would keep updating this screen's views after it is gone
		time.cancel();
	}

	private void initView() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_auth = (EditText) findViewById(R.id.edt_auth);
		btn_sendauth = (Button) findViewById(R.id.btn_sendauth);
	}

	public void onSendAuth(View v) {
		HashMap<String, String> map = new HashMap<>();
		String phone = edt_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastMgr.showShort(this, "请输入手机号");

		} else if (edt_phone.getText().toString().trim().length() != 11) {
			ToastMgr.showShort(this, "手机格式有误");
			edt_phone.setFocusable(true);
		} else {
			// The countdown starts before the request is queued, so the button stays locked for 60
			// seconds even if the request fails.
			time.start();
			map.put("phone", phone);
			MyPostRequestWithString request = new MyPostRequestWithString(
					"https://api.example/user/get_verify_code", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.d(TAG, "获取验证码成功" + response);
								// If parsing throws, resp keeps its previous value. The reply is
								// never shown to the user.
								resp = JSON.parseObject(response.toString(),
										StateResponse.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								ToastMgr.showShort(RegisterActivity.this, "网络异常");
								Log.i(TAG,
										"网络异常" + error.networkResponse.statusCode + "-----"
												+ error.networkResponse.toString());
							} catch (Exception e) {
							}
						}
					}, map);
			MyApplication.instance().addToRequestQueue(request);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After 60 seconds the button is clickable again and shows the retry label.
			btn_sendauth.setText("重新验证");
			btn_sendauth.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_sendauth.setClickable(false);
			btn_sendauth.setText(millisUntilFinished / 1000 + "秒");

		}
	}

	public void onRegister(View v) {
		HashMap<String, String> map = new HashMap<>();
		String phone = edt_phone.getText().toString().trim();
		String authCode = edt_auth.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastMgr.showShort(this, "请输入手机号");

		} else if (edt_phone.getText().toString().trim().length() != 11) {
			ToastMgr.showShort(this, "手机格式有误");
			edt_phone.setFocusable(true);
		} else if (TextUtils.isEmpty(authCode)) {
			ToastMgr.showShort(this, "请输入验证码");
		} else if (resp==null||!resp.getState().equals("0")) {
			ToastMgr.showShort(this, "验证码错误");
		} else {
			map.put("phone", phone);
			map.put("authcode", authCode);
			MyPostRequestWithString request = new MyPostRequestWithString(
					"https://api.example/user/fast_login", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.d(TAG, "注册成功");
								FastLoginResponse loginresp = JSON.parseObject(response.toString(),
										FastLoginResponse.class);
								if (!loginresp.getState().equals("0")) {
									ToastMgr.showShort(RegisterActivity.this, "注册失败，请重新注册");
								} else {
									// These values are stored before switching screens because
									// RegistInfoActivity's submitAllInfo reads the user id and
									// token from MyApplication.
									MyApplication._instance.setToken(loginresp.getToken());
									MyApplication.appConfig.setUserPhone(loginresp.getUser().getPhone());
									MyApplication.appConfig.setUserId(loginresp.getUser().getUser_id());
									MyApplication.appConfig.setUserName(loginresp.getUser().getNick_name());
									startActivity(new Intent(RegisterActivity.this, RegistInfoActivity.class));
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastMgr.showShort(RegisterActivity.this, "注册失败，请重新注册");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								ToastMgr.showShort(RegisterActivity.this, "网络异常");
								Log.i(TAG,
										"网络异常" + error.networkResponse.statusCode + "-----"
												+ error.networkResponse.toString());
							} catch (Exception e) {
							}
						}
					}, map);
			MyApplication.instance().addToRequestQueue(request);
		}
	}

	/**
	 * Only closes this screen; no request is made.
	 */
	public void onLogin(View v) {
		finish();
	}
}
