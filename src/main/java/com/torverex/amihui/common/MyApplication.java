/*
 * Holds app-wide state for the process. onCreate publishes the instance, opens the stored config
 * and initialises the image loader, so instance(), isLogin() and image display depend on it having
 * run. Login state is read back from AppConfig, while the upload token, the city and the two tab
 * flags live only in memory. Network requests go through one Volley queue, built on first use,
 * whose URL rewriter can send every request to another server.
 */
package com.torverex.amihui.common;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: login state, upload token, home-tab flags and the one Volley request queue.
 */
public class MyApplication extends Application {
	/**
	 * When this Java system property is set (e.g. http://127.0.0.1:8080), every request goes to
	 * that server: the scheme and host of its URL are replaced.
	 */
	public static final String SERVER_PROPERTY = "amihui.server";

	public static MyApplication _instance;
	public static AppConfig appConfig;
	/**
	 * Kept only in memory and null until set, unlike the token stored through AppConfig.
	 */
	public static String upLoadToken;

	public boolean isSelfie;
	public boolean isTabShouye;
	private String localCity = "";
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		appConfig = new AppConfig(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication instance() {
		return _instance;
	}

	public static String getUpLoadToken() {
		return upLoadToken;
	}

	public static void setUpLoadToken(String token) {
		upLoadToken = token;
	}

	/** 用户id和token都已设置且不为"0" */
	public static boolean isLogin() {
		String uid = appConfig.getUserId();
		String token = _instance.getToken();
		// For example, the default user id "0" makes this false whatever the token is.
		return !TextUtils.isEmpty(uid) && !uid.equals("0") && !TextUtils.isEmpty(token) && !token.equals("0");
	}

	public String getToken() {
		return appConfig.getToken();
	}

	public void setToken(String token) {
		appConfig.setToken(token);
	}

	/** 定位到的城市，未知时为"" */
	public String getLocalCity() {
		return localCity;
	}

	public void setLocalCity(String city) {
		localCity = city;
	}

	public String getJPushRegistrationID() {
		return JPushInterface.getRegistrationID(this);
	}

	public boolean isSelfie() {
		return isSelfie;
	}

	public void setSelfie(boolean selfie) {
		isSelfie = selfie;
	}

	public boolean isTabShouye() {
		return isTabShouye;
	}

	public void setTabShouye(boolean tabShouye) {
		isTabShouye = tabShouye;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String url) {
					// Read on each request, so setting or clearing the property takes effect
					// without rebuilding the queue.
					String server = System.getProperty(SERVER_PROPERTY);
					if (TextUtils.isEmpty(server)) {
						return url;
					}
					int path = url.indexOf('/', url.indexOf("://") + 3);
					return server + (path < 0 ? "" : url.substring(path));
				}
			}));
		}
		mRequestQueue.add(request);
	}
}
