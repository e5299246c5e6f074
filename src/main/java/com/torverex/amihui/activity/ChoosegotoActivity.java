/*
 * Lets the user choose between a text post and a post with pictures, then opens
 * PublishContentActivity and closes itself. An optional Bundle received under "FEEDTYPE" is kept
 * and passed on under "publish". isHasPic is sent as the string "0" or "1".
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torverex.amihui.R;
import com.umeng.analytics.MobclickAgent;

public class ChoosegotoActivity extends BaseActivity {
	
	/**
	 * Null when launched without the extra; both launch methods then leave out "publish".
	 */
	private Bundle args;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosegoto);
		if (getIntent().hasExtra("FEEDTYPE")) {
			args = getIntent().getBundleExtra("FEEDTYPE");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发布选择");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发布选择");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 发布内容
	 * 
	 * @param v
	 */
	public void onPublish(View v) {
		Intent intent = new Intent(ChoosegotoActivity.this,
				PublishContentActivity.class);
		if (args != null) {
			intent.putExtra("publish", args);
		}
		intent.putExtra("isHasPic", "0");
		startActivity(intent);
		// Finishing removes the chooser from the back stack, so going back from the publish screen
		// returns to the screen that opened it.
		finish();
	}
	
	/**
	 * 发布带图片的内容
	 * 
	 * @param v
	 */
	public void onPhoto(View v) {
		Intent intent = new Intent(ChoosegotoActivity.this,
				PublishContentActivity.class);
		if (args != null) {
			intent.putExtra("publish", args);
		}
		intent.putExtra("isHasPic", "1");
		startActivity(intent);
		finish();
	}
	
	public void onFinish(View v) {
		finish();
	}
}
