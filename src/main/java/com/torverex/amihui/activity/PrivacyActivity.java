/*
 * Shows the privacy statement layout and reports it to Umeng analytics as a named page;
 * onPageStart in onResume and onPageEnd in onPause use the same name, so the two calls pair up.
 */
package com.torverex.amihui.activity;

import android.os.Bundle;

import com.torverex.amihui.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 隐私声明
 */
public class PrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("隐私声明");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("隐私声明");
		MobclickAgent.onPause(this);
	}
}
