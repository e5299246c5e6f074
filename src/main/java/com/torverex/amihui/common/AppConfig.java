/*
 * Wraps one private SharedPreferences file. Each setter writes one key and commits it at once, and
 * each getter returns a default when its key is absent.
 */
package com.torverex.amihui.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored login and user data, kept in SharedPreferences so that a login survives a restart.
 */
public class AppConfig {
	private static final String PREFS = "amihui_config";
	private SharedPreferences sp;
	public SharedPreferences.Editor editor;

	public AppConfig(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/** 用户id，未登录为"0" */
	public String getUserId() {
		return sp.getString("user_id", "0");
	}

	public void setUserId(String userId) {
		// commit() writes synchronously, so the value is stored before the setter returns.
		editor.putString("user_id", userId).commit();
	}

	public String getUserName() {
		return sp.getString("user_name", "");
	}

	public void setUserName(String userName) {
		editor.putString("user_name", userName).commit();
	}

	public void setUserPhone(String phone) {
		editor.putString("user_phone", phone).commit();
	}

	public String getToken() {
		// Defaults to "0" like the user id; MyApplication.isLogin treats "0" in either value as
		// logged out.
		return sp.getString("token", "0");
	}

	public void setToken(String token) {
		editor.putString("token", token).commit();
	}
}
