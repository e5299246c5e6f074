/*
 * Decides where the app goes after launch. With no stored user id, an id of "0" or a token of "0",
 * it opens MainActivity at once. Otherwise it fetches the user's own profile from user/get_info. A
 * user without a nick name goes to RegistInfoActivity and everyone else to MainActivity. Every
 * failure path, whether a parse error or a network error, also ends in MainActivity, and each
 * branch finishes this activity.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.UserInfoResponse;
import com.torverex.amihui.utils.LBSLocationUtils;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Launch screen: checks the stored login, then opens the main page
 * or the registration info page if the user has no nick name yet.
 */
public class IntroActivity extends BaseActivity {
	private static final String TAG="IntroActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		initIntent();
		// initData runs before the routing, so analytics and location are set up on both paths.
		initData();
		Log.d(TAG,"登录信息 "+MyApplication.appConfig.getUserId()+" ==== "+MyApplication._instance.getToken());
		if(TextUtils.isEmpty(MyApplication.appConfig.getUserId())
				||MyApplication.appConfig.getUserId().equals("0")
				||MyApplication._instance.getToken().equals("0")){
			goMainIntent();
			finish();

		}else{

			login();

		}


	}
	private void initIntent(){

		Intent intent=getIntent();
		if(intent!=null){
			String scheme= intent.getScheme();
			Log.d(TAG,"scheme "+scheme);
			if(scheme!=null){
				if(scheme.equals("amihui")){
				}
			}
		}

	}

	private void initData(){

		// Turns off the analytics library's automatic per-activity duration tracking; other
		// activities report their pages themselves through onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		LBSLocationUtils loc=new LBSLocationUtils();
		loc.initLocation(getApplicationContext());

	}
	private void login() {

		HashMap<String, String> map = new HashMap<String, String>();
		//基础信息
		map.put("uid", MyApplication.appConfig.getUserId());
		map.put("token", MyApplication._instance.getToken());
		// dest_uid equals uid, so the profile requested is the logged-in user's own.
		map.put("dest_uid", MyApplication.appConfig.getUserId());

		MyPostRequestWithString request= new MyPostRequestWithString("https://api.fanclub.example/user/get_info", 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.d(TAG,"用户信息 "+response.toString());
					UserInfoResponse resp = JSON.parseObject(response.toString(), UserInfoResponse.class);
					selectWhereGoto(resp);
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that fails to parse still leads to MainActivity. This includes one
					// whose user object is null, which makes selectWhereGoto throw.
					goMainIntent();
				}
			}
		},
		new Response.ErrorListener() {			    	
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// Navigation comes before the log line, which throws when networkResponse is
					// null.
					goMainIntent();
					Log.i(TAG, "网络异常"+error.networkResponse.statusCode+"-----"+error.networkResponse.toString());
				} catch (Exception e) {
				}
			}
		}, 
		map);

		MyApplication._instance.addToRequestQueue(request);
	}

	private void selectWhereGoto(UserInfoResponse resp){

		if(TextUtils.isEmpty(resp.getUser().getNick_name())){
			//用户信息不全
			Intent intent = new Intent(this, RegistInfoActivity.class);
			startActivity(intent);
			finish();
		}else{

			goMainIntent();
		}


	}







	private void goMainIntent() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
