/*
 * Shows the feed list in a list view that supports pull to refresh and load more. Resuming the
 * fragment and refreshing both request page 0 and replace the list, while load more requests the
 * next page and appends it. Every path goes through loadData, which posts the user id, token,
 * type, page and count, then parses the reply into a FeedListResponse. One list instance backs the
 * adapter, so each change to it is followed by notifyDataSetChanged. The fragment's visibility
 * callbacks set an application-wide selfie flag.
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
import com.torverex.amihui.adapter.SHouYeAutodyneAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.FeedListResponse;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *
 *  动态浏览页面
 */

public class ShouYeAutodyneItemFragment extends BaseFragment  implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener
{
    private static final String TAG = "ShouAutodyneItemFragment";

    private View rootView;

    private AutoListView mLv;
    private SHouYeAutodyneAdapter adapter;
    /**
     * The adapter holds this exact list, and loadData changes it in place, so it must not be
     * reassigned.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_item_shouye, null);

        initView();

        return rootView;
    }

    private void initView()
    {
        mLv = (AutoListView) rootView.findViewById(R.id.shouye_item_listview);
        mLv.setOnRefreshListener(this);//设置下拉刷新的监听事件
        mLv.setOnLoadListener(this);//设置加载更多的监听事件

        adapter = new SHouYeAutodyneAdapter(getActivity(),list);
        mLv.setAdapter(adapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Every resume reloads the first page, so any extra pages loaded earlier are dropped.
        loadData(0, mLv.getPageSize(), 0);
    }

    //加载监听器
    @Override
    public void onLoad()
    {
       // The next page index is the item count divided by the page size: with 20 items shown and a
       // page size of 10, page 2 is requested, which fits refresh using page 0 as the first page.
       loadData(1, mLv.getPageSize(),mLv.getCurrentSize() / mLv.getPageSize());
    }

    //刷新监听器
    @Override
    public void onRefresh()
    {
        loadData(0, mLv.getPageSize(), 0);

    }

    //ViewPager可见调用
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Called when a ViewPager shows or hides this page; visible sets the selfie flag to true.
        if (isVisibleToUser) {
            Log.d(TAG,"setUserVisibleHint=isVisibleToUser, true");
            MyApplication.instance().setSelfie(true);

        } else {
            Log.d(TAG,"setUserVisibleHint=isVisibleToUser, false");
            MyApplication.instance().setSelfie(false);

        }
    }



    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Covers show and hide transactions, where hidden is the opposite of visible, so hidden
        // clears the flag and shown sets it.
        if (hidden) {
            Log.d(TAG,"onHiddenChanged=hidden, true");
            MyApplication.instance().setSelfie(false);

        } else {
            Log.d(TAG,"onHiddenChanged=hidden, false");
            MyApplication.instance().setSelfie(true);

        }
    }

    /**
     * what is 0 for refresh, which replaces the list, or 1 for load more, which appends to it;
     * pageSize is sent as the count and curPage as the page index.
     */
    public void loadData(final int what, final int pageSize, final int curPage)
    {

        //使用HashMap封装数据
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("uid",MyApplication.appConfig.getUserId());

        map.put("token",MyApplication._instance.getToken());

        map.put("type","1");

        map.put("p",String.valueOf(curPage));

        map.put("c",String.valueOf(pageSize));

        // Volley delivers both listeners on the main thread, so they can change the list and
        // adapter directly.
        MyPostRequestWithString request = new MyPostRequestWithString("https://api.feeds.example/feed/list",//网络访问的URL
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Log.d(TAG,"自动动态列表 " + response.toString());
                            FeedListResponse resp = JSON.parseObject(response.toString(), FeedListResponse.class);
                            // Only state "0" counts as success. Any other state shows a toast and
                            // leaves the list untouched; the loading indicators end.
                            if (!resp.getState().equals("0")) {
                               if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                               ToastMgr.showShort(getActivity(),"自拍列表获取异常");
                            } else {
                                List<FeedEntity> tmp = resp.getFeed_list();
                                switch (what) {
                                    case 0:
                                        // Refresh resets the current size and clears the list
                                        // before adding, so old pages disappear; a null feed list
                                        // leaves the list empty.
                                        mLv.onRefreshComplete();
                                        mLv.setCurrentSize(0);
                                        list.clear();
                                        if (tmp != null) {
                                            list.addAll(tmp);
                                        }
                                        break;
                                    case 1:
                                        // Load more keeps the existing items and appends the new
                                        // page after them.
                                        mLv.onLoadComplete();
                                        if (tmp != null) {
                                            list.addAll(tmp);
                                        }
                                        break;
                                }
                                // The list view receives the number of items on this page, with
                                // null counted as 0; for example, 7 items on a page of 10 passes
                                // 7.
                                mLv.setResultSize(tmp == null ? 0 : tmp.size());
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e)
                        {
                            // A parse failure or a null state lands here, and the indicator for
                            // this request ends without a toast.
                            e.printStackTrace();
                            if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    // The indicator and toast come before the log line, so they still run if that
                    // line throws; networkResponse is null when no HTTP reply arrived, and the
                    // empty catch absorbs that case.
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(getActivity(),"网络异常");
                    Log.i(TAG,"网络异常" + error.networkResponse.statusCode + "-----"+error.networkResponse.toString());
                }
                catch(Exception e)
                {

                }
            }
        }, map);
        // The request only joins the application's shared queue; the listeners above run later,
        // once it completes.
        MyApplication._instance.addToRequestQueue(request);

    }

}
