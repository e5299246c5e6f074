/*
 * Shows a paged list of activities for the user's current city, fetched by POST requests sent
 * through the application's shared request queue. The list view calls back into onRefresh and
 * onLoad, and these, along with onResume, all go through loadData with a load type of 0 (replace
 * the list) or 1 (append to it). The response listener parses the reply with fastjson, updates the
 * list that the adapter wraps, and closes the matching refresh or load indicator on success, on a
 * server error state and on a network error. Tapping a row opens ActivityDetail with the chosen
 * entity.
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
import com.torverex.amihui.adapter.ActiviAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.model.ActivityListResponse;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表
 */
public class TabActivityFragment extends BaseFragment implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {
    private static final String TAG = "TabActivityFragment";

    private AutoListView mLv;
    private View rootView;
    private ActiviAdapter adapter;
    /**
     * The same list object is shared with the adapter, so it is cleared and refilled in place
     * rather than replaced; a new list would leave the adapter showing the old one.
     */
    private List<ActivityEntity> list;

    /**
     * The list is created here, before onCreateView, so initView can hand a non-null list to the
     * adapter.
     */
    public TabActivityFragment() {
        list = new ArrayList<ActivityEntity>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_activity_fragment, null);
        initView();
        return rootView;
    }

    private void initView() {
        mLv = (AutoListView) rootView.findViewById(R.id.activity_item_listview);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        adapter = new ActiviAdapter(getActivity(), list);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "活动首页点击" + position + " long " + id);
                // The entity is looked up by the row id, not by position. It goes into a Bundle,
                // and that Bundle is stored as an extra, both under the key ActivityEntity, so the
                // detail screen has to unwrap both levels.
                ActivityEntity entity = (ActivityEntity) adapter.getItem((int) id);
                Intent intent = new Intent(getActivity(), ActivityDetail.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ActivityEntity", entity);
                intent.putExtra("ActivityEntity", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking in the analytics library; onPause ends it under the same page name.
        MobclickAgent.onPageStart("活动首页");
        // Every return to the fragment reloads page 0 with load type 0, which replaces whatever
        // the list already held.
        loadData(0, mLv.getPageSize(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动首页");
    }

    /**
     * 加载更多 回调
     */
    @Override
    public void onLoad() {
        // The next page number comes from integer division. For example, a current size of 25 with
        // a page size of 10 requests p=2. Pages start at 0, since refresh asks for page 0.
        loadData(1,
                mLv.getPageSize(), (mLv.getCurrentSize() / mLv.getPageSize()));
    }

    /**
     * 下拉刷新 回调
     */
    @Override
    public void onRefresh() {
        loadData(0, mLv.getPageSize(), 0);
    }

    /**
     * 分页请求活动列表
     *
     * @param loadType 0 刷新，1 加载更多
     * @param pageSize 每页数量
     * @param curPage  页码
     */
    public void loadData(final int loadType, int pageSize, int curPage) {
        // The form parameters are the user id, token, zero-based page p, page size c and the city
        // from the application, so the list depends on the current city.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        map.put("p", String.valueOf(curPage));
        map.put("c", String.valueOf(pageSize));
        map.put("city", MyApplication._instance.getLocalCity());
        Log.d(TAG, "活动列表 p=" + curPage + " c=" + pageSize);

        MyPostRequestWithString jsonRequest = new MyPostRequestWithString("https://api.fanclub.example/activity/list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ActivityListResponse resp = JSON.parseObject(response.toString(), ActivityListResponse.class);
                            // Only a state of "0" counts as success. Any other state goes to the
                            // else branch, which closes the indicator and shows a toast.
                            if (resp.getState().equals("0")) {
                                List<ActivityEntity> tmp = resp.getActivity_list();
                                switch (loadType) {
                                    case 0:
                                        mLv.onRefreshComplete();
                                        list.clear();
                                        // A refresh resets the list view's current size to 0 so
                                        // that later onLoad page numbers count from the new first
                                        // page.
                                        mLv.setCurrentSize(0);
                                        // A success reply with no activity_list still clears the
                                        // list on refresh; nothing is added.
                                        if (tmp != null)
                                            list.addAll(tmp);
                                        break;
                                    case 1:
                                        mLv.onLoadComplete();
                                        if (tmp != null)
                                            list.addAll(tmp);
                                        break;
                                    default:
                                        break;
                                }
                                // Tells the list view how many rows this page returned; a missing
                                // list is reported as 0.
                                mLv.setResultSize(tmp == null ? 0 : tmp.size());
                                adapter.notifyDataSetChanged();
                            } else {
                                if (loadType == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                                ToastMgr.showShort(getActivity(), "获取数据异常");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure, or a reply with no state, ends here. The indicator
                            // is still closed so the list does not stay in its loading state.
                            if (loadType == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The indicator is closed and the toast shown before the log line, so an
                    // exception raised while building the log message, caught silently below,
                    // cannot skip them.
                    if (loadType == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(getActivity(), "网络异常");
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
                } catch (Exception e) {
                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(jsonRequest);
    }

}
