/*
 * Builds the home screen as four swipeable tabs: a ViewPager whose pages come from the shared
 * fragment list, with a TabPageIndicator showing the TITLE labels. initView installs the pager
 * adapter and indicator first, and onCreateView then fills the list in title order. The news and
 * encyclopedia tabs use one fragment class, told apart by the category string passed in. Resume
 * and pause report page start and end to MobclickAgent.
 */
package com.torverex.amihui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.amihui.R;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TabShouyeFragment
 * @Description: 首页
 */
public class TabShouyeFragment extends BaseFragment {

	private static final String TAG = "TabShouyeFragment";
	/**
	 * Category strings passed to ShouYeNewsItemFragment to tell the news tab from the encyclopedia
	 * tab.
	 */
	private static final String CATEGORY_NEWS = "0";
	private static final String CATEGORY_ENCYCLOPEDIA = "1";

	/**
	 * Tab labels; their order must match the fragments added to list, and their count is the
	 * pager's page count.
	 */
	private static final String[] TITLE = new String[] { "动态", "新闻", "自拍", "百科" };
	private View rootView;
	private TabPageIndicator indicator;
	private ViewPager vp;
	/**
	 * getItem indexes this by page position, so it needs one fragment per title before the pager
	 * asks for a page.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private Fragment feedFragment;
	private Fragment newsFragment;
	private Fragment autodynFragment;
	private Fragment encyclopediaFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_shouye_fragment, null);
		initView();
		// Filled after initView has set the adapter; the adapter reaches it only through getItem.
		feedFragment = new ShouYeFeedItemFragment();
		newsFragment = new ShouYeNewsItemFragment(CATEGORY_NEWS);
		autodynFragment = new ShouYeAutodyneItemFragment();
		encyclopediaFragment = new ShouYeNewsItemFragment(CATEGORY_ENCYCLOPEDIA);
		list.add(feedFragment);
		list.add(newsFragment);
		list.add(autodynFragment);
		list.add(encyclopediaFragment);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only logs the change; nothing is loaded or paused on visibility.
		if (isVisibleToUser) {
			// 相当于Fragment的onResume
			Log.d(TAG, "isVisibleToUser, true");
		} else {
			// 相当于Fragment的onPause
			Log.d(TAG, "isVisibleToUser, false");
		}
	}

	/** 指示器 */
	private void initView() {
		FragmentPagerAdapter adapter = new TabPagerIndicatorAdapter(getFragmentManager());

		vp = (ViewPager) rootView.findViewById(R.id.pager);
		vp.setAdapter(adapter);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(vp);
		// All three callbacks are empty, so page changes trigger nothing here.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** 指示器adapter */
	class TabPagerIndicatorAdapter extends FragmentPagerAdapter {

		public TabPagerIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from TITLE, not list, so both must keep the same length, four.
			return TITLE.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions stay within 0 to 3, so the modulo leaves them as they are, e.g. 2 gives
			// "自拍".
			return TITLE[position % TITLE.length];
		}
	}
}
