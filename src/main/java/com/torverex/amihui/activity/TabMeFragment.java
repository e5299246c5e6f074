/*
 * Builds the personal tab: a header that shows either a login prompt or the user's avatar,
 * nickname, city and club with up to four member avatars, above a paged list of the user's own
 * feed. Login state is judged from the stored user id and token. initUserInfo either resets the
 * header and clears the feed, or calls getUserInfo, whose parsed reply is kept in the resp field
 * and painted by fillHeadWithUserInfo. Feed pages come from loadData, driven by onResume,
 * pull-to-refresh and load-more, where load type 0 replaces and 1 appends to the list the adapter
 * wraps. initView has to run before initUserInfo, because the latter uses the header views and the
 * adapter.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.MeDynamicAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.FeedListResponse;
import com.torverex.amihui.model.OrganizationEntity;
import com.torverex.amihui.model.UserEntity;
import com.torverex.amihui.model.UserInfoResponse;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.torverex.amihui.widget.RoundPhoto;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 页签：我
 */
public class TabMeFragment extends BaseFragment implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener, View.OnClickListener {
    private static final String TAG = "TabMeFragment";
    private AutoListView mLv;
    /**
     * The header is inflated on its own and added to the list view, so it scrolls together with
     * the feed rows.
     */
    private View rootView, header;
    private MeDynamicAdapter dynamicAdapter;
    /**
     * Shared by reference with the adapter, and changed only in place, by clear and addAll,
     * followed by notifyDataSetChanged.
     */
    private List<FeedEntity> dynamicList = new ArrayList<FeedEntity>();
    private TextView txt_setting, txt_unlogin_dynamicTip, txt_nickname, txt_city,
            txt_unlogin_clubTip, txt_club_name, txt_members;
    private RoundPhoto img_head, img_head1, img_head2, img_head3, img_head4;
    private LinearLayout li_group_club;
    private ImageView img_club_logo;
    private Button btn_login_and_register;
    /**
     * Holds the last parsed user-info reply. The getUserInfo listener writes it and
     * fillHeadWithUserInfo reads it.
     */
    private UserInfoResponse resp;
    /**
     * option0 is used for user and member avatars, and option1 for the club logo.
     */
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(1);
    private LayoutInflater inflater;
    /**
     * The four member avatar views in display order. Their count caps how many members the header
     * can show.
     */
    private List<RoundPhoto> membersIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that initView can inflate the separate header layout.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.tab_me_fragment, null);
        initView();
        // Runs after initView, because it sets visibility on header views and notifies
        // dynamicAdapter, which initView creates.
        initUserInfo();
        return rootView;
    }

    private void initView() {
        txt_setting = (TextView) rootView.findViewById(R.id.txt_setting);
        txt_setting.setOnClickListener(this);
        mLv = (AutoListView) rootView.findViewById(R.id.my_listview);
        header = inflater.inflate(R.layout.tab_me_header, null);
        txt_unlogin_dynamicTip = (TextView) header.findViewById(R.id.txt_unlogin_dynamictip);
        txt_unlogin_clubTip = (TextView) header.findViewById(R.id.txt_unlogin_clubtip);
        li_group_club = (LinearLayout) header.findViewById(R.id.li_group_club);
        btn_login_and_register = (Button) header.findViewById(R.id.btn_login_and_register);
        btn_login_and_register.setOnClickListener(this);
        img_head = (RoundPhoto) header.findViewById(R.id.img_head);
        txt_nickname = (TextView) header.findViewById(R.id.txt_nickname);
        txt_city = (TextView) header.findViewById(R.id.txt_city);
        img_club_logo = (ImageView) header.findViewById(R.id.img_club_logo);
        txt_club_name = (TextView) header.findViewById(R.id.txt_club_name);
        txt_members = (TextView) header.findViewById(R.id.txt_members);

        img_head1 = (RoundPhoto) header.findViewById(R.id.img_head1);
        img_head2 = (RoundPhoto) header.findViewById(R.id.img_head2);
        img_head3 = (RoundPhoto) header.findViewById(R.id.img_head3);
        img_head4 = (RoundPhoto) header.findViewById(R.id.img_head4);
        membersIcon = new ArrayList<RoundPhoto>();
        membersIcon.add(img_head1);
        membersIcon.add(img_head2);
        membersIcon.add(img_head3);
        membersIcon.add(img_head4);

        // The header takes the first row of the list, and feed rows from the adapter follow it.
        mLv.addHeaderView(header);
        mLv.setDivider(null);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        // Starts the list with a result size of 0, before any feed page has loaded.
        mLv.setResultSize(0);
        dynamicAdapter = new MeDynamicAdapter(getActivity(), dynamicList);
        mLv.setAdapter(dynamicAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void initUserInfo() {
        String uid = MyApplication.appConfig.getUserId();
        // The user counts as logged out if the stored id is empty or "0", or if the token is
        // empty. Any one of these is enough.
        if (TextUtils.isEmpty(uid)||uid.equals("0") || TextUtils.isEmpty(MyApplication._instance.getToken())) {
            // 用户未登录
            li_group_club.setVisibility(View.GONE);
            // The avatar is reset to the bundled default image, so a previous user's photo is not
            // left showing.
            img_head.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_user));
            btn_login_and_register.setVisibility(View.VISIBLE);
            txt_city.setVisibility(View.GONE);
            txt_nickname.setVisibility(View.GONE);
            txt_unlogin_clubTip.setVisibility(View.VISIBLE);
            txt_unlogin_dynamicTip.setVisibility(View.VISIBLE);
            // and no feed of a user who logged out
            dynamicList.clear();
            dynamicAdapter.notifyDataSetChanged();
        } else {
            // 请求用户数据填充头部导航栏
            getUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我首页");
        // The login check runs again on every resume, so the header switches between its
        // logged-out and logged-in layouts after a login or logout done elsewhere.
        initUserInfo();
        // For a logged-out user this call returns early inside loadData, so no feed request is
        // sent.
        loadData(0, mLv.getPageSize(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我首页");
    }

    /**
     * 加载更多 回调
     */
    @Override
    public void onLoad() {
        loadData(1,
                mLv.getPageSize(), (mLv.getCurrentSize() / mLv.getPageSize()));
    }

    /**
     * 下拉刷新 回调
     */
    @Override
    public void onRefresh() {
        // When isLogin reports false, no request is made, so the refresh indicator is closed here
        // and a result size of 0 is reported.
        if (MyApplication.isLogin()) {
            loadData(0, mLv.getPageSize(), 0);
        } else {
            mLv.onRefreshComplete();
            mLv.setResultSize(0);
        }
    }

    /**
     * 加载动态
     */
    public void loadData(final int loadType, int pageSize, int curPage) {
        // The id is checked for "0" or empty again here because this method is also reached from
        // onLoad and onResume. In that case it returns without a request and without touching the
        // list indicators.
        if (MyApplication.appConfig.getUserId().equals("0") || TextUtils.isEmpty(MyApplication.appConfig.getUserId())) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        // dest_uid is set to the user's own id, so the feed returned is the user's own.
        map.put("dest_uid", MyApplication.appConfig.getUserId()); // 自己uid
        map.put("p", String.valueOf(curPage));
        map.put("c", String.valueOf(pageSize));

        MyPostRequestWithString jsonRequest = new MyPostRequestWithString("https://api.fanclub.example/feed/my_list",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            FeedListResponse resp = JSON.parseObject(response.toString(), FeedListResponse.class);
                            // Only a state of "0" counts as success. Any other state closes the
                            // active indicator and shows a toast.
                            if (resp.getState().equals("0")) {
                                List<FeedEntity> myFeed = resp.getFeed_list();
                                switch (loadType) {
                                    case 0:
                                        mLv.onRefreshComplete();
                                        // A refresh resets the current size to 0 so that onLoad
                                        // computes page numbers from the new first page. For
                                        // example, 10 rows with a page size of 10 gives p=1.
                                        mLv.setCurrentSize(0);
                                        dynamicList.clear();
                                        if (myFeed != null)
                                            dynamicList.addAll(myFeed);
                                        break;
                                    case 1:
                                        mLv.onLoadComplete();
                                        if (myFeed != null)
                                            dynamicList.addAll(myFeed);
                                        break;
                                    default:
                                        break;
                                }
                                // Reports the number of feed rows in this page to the list view; 0
                                // when the reply had no feed_list.
                                mLv.setResultSize(myFeed == null ? 0 : myFeed.size());
                                dynamicAdapter.notifyDataSetChanged();
                            } else {
                                if (loadType == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                                ToastMgr.showShort(getActivity(), "获取动态异常");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure, or a reply with no state, still closes the
                            // indicator that matches the load type.
                            if (loadType == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The indicator is closed and the toast shown before the log line, so an
                    // exception while building the log message, caught silently, cannot skip them.
                    if (loadType == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(getActivity(), "网络异常");
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
                } catch (Exception e) {
                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(jsonRequest);
    }

    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        // Asks for the logged-in user's own profile: the requesting uid and dest_uid are the same
        // id.
        map.put("dest_uid", MyApplication.appConfig.getUserId());
        MyPostRequestWithString jsonRequest = new MyPostRequestWithString("https://api.fanclub.example/user/get_info",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "用户信息 " + response.toString());
                            // The field is assigned before the state is checked, so resp may hold
                            // a reply with a non-zero state.
                            resp = JSON.parseObject(response.toString(), UserInfoResponse.class);
                            if (resp.getState().equals("0")) {
                                // The header is painted only on state "0". Otherwise the header
                                // stays as it was and a toast is shown.
                                fillHeadWithUserInfo();
                            } else {
                                ToastMgr.showShort(getActivity(), "获取异常");
                            }
                        } catch (Exception e) {
                            // Exceptions from parsing, or from fillHeadWithUserInfo, are caught
                            // here and only printed, leaving the header partly filled.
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
        MyApplication._instance.addToRequestQueue(jsonRequest);
    }

    /**
     * 用获取的用户信息填充 头部导航
     */
    private void fillHeadWithUserInfo() {
        // Switches the header from its logged-out layout: it hides the login button and the feed
        // tip, then shows the nickname and city.
        if (resp != null) {
            btn_login_and_register.setVisibility(View.GONE);
            txt_nickname.setVisibility(View.VISIBLE);
            txt_city.setVisibility(View.VISIBLE);
            txt_unlogin_dynamicTip.setVisibility(View.GONE);
            // The avatar is loaded asynchronously by the image loader into the round header view.
            ImageLoader.getInstance().displayImage(resp.getUser().getAvatar(), img_head, option0);
            txt_nickname.setText(resp.getUser().getNick_name());
            txt_city.setText(resp.getUser().getCity());
            OrganizationEntity org = resp.getMy_org();// 我的会
            List<UserEntity> members = resp.getMember_list();
            // A missing organization and one with an empty name are both shown the same way: the
            // club block is hidden and the tip text is replaced.
            if (org == null || TextUtils.isEmpty(org.getName())) {
                li_group_club.setVisibility(View.GONE);
                txt_unlogin_clubTip.setText("无球迷会信息");
                txt_unlogin_clubTip.setVisibility(View.VISIBLE);
            } else {
                li_group_club.setVisibility(View.VISIBLE);
                txt_unlogin_clubTip.setVisibility(View.GONE);
                txt_club_name.setText(org.getName());
                // The member count shown comes from the organization's total, not from the length
                // of member_list.
                txt_members.setText("成员 " + org.getTotal_member_num());
                ImageLoader.getInstance().displayImage(org.getLogo(), img_club_logo, option1);
                // Every member is logged, but only the first four get an avatar. For example, with
                // 6 members, indexes 0 to 3 are shown, and 4 and 5 are only logged.
                int t = members.size();
                for (int i = 0; i < t; i++) {
                    Log.d(TAG, "用户url " + members.get(i).getAvatar());
                    if (i < membersIcon.size()) {// 只显示4个用户头像
                        ImageLoader.getInstance().displayImage(members.get(i).getAvatar(), membersIcon.get(i), option0);
                        membersIcon.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both views were registered with this listener in initView; any other id does nothing.
        switch (v.getId()) {
            case R.id.txt_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.btn_login_and_register:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }

    }
}
