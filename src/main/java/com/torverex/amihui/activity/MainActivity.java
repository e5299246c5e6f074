/*
 * Runs the four-tab main screen. initView builds the tab fragments and their TextViews in the same
 * order, so index i ties fragment i to tab i, and adds only the first fragment. Tapping a tab
 * calls switchFragment, which hides the current fragment and shows the chosen one, adding it on
 * its first visit, so each fragment keeps its state between visits. The screen keeps
 * MyApplication's home-tab flag in step with the shown tab. The publish button opens the chooser,
 * or the login screen when isLogin is false.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：首页、活动、组织、我 四个页签，中间是发布按钮
 */
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private List<Fragment> list;
	private List<TextView> tabs;
	/**
	 * Index into list and tabs of the fragment now shown; 0 matches the fragment that initView
	 * adds first.
	 */
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		list = new ArrayList<Fragment>();
		list.add(new TabShouyeFragment());
		list.add(new TabActivityFragment());
		list.add(new TabOrganizationFragment());
		list.add(new TabMeFragment());
		tabs = new ArrayList<TextView>();
		tabs.add((TextView) findViewById(R.id.tab_shouye));
		tabs.add((TextView) findViewById(R.id.tab_activity));
		tabs.add((TextView) findViewById(R.id.tab_org));
		tabs.add((TextView) findViewById(R.id.tab_me));
		for (int i = 0; i < tabs.size(); i++) {
			// A final copy of i, so each listener keeps its own tab number.
			final int index = i;
			tabs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(index);
				}
			});
		}
		getSupportFragmentManager().beginTransaction().add(R.id.fl_main, list.get(0)).commit();
		tabs.get(0).setSelected(true);
		MyApplication.instance().setTabShouye(true);
		// a new main screen shows 动态, not 自拍 (a selfie post opens a new one)
		MyApplication.instance().setSelfie(false);
	}

	/**
	 * 切换页签
	 * @param i 要显示的fragment的下标
	 */
	public void switchFragment(int i) {
		Log.d(TAG, "index=" + i + " currentIndex=" + currentIndex);
		if (currentIndex != i) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(list.get(currentIndex));
			// A fragment is added only on its first visit and later visits just show it, since
			// adding an already added fragment makes FragmentManager throw.
			if (!list.get(i).isAdded()) {
				ft.add(R.id.fl_main, list.get(i));
			}
			ft.show(list.get(i)).commit();
			tabs.get(currentIndex).setSelected(false);
			tabs.get(i).setSelected(true);
		}
		// Updated only after the transaction, because the hide step above needed the old index.
		currentIndex = i;
		MyApplication.instance().setTabShouye(i == 0);
	}

	/**
	 * 发布，未登录先登录
	 */
	public void onPublish(View v) {
		if (MyApplication.isLogin()) {
			startActivity(new Intent(this, ChoosegotoActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}
}
