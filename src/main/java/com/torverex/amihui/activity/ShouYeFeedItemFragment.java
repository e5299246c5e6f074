/*
 * Shows a home feed screen: a list whose header holds a banner of up to four news pictures, the
 * first recommended activity and the most recent match, with paged feed items below. Each resume
 * sends two POST requests through the app's request queue: one for the header and one for the
 * first feed page. Pull-to-refresh and load-more send further feed requests. Feed responses fill
 * the list the adapter shows, replacing it on refresh and appending on load. Header responses fill
 * the activity, match and banner parts in that order. The banner's page listener keeps the lit
 * dot, the caption and the tapped news index in step.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.ShouYeFeedItemAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.FeedListResponse;
import com.torverex.amihui.model.MatchEntity;
import com.torverex.amihui.model.NewsEntity;
import com.torverex.amihui.model.ShouyeTopResponse;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.torverex.amihui.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the refresh and load listener of the AutoListView it registers itself on in initView, so
 * pull-to-refresh calls onRefresh and load-more calls onLoad.
 */
public class ShouYeFeedItemFragment extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private static final String TAG = "ShouYeFeedItemFragment";
    private AutoListView mLv;
    private ShouYeFeedItemAdapter adapter;
    private View rootView;
    private String id;
    private View mlvHeader;
    private RelativeLayout rl_activity;
    private TextView txt_des, txt_activity_type;
    private TextView txt_clubname1, txt_clubname2;
    private TextView txt_activityname, txt_activitycity;
    private ImageView img_activity_logo, img_clublogo1, img_clublogo2;
    private ImageView img_take;
    private TextView txt_name;
    private TextView txt_activity_time;
    private TextView txt_activity_addre;
    private TextView txt_activity_take;
    private TextView txt_match_data;
    private TextView txt_match_time;
    private LayoutInflater inflater;
    private MyViewPager vp_banner;
    private List<ImageView> imageViews;
    private View dot0;
    private View dot1;
    private View dot2;
    private View dot3;
    private List<View> dots;
    /**
     * Display options used only for the activity logo; the club logos and banner pictures load
     * without options.
     */
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(1);
    /**
     * Handed to the adapter as this same list object, so loadData changes it in place and then
     * calls notifyDataSetChanged to redraw.
     */
    private List<FeedEntity> list = new ArrayList<>();
    /**
     * Banner captions, one per page in the same order as imageViews, so a page position indexes
     * both lists.
     */
    List<String> titles = new ArrayList<String>();
    /**
     * Banner page now shown: set by the page listener, reset to 0 by fillVp, and read when the
     * banner is tapped to pick which news item to open.
     */
    private int currentNewsIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initView can inflate the list header with the same inflater.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_item_shouye, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // The adapter is rebuilt on this same list each time the view is created, so clearing it
        // makes a new view start empty until the first feed response arrives.
        list.clear();
        mLv = (AutoListView) rootView.findViewById(R.id.shouye_item_listview);
        // Inflated without a parent and then attached as the list header; every header view below
        // is looked up in it, not in rootView.
        mlvHeader = inflater.inflate(R.layout.header_item_shouyenews, null);
        rl_activity = (RelativeLayout) mlvHeader.findViewById(R.id.rl_activity);

        txt_des = (TextView) mlvHeader.findViewById(R.id.txt_des);
        txt_activity_type = (TextView) mlvHeader.findViewById(R.id.txt_activity_type);
        txt_clubname1 = (TextView) mlvHeader.findViewById(R.id.txt_clubname1);
        txt_clubname2 = (TextView) mlvHeader.findViewById(R.id.txt_clubname2);

        txt_activityname = (TextView) mlvHeader.findViewById(R.id.txt_activityname);
        txt_activitycity = (TextView) mlvHeader.findViewById(R.id.txt_activitycity);
        txt_name = (TextView) mlvHeader.findViewById(R.id.txt_name);
        txt_activity_time = (TextView) mlvHeader.findViewById(R.id.txt_activity_time);
        txt_activity_addre = (TextView) mlvHeader.findViewById(R.id.txt_activity_addre);
        txt_activity_take = (TextView) mlvHeader.findViewById(R.id.txt_activity_take);
        txt_match_data = (TextView) mlvHeader.findViewById(R.id.txt_match_data);
        txt_match_time = (TextView) mlvHeader.findViewById(R.id.txt_match_time);

        img_clublogo1 = (ImageView) mlvHeader.findViewById(R.id.img_clublogo1);
        img_clublogo2 = (ImageView) mlvHeader.findViewById(R.id.img_clublogo2);
        img_activity_logo = (ImageView) mlvHeader.findViewById(R.id.img_activity_logo);


        mLv.addHeaderView(mlvHeader);

        adapter = new ShouYeFeedItemAdapter(getActivity(), list);

        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        imageViews = new ArrayList<ImageView>();
        vp_banner = (MyViewPager) mlvHeader.findViewById(R.id.vp_banner);

        // dots
        dots = new ArrayList<View>();

        // The four dots are only found here; fillVp puts them into the dots list and rebuilds that
        // list on each header response.
        dot0 = mlvHeader.findViewById(R.id.v_dot0);
        dot1 = mlvHeader.findViewById(R.id.v_dot1);
        dot2 = mlvHeader.findViewById(R.id.v_dot2);
        dot3 = mlvHeader.findViewById(R.id.v_dot3);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "首页动态resume");
        // Runs on every resume, so the header and the first feed page are requested again each
        // time the screen returns, and the feed list is replaced rather than kept.
        setHeadData();
        //一进入执行正常的loaddata
        loadData(0, mLv.getPageSize(), 0);//第一次
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        // The page is the list's item count divided by the page size, using integer division. For
        // example, 20 items at a page size of 10 ask for page 2. Refresh asks for page 0, so pages
        // count from 0.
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
        Log.d(TAG, "method=" + what + ", pageSize=" + pageSize + ", curPage=" + curPage);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        map.put("type", "0");
        map.put("p", String.valueOf(curPage));
        map.put("c", String.valueOf(pageSize));
        MyPostRequestWithString request = new MyPostRequestWithString("https://api.sample-host.example/feed/list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception while parsing or updating the list is caught below, which
                        // also ends the refresh or load so the list does not stay in its loading
                        // state.
                        try {
                            Log.d(TAG, "首页下方feed" + response.toString());

                            FeedListResponse resp = JSON.parseObject(response.toString(), FeedListResponse.class);

                            // Any state other than "0" shows a toast and leaves the list as it is;
                            // the list's refresh or load ends.
                            if (!resp.getState().equals("0")) {
                                if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                                ToastMgr.showShort(getActivity(), "动态获取异常");
                            } else {

                                List<FeedEntity> tmp = resp.getFeed_list();
                                switch (what) {
                                    case 0:
                                        mLv.onRefreshComplete();
                                        // Refresh resets the count the list keeps to 0 and
                                        // replaces every item with the new first page.
                                        mLv.setCurrentSize(0);
                                        list.clear();
                                        if (tmp != null) list.addAll(tmp);
                                        break;

                                    case 1:
                                        mLv.onLoadComplete();
                                        // Load more appends the new page after the items already
                                        // shown.
                                        if (tmp != null) list.addAll(tmp);
                                        break;
                                }
                                // Reports how many items this page held, 0 when feed_list was
                                // absent.
                                mLv.setResultSize(tmp == null ? 0 : tmp.size());
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                            ToastMgr.showShort(getActivity(), "动态获取异常");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The list state is ended and the toast shown before the log line.
                    // networkResponse is null when Volley fails without a response, such as on a
                    // timeout, and reading it then throws into the empty catch.
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(getActivity(), "网络异常");
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
                } catch (Exception e) {

                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(request);


    }

    private void setHeadData() {


        HashMap<String, String> map = new HashMap<>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        map.put("city", MyApplication._instance.getLocalCity());
        Log.d(TAG, "city=====" + MyApplication._instance.getLocalCity());
        MyPostRequestWithString request = new MyPostRequestWithString("https://api.sample-host.example/common/list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "首页动态顶部 " + response.toString());
                            final ShouyeTopResponse resp = JSON.parseObject(response.toString(), ShouyeTopResponse.class);
                            // A state other than "0" only shows a toast; the header keeps whatever
                            // it showed before.
                            if (!resp.getState().equals("0")) {
                                ToastMgr.showShort(getActivity(), "获取新闻异常");
                            } else {

                                //activity
                                fillTopActivityInfo(resp);
                                //match
                                fillTopMatchInfo(resp);
                                //VP
                                fillVp(resp);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    ToastMgr.showShort(getActivity(), "网络异常");
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
                } catch (Exception e) {

                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(request);
    }

    private void fillVp(final ShouyeTopResponse resp) {

        // The three lists are rebuilt on every header response, so a later response with fewer
        // news items leaves no stale pages, captions or dots.
        titles.clear();
        imageViews.clear();
        dots.clear();

        // There are only four dots, so the banner shows at most the first four news items.
        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        // A new banner starts at its first page: only that dot is lit, and no dot of an earlier,
        // longer banner stays shown.
        currentNewsIndex = 0;
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setVisibility(View.GONE);
            dots.get(i).setBackgroundResource(i == 0 ? R.drawable.dot_pindaotitile : R.drawable.dot_normal);
        }

        //make sure exist news
        final List<NewsEntity> news = resp.getRec_new();
        // t is the number of banner pages. For example, 6 news items give 4 pages, 2 give 2 and
        // none gives 0.
        int t = Math.min(news.size(), dots.size());
        // With no news, this call sets no adapter, listeners or caption.
        if (t != 0) {
            for (int i = 0; i < t; i++) {

                ImageView iv = new ImageView(getActivity());
                // ImageLoader fills each view asynchronously, so a page can show empty until its
                // picture arrives.
                ImageLoader.getInstance().displayImage(news.get(i).getPicture_url(), iv);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageViews.add(iv);
                // The dots of the pages shown; the others were hidden above.
                dots.get(i).setVisibility(View.VISIBLE);
                titles.add(news.get(i).getTitle());
            }

            // The pager opens on the first page, so its title fills the caption.
            txt_des.setText(titles.get(0));
            // A new adapter and new listeners are set on each call. The new MyPageChangeListener
            // starts at index 0, which matches the dot lit above.
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(imageViews);
            vp_banner.setAdapter(myPagerAdapter);

            vp_banner.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Takes the news item from the captured response by the last page the listener
                    // reported. Pages are built from the first items of rec_new and number at most
                    // four, so the index stays within that list.
                    bundle.putSerializable("newsEntity", resp.getRec_new().get(currentNewsIndex));
                    bundle.putString("category", "0");
                    // The entity and the category "0" are packed in a Bundle that is itself put
                    // under the extra "newsEntity".
                    intent.putExtra("newsEntity", bundle);
                    startActivity(intent);
                }
            });

            vp_banner.setOnPageChangeListener(new MyPageChangeListener());
        }
    }

    private void fillTopActivityInfo(final ShouyeTopResponse resp) {
        List<ActivityEntity> item = resp.getRec_activity();
        // With no recommended activity the method returns early, and the activity part keeps its
        // earlier content and click handler. Only the first activity is ever shown.
        if ((item == null) || (item.size() == 0)) {
            return;
        }

        txt_activitycity.setText(item.get(0).getCity());
        ImageLoader.getInstance().displayImage(item.get(0).getImage(), img_activity_logo, option1);
        txt_name.setText(item.get(0).getName());
        // start_time is taken as seconds and multiplied by 1000 for milliseconds. A non-numeric
        // value throws, and because fillTopActivityInfo runs first, the match and banner parts are
        // then skipped too.
        txt_activity_time.setText(TimeUtil.formatTimeString(Long.parseLong(item.get(0).getStart_time()) * 1000));
        txt_activity_addre.setText(item.get(0).getPlace());
        // charge_type "0" shows the amount as a total for the activity; any other value shows it
        // as a per-person amount.
        if (item.get(0).getCharge_type().equals("0")) {
            txt_activity_take.setText("总计" + item.get(0).getCharge_amount() + "元");
        } else {
            txt_activity_take.setText("每人" + item.get(0).getCharge_amount() + "元");
        }


        rl_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toActivityIntent = new Intent(getActivity(), ActivityDetail.class);
                Bundle bundle = new Bundle();

                // Opens the first activity of the captured response, the same entry shown above.
                bundle.putSerializable("ActivityEntity", resp.getRec_activity().get(0));
                toActivityIntent.putExtra("ActivityEntity", bundle);
                startActivity(toActivityIntent);
            }
        });
    }

    private void fillTopMatchInfo(final ShouyeTopResponse resp) {
        if (resp == null) {
            return;
        }
        final MatchEntity item = resp.getRecent_match();
        if (item == null) {
            return;
        }
        txt_activity_type.setText(item.getTitle());
        txt_clubname1.setText(item.getTeam());
        txt_clubname2.setText(item.getRival());
        // start_time is in seconds, as for the activity. For example, 1500000000 becomes
        // 1500000000000 ms before both formatters see it. A non-numeric value throws here, which
        // skips fillVp as well.
        txt_match_data.setText(TimeUtil.getTime2(Long.parseLong(item.getStart_time()) * 1000));
        txt_match_time.setText(TimeUtil.getHourAndMin(Long.parseLong(item.getStart_time()) * 1000));
        ImageLoader.getInstance().displayImage(item.getTeam_logo(), img_clublogo1);

        ImageLoader.getInstance().displayImage(item.getRival_logo(), img_clublogo2);
    }

    /**
     * Uses the ImageView objects themselves as pages: instantiateItem attaches the view at a
     * position and returns it as the page key, isViewFromObject compares by identity, and
     * destroyItem detaches it. It holds a reference to the fragment's imageViews list, not a copy.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<ImageView> imgs; // 使用集合类型来保存图片

        public MyPagerAdapter(List<ImageView> imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imgs.get(position);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no page state, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The dot lit last; it starts at 0 because fillVp lights dot 0 when it installs this
         * listener.
         */
        private int index = 0;

        @Override
        public void onPageSelected(int position) {
            // reset the previously selected dot
            dots.get(index).setBackgroundResource(R.drawable.dot_normal);

            // highlight the dot of the selected page
            dots.get(position).setBackgroundResource(R.drawable.dot_pindaotitile);
            index = position;
            // position stays below four, since the pager never has more pages than there are dots.
            currentNewsIndex = position;
            txt_des.setText(titles.get(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
