/*
 * Hosts a three-step application to join a club, with one fragment per step in the same container
 * and only one shown at a time. joinRequest carries the club id from the clubId extra and is
 * public, so code outside this class can read and fill it. joinRequest and currentIndex are saved
 * with the instance state, and init reattaches the restored fragments by their step tags.
 * switchFragment moves between steps by hiding the current fragment and showing the target.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.torverex.amihui.R;
import com.torverex.amihui.model.ApplyJoinClubRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入组织，分三步
 *
 */
public class JoinOrgActivity extends BaseActivity {
	private static final String TAG="JoinOrgActivity";
	public ApplyJoinClubRequest joinRequest;
	private String club_id;
	/*********************************加入组织申请**************************************/
	private List<Fragment> list;
	private Fragment fragment1;
	private Fragment fragment2;
	private Fragment fragment3;
	private int index = 0;
	private int currentIndex=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_org);
		joinRequest=new ApplyJoinClubRequest();
		initIntent();
		// The restored request replaces the fresh one and already holds the club id that was saved
		// with it.
		if (savedInstanceState != null) {
			// rebuilt by the system: the steps already taken and the step shown
			joinRequest = (ApplyJoinClubRequest) savedInstanceState.getSerializable("joinRequest");
			currentIndex = savedInstanceState.getInt("currentIndex");
		}

		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("joinRequest", joinRequest);
		outState.putInt("currentIndex", currentIndex);
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("加入组织");  //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("加入组织");
		MobclickAgent.onPause(this);
	}
	private void initIntent(){
		Intent intent=getIntent();
		if(intent.hasExtra("clubId")){
			club_id=intent.getStringExtra("clubId");
			joinRequest.setClub_id(club_id);
		}	

	}
	private void init() {

		fragment1 = new JoinStep1Fragment();
		fragment2 = new JoinStep2Fragment();
		fragment3 = new JoinStep3Fragment();
		list = new ArrayList<Fragment>();
		list.add(fragment1);
		list.add(fragment2);
		list.add(fragment3);
		if (getSupportFragmentManager().findFragmentByTag("step0") != null) {
			// the fragment manager has restored the three steps, with what was typed in them, but
			// not which of them were hidden
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				// The tags step0 to step2 must match the list indexes, because this loop finds
				// each fragment by "step" + i.
				list.set(i, getSupportFragmentManager().findFragmentByTag("step" + i));
				ft.hide(list.get(i));
			}
			ft.show(list.get(currentIndex)).commit();
			return;
		}
		// On a first start all three steps are added at once, so later switches only hide and show
		// them.
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.fl_join, fragment1, "step0")
		.add(R.id.fl_join, fragment2, "step1")
		.add(R.id.fl_join, fragment3, "step2")
		.hide(fragment2)
		.hide(fragment3)
		.show(fragment1)
		.commit();
	}

	/**
	 * 切换fragment
	 * @param i 要显示的fragment的下标
	 */
	public void switchFragment(int i) {
		index = i;
		FragmentTransaction ft = getSupportFragmentManager()
		.beginTransaction();
		Log.d(TAG, "index="+index);
		Log.d(TAG, "currentIndex="+currentIndex);
		// Asking for the step already shown commits nothing. For example, going from 1 to 2 hides
		// step 1 and shows step 2 in one transaction.
		if (currentIndex != index) {
			ft.hide(list.get(currentIndex));
			if (!list.get(index).isAdded()) {
				ft.add(R.id.fl_join, list.get(index));
			}
			ft.show(list.get(index)).commit();
		}
		// currentIndex is the value onSaveInstanceState stores, so it must follow every switch.
		currentIndex = index;
	}
}
