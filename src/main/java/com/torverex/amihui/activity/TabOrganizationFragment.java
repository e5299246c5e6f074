/*
 * Shows the user's organization list in an AutoListView whose OrgAdapter reads the shared list
 * field. Each resume and each pull-to-refresh calls loadData for page 0. loadData posts the user
 * id, token, page and page size to the club list endpoint. On state "0" it replaces (what 0) or
 * extends (what 1) the list, then redraws the adapter. Load-more ends at once without a request,
 * and tapping a row opens OrgDetailActivity with that row's entity.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.OrgAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ClubListResponse;
import com.torverex.amihui.model.CommonRequest;
import com.torverex.amihui.model.OrganizationEntity;
import com.torverex.amihui.utils.JSONUtils;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: TabOrganizationFragment
 * @Description: 组织主页
 */
public class TabOrganizationFragment extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private static final String TAG = "TabOrganizationFragment";
	private View rootView;
	private OrgAdapter adapter;
	/**
	 * loadData clears and fills this same instance, which initView handed to the adapter.
	 */
	private List<OrganizationEntity> list = new ArrayList<OrganizationEntity>();

	private AutoListView mLv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_organization_fragment, null);
		initView();

		return rootView;
	}

	private void initView() {
		mLv = (AutoListView) rootView.findViewById(R.id.org_listview);
		mLv.setOnRefreshListener(this);
		mLv.setOnLoadListener(this);

		adapter = new OrgAdapter(getActivity(), list);
		mLv.setAdapter(adapter);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The entity is looked up by the row id the list reports, not by the position.
				OrganizationEntity org = adapter.getObject((int) id);
				Bundle bundle = new Bundle();
				// OrgDetailActivity must read the Bundle extra "clubID" and then the Serializable
				// "org" inside it; the key names the bundle, not an id.
				bundle.putSerializable("org", org);
				Intent intent = new Intent(getActivity(), OrgDetailActivity.class);
				intent.putExtra("clubID", bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("组织首页");
		// Reloads page 0 on every resume, so coming back from the detail screen refetches the
		// list.
		loadData(0, mLv.getPageSize(), 0);
		// These run right after the request is queued, before any reply arrives.
		mLv.onLoadComplete();
		mLv.setResultSize(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("组织首页");
	}

	/** 加载更多：暂不分页，直接结束加载 */
	@Override
	public void onLoad() {
		mLv.onLoadComplete();
		mLv.setResultSize(0);
	}

	/** 刷新获取新数据，一般刷新重新获取第一页数据 */
	@Override
	public void onRefresh() {
		loadData(0, mLv.getPageSize(), 0);
	}

	/**
	 * @param @param what listview状态
	 * @param @param pageSize 每页显示数目
	 * @param @param curPage 当前页数
	 * @return void 返回类型
	 */
	public void loadData(final int what, final int pageSize, final int curPage) {
		// 组织列表
		CommonRequest commonRequest = new CommonRequest();
		commonRequest.setUid(MyApplication.appConfig.getUserId());
		commonRequest.setToken(MyApplication._instance.getToken());
		// p is the page index and c the page size, both sent as strings; every call in this class
		// passes page 0.
		commonRequest.setP(String.valueOf(curPage));
		commonRequest.setC(String.valueOf(pageSize));
		String args = JSON.toJSONString(commonRequest);
		// The request object goes to JSON with fastjson and back as a Map so its fields can be
		// handed to MyPostRequestWithString as string pairs.
		Map<String, String> map = JSONUtils.jsonStringToObject(args, Map.class);
		MyPostRequestWithString request = new MyPostRequestWithString("https://api.app-server.example/club/full_list", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i(TAG, "组织列表 " + response.toString());
					ClubListResponse resp = JSON.parseObject(response.toString(), ClubListResponse.class);
					// State "0" is success; any other state leaves the list unchanged, ends the
					// refresh and shows a toast.
					if (resp.getState().equals("0")) {
						// 显示列表
						List<OrganizationEntity> tmp = resp.getClub_list();
						// 0 replaces the list and 1 appends to it; any other value changes nothing
						// but still sets the result size and redraws.
						switch (what) {
						case 0:
							// 刷新完毕
							mLv.onRefreshComplete();
							mLv.setCurrentSize(0);
							// 清除原来的list
							list.clear();
							if (tmp != null) {
								list.addAll(tmp);
							}
							break;
						case 1:
							mLv.onLoadComplete();
							// 合并原有的和现有的
							if (tmp != null) {
								list.addAll(tmp);
							}
							break;
						default:
							break;
						}
						// A null club list counts as zero results, so after a refresh it leaves
						// the list empty and setResultSize(0).
						mLv.setResultSize(tmp == null ? 0 : tmp.size());
						adapter.notifyDataSetChanged();
					} else {
						mLv.onRefreshComplete();
						ToastMgr.showShort(getActivity(), "获取组织列表失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mLv.onRefreshComplete();
					mLv.setResultSize(0);
					ToastMgr.showShort(getActivity(), "获取组织列表失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					mLv.onRefreshComplete();
					mLv.setResultSize(0);
					ToastMgr.showShort(getActivity(), "网络异常");
					// The UI calls come before this log, so they still run if building its text
					// throws, e.g. when the error has no networkResponse; the empty catch drops
					// that exception.
					Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
				} catch (Exception e) {

				}
			}
		}, map);
		MyApplication._instance.addToRequestQueue(request);
	}

}
