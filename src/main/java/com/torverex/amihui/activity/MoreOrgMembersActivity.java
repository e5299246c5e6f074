/*
 * Shows an organization passed in through the launching intent: a header with its logo, name,
 * member and content counts and a join button sits above a paged list of its members. Every resume
 * and every pull-to-refresh reloads page 0. Scrolling to the end asks for the next page, whose
 * index is the number of loaded items divided by the page size. The what argument of loadData (0
 * for refresh, 1 for load more) is carried into the callbacks. They use it to pick the matching
 * completion call and to decide whether to replace or extend the list behind the adapter.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.MoreMembersAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.MembersListResponse;
import com.torverex.amihui.model.OrganizationEntity;
import com.torverex.amihui.model.UserEntity;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.torverex.amihui.widget.RoundPhoto;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MoreOrgMembersActivity extends BaseActivity implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private static final String TAG = "MoreOrgMembersActivity";

    private AutoListView mLv;
    private MoreMembersAdapter adapter;
    private OrganizationEntity org;
    /**
     * The adapter shares this list. It is only cleared and appended to, never reassigned, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<UserEntity> list = new ArrayList<UserEntity>();

    // head
    private View headView;
    private RoundPhoto img_org_logo;
    private TextView txt_org_name;
    private TextView txt_org_des;
    private TextView btn_join_org;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_org_members);

        initIntent();
        initView();
        fillHead();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // The organization arrives serialized under the key "org" inside a bundle extra that is
        // also named "org". If the extra is absent, org stays null and fillHead shows the
        // load-error toast.
        if (intent.hasExtra("org")) {
            org = (OrganizationEntity) intent.getBundleExtra("org")
                    .getSerializable("org");
        }
    }

    private void initView() {
        mLv = (AutoListView) findViewById(R.id.org_members_listview);
        adapter = new MoreMembersAdapter(this, list);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);

        // head
        headView = LayoutInflater.from(this).inflate(
                R.layout.head_org_memberl, null);
        img_org_logo = (RoundPhoto) headView.findViewById(R.id.img_org_logo);
        txt_org_des = (TextView) headView.findViewById(R.id.txt_org_des);
        txt_org_name = (TextView) headView.findViewById(R.id.txt_org_name);
        btn_join_org = (TextView) headView.findViewById(R.id.btn_join_org);
        btn_join_org.setOnClickListener(onJoin());
        mLv.addHeaderView(headView);

        mLv.setAdapter(adapter);
    }

    private void fillHead() {
        if (org == null) {
            ToastMgr.showShort(MoreOrgMembersActivity.this, "加载异常");
        } else {
            initJoinButton();
            ImageLoader.getInstance().displayImage(org.getLogo(), img_org_logo);
            txt_org_des.setText("会员" + org.getTotal_member_num() + " ,内容"
                    + org.getTotal_content_num());
            txt_org_name.setText(org.getName());
        }
    }

    private void initJoinButton() {
        String status = org.getJoin_status();
        /*
         * 0待审核 1已加入 其他都是未加入
         */
        if (status.equals("0")) {
            btn_join_org.setText("待审核");
            btn_join_org.setVisibility(View.VISIBLE);
        } else if (status.equals("1")) {
            // Members see no button at all, so onJoin only ever runs for the pending and
            // not-joined states.
            btn_join_org.setVisibility(View.GONE);
        } else {
            btn_join_org.setText("+加入");
            btn_join_org.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener onJoin() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.isLogin()) {
                    // The button text serves as the state. While it reads 待审核 a click does
                    // nothing; any other text opens the join form with the organization id as
                    // clubId and request code 100.
                    if (!btn_join_org.getText().toString().equals("待审核")) {
                        Intent intent = new Intent(MoreOrgMembersActivity.this,
                                JoinOrgActivity.class);
                        intent.putExtra("clubId", org.getOrganization_id());
                        startActivityForResult(intent, 100);
                    }
                } else {
                    // Users who are not logged in are sent to the login screen instead of the join
                    // form.
                    Intent goLoginIntent = new Intent(
                            MoreOrgMembersActivity.this, LoginActivity.class);
                    startActivity(goLoginIntent);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs on the first resume after onCreate, so the first page loads here.
        // Returning from the join form or the login screen reloads the members.
        loadData(0, mLv.getPageSize(), 0);

        MobclickAgent.onPageStart("更多成员"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更多成员");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onLoad() {
        // Pages are counted from 0. For example, with 20 members loaded and a page size of 10,
        // this asks for page 2, which is the third page.
        loadData(1, mLv.getPageSize(), mLv.getCurrentSize() / mLv.getPageSize());
    }

    @Override
    public void onRefresh() {
        loadData(0, mLv.getPageSize(), 0);
    }

    public void loadData(final int what, final int pageSize, int curPage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        map.put("club_id", org.getOrganization_id());
        // p is the zero-based page index and c the number of members per page.
        map.put("p", String.valueOf(curPage));
        map.put("c", String.valueOf(pageSize));
        MyPostRequestWithString request = new MyPostRequestWithString(
                "https://api.service.example/club/get_member_list", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i(TAG, "成员列表" + response.toString());
                    MembersListResponse resp = JSON.parseObject(
                            response.toString(), MembersListResponse.class);
                    if (!resp.getState().equals("0")) {
                        // Every request must end with the completion call that matches its kind,
                        // or the list stays in its refreshing or loading state. That is why the
                        // same choice is repeated on each failure path.
                        if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                        ToastMgr.showShort(MoreOrgMembersActivity.this, "加载异常");
                    } else {
                        List<UserEntity> tmp = resp.getMember_list();
                        switch (what) {
                            case 0:// 刷新
                                mLv.onRefreshComplete();
                                // Refresh resets the count that onLoad divides by the page size,
                                // so page numbering starts over along with the list contents.
                                mLv.setCurrentSize(0);
                                // Clearing before adding drops members from earlier pages, so a
                                // refresh shows only page 0.
                                list.clear();
                                if (tmp != null) {
                                    list.addAll(tmp);
                                }
                                break;
                            case 1:// 加载
                                mLv.onLoadComplete();
                                if (tmp != null)
                                    list.addAll(tmp);
                                break;
                        }
                        // A missing member_list counts as none. A short page tells the list there
                        // is nothing more to load.
                        mLv.setResultSize(tmp == null ? 0 : tmp.size());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure still ends the refresh or load, but no toast is shown and
                    // the current list is kept.
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(MoreOrgMembersActivity.this, "网络异常");
                    // For errors without an HTTP reply, networkResponse is null. The exception
                    // thrown while building this log line is caught after the list has already
                    // been completed and the toast shown.
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode
                            + "-----" + error.networkResponse.toString());
                } catch (Exception e) {
                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(request);
    }
}
