/*
 * Shows one category of news as a paged list with pull-to-refresh and load more. The category
 * given at construction is stored in the fragment arguments and read back in onCreateView. It is
 * then passed to the adapter and sent with every news/list request. Each resume requests page 0
 * again and replaces the list; load more asks for the next page and appends it. Responses are
 * parsed with fastjson and copied into the list the adapter shows.
 */
package com.torverex.amihui.activity;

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
import com.torverex.amihui.adapter.ShouYeNewsItemAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.NewsEntity;
import com.torverex.amihui.model.NewsListResponse;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShouYeNewsItemFragment extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private static final String TAG = "ShouYeNewsItemFragment";
    private AutoListView mLv;
    private ShouYeNewsItemAdapter adapter;
    private View rootView;
    private String category;
    /**
     * Handed to the adapter as this same object; loadData changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<NewsEntity> list = new ArrayList<>();

    /** The constructor the system recreates the fragment with; the category is in its arguments. */
    public ShouYeNewsItemFragment() {
    }

    /**
     * The category is passed in through this constructor and kept in the arguments, so that it
     * survives a rebuild.
     */
    public ShouYeNewsItemFragment(String id) {
        super();
        category = id;
        Bundle args = new Bundle();
        args.putString("category", id);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding "category", as the one-argument constructor sets them; the
        // category is always taken from the arguments here rather than from the field.
        category = getArguments().getString("category");
        rootView = inflater.inflate(R.layout.fragment_item_shouye, null);
        initView();
        return rootView;
    }

    private void initView() {
        mLv = (AutoListView) rootView.findViewById(R.id.shouye_item_listview);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        // The adapter receives the category as well as this fragment's list object.
        adapter = new ShouYeNewsItemAdapter(getActivity(), list, category);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //一进入执行正常的loaddata
        loadData(0, mLv.getPageSize(), 0);//第一次
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        // The next page is the item count divided by the page size. For example, a page size of 10
        // with 30 items shown asks for page 3, since refresh starts at page 0.
        loadData(1, mLv.getPageSize(), mLv.getCurrentSize() / mLv.getPageSize());
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        loadData(0, mLv.getPageSize(), 0);
    }

    /**
     * 刷新，加载逻辑
     *
     * @param what     0 刷新  1 加载更多
     * @param pageSize
     * @param curPage
     */
    public void loadData(int what, int pageSize, int curPage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        // Selects which news the server returns; the value comes from the arguments read in
        // onCreateView.
        map.put("category", category);
        map.put("p", String.valueOf(curPage));
        map.put("c", String.valueOf(pageSize));
        MyPostRequestWithString request = new MyPostRequestWithString("https://api.sample-host.example/news/list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "新闻列表 " + response.toString());
                            NewsListResponse resp = JSON.parseObject(response.toString(), NewsListResponse.class);
                            // A state other than "0" shows a toast, and the list's refresh or load
                            // ends.
                            if (!resp.getState().equals("0")) {
                                if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                                ToastMgr.showShort(getActivity(), "加载异常");
                            } else {
                                List<NewsEntity> tmp = resp.getList();
                                switch (what) {
                                    case 0:
                                        mLv.onRefreshComplete();
                                        // Refresh resets the count the list keeps and replaces all
                                        // items with the first page.
                                        mLv.setCurrentSize(0);
                                        list.clear();
                                        if (tmp != null) list.addAll(tmp);
                                        break;

                                    case 1:
                                        mLv.onLoadComplete();
                                        if (tmp != null) list.addAll(tmp);
                                        break;
                                }
                                // Reports the size of this page, 0 when the response has no list.
                                mLv.setResultSize(tmp == null ? 0 : tmp.size());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // An exception here is only printed: this branch shows no toast and
                            // does not end the refresh or load.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The list state is ended and the toast shown before the log line, which
                    // throws into the empty catch when networkResponse is null.
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(getActivity(), "网络异常");
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
                } catch (Exception e) {

                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(request);
    }
}
