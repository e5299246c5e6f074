/*
 * Logs a user in by phone number and SMS verification code. onCreate resets the stored user id and
 * token to "0" before the screen is built. onSendAuth checks the phone number, starts the
 * countdown that locks the send button, and posts the code request; the parsed reply is kept in
 * the resp field. onLogin accepts only a reply whose state is "0", then posts the phone, code and
 * push registration id. On success it stores the returned token and user id, then either opens
 * profile completion or saves the name and phone and closes.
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
import com.torverex.amihui.model.UserEntity;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.ShowWaitingView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";

	/**
	 * Only onLogin shows this view; both of its callbacks hide it again.
	 */
	private ShowWaitingView showWaitingView = new ShowWaitingView();

	private EditText edt_phone;
	private EditText edt_auth;
	private Button btn_sendauth;

	/**
	 * Parsed reply to the latest verification-code request, null until one succeeds. onLogin reads
	 * its state to decide whether a code was issued.
	 */
	private StateResponse resp;

	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// A total of 60000 ms with 1000 ms ticks gives a countdown of about 60 seconds, shown on
		// the button in whole seconds.
		time = new TimeCount(60000, 1000);

		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("登录页面"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("登录页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a countdown still running would keep updating this screen's views after it is gone
		time.cancel();
	}

	private void initData() {
		// 需要给用户id和token设为0
		MyApplication.appConfig.setUserId("0");
		MyApplication.instance().setToken("0");
	}

	private void initView() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_auth = (EditText) findViewById(R.id.edt_auth);
		btn_sendauth = (Button) findViewById(R.id.btn_sendauth);
	}

	public void onLogin(View v) {
		if (TextUtils.isEmpty(edt_phone.getText())) {
			ToastMgr.showShort(this, "请输入手机号");
			return;
		}
		// Only the trimmed length is checked, so any 11 characters pass whether or not they are
		// digits, and a 10-digit entry is rejected.
		if (edt_phone.getText().toString().trim().length() != 11) {
			ToastMgr.showShort(this, "手机格式有误");
			edt_phone.setFocusable(true);
			return;
		}
		// This check runs before the empty-code check. If no code request has succeeded, the user
		// sees the code-error message even when the code box is empty.
		if (resp == null || !resp.getState().equals("0")) {
			ToastMgr.showShort(this, "验证码错误");
			return;
		}
		if (TextUtils.isEmpty(edt_auth.getText())) {
			ToastMgr.showShort(this, "请输入验证码");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", edt_phone.getText().toString().trim());
		map.put("authcode", edt_auth.getText().toString().trim());
		map.put("jpush_id", MyApplication._instance.getJPushRegistrationID());
		showWaitingView.showRefreshingView(this);
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.service.example/user/fast_login", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							showWaitingView.hideRefreshingView();
							Log.d(TAG, "快速登录 " + response.optString("state"));
							// This local resp shadows the field, so the stored verification-code
							// reply is left unchanged.
							FastLoginResponse resp = JSON.parseObject(
									response.toString(), FastLoginResponse.class);
							if (!resp.getState().equals("0")) {
								ToastMgr.showShort(LoginActivity.this, "登录失败");
							} else {
								UserEntity tmp = resp.getUser();
								MyApplication._instance.setToken(resp
										.getToken());
								MyApplication.appConfig.setUserId(resp
										.getUser().getUser_id());
								// The token and user id are saved before this branch, so the
								// profile screen already runs as the logged-in user. finish() is
								// called only in the else branch, so this screen stays open
								// beneath it.
								if (TextUtils.isEmpty(tmp.getAvatar()) || TextUtils.isEmpty(tmp.getNick_name())) {
									//其中一个为空就要展示用户编辑信息操作
									Intent i = new Intent(LoginActivity.this, RegistInfoActivity.class);
									startActivity(i);
								} else {
									MyApplication.appConfig.setUserName(resp
											.getUser().getNick_name());
									MyApplication.appConfig.setUserPhone(resp
											.getUser().getPhone());

									finish();
								}
							}
						} catch (Exception e) {
							// Parse failures and a missing user object end up here; the waiting
							// view is hidden on this path as well.
							e.printStackTrace();
							showWaitingView.hideRefreshingView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							showWaitingView.hideRefreshingView();
							ToastMgr.showShort(LoginActivity.this, "网络异常");
							// networkResponse is null for errors that carry no HTTP reply, such as
							// timeouts. The exception this throws is swallowed after the toast has
							// already shown.
							Log.i(TAG, "网络异常"
									+ error.networkResponse.statusCode + "-----"
									+ error.networkResponse.toString());
						} catch (Exception e) {
						}
					}
				}, map);
		MyApplication._instance.addToRequestQueue(request);
	}

	public void onRegister(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void onSendAuth(View v) {
		HashMap<String, String> map = new HashMap<String, String>();
		String phone = edt_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastMgr.showShort(this, "请输入手机号");
			return;
		}
		if (edt_phone.getText().toString().trim().length() != 11) {
			ToastMgr.showShort(this, "手机格式有误");
			edt_phone.setFocusable(true);
			return;
		}
		// The countdown starts before the request is sent, so the button stays locked for the full
		// minute whether or not the request succeeds.
		time.start();
		map.put("phone", phone);
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.service.example/user/get_verify_code", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d(TAG, "获取验证码成功" + response);
							// The reply is stored here without checking its state; onLogin checks
							// it. A failed request leaves any earlier reply in place.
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
							showWaitingView.hideRefreshingView();
							ToastMgr.showShort(LoginActivity.this, "网络异常");
							Log.i(TAG, "网络异常"
									+ error.networkResponse.statusCode + "-----"
									+ error.networkResponse.toString());
						} catch (Exception e) {
						}
					}
				}, map);
		MyApplication.instance().addToRequestQueue(request);
	}

	/**
	 * Disables the send-code button on every tick and enables it again at the end; it is
	 * cancelled when the activity is destroyed.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_sendauth.setText("重新验证");
			btn_sendauth.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_sendauth.setClickable(false);
			// Integer division truncates, so 59999 ms left shows as 59秒.
			btn_sendauth.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
