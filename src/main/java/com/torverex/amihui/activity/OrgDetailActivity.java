/*
 * Shows one organization taken from the intent: a header with logo, name, totals, creator, up to
 * five member avatars and a join button, above a paged feed list for that organization. onCreate
 * reads the entity, builds the views and fills the header once. Feed pages come from loadData,
 * which runs on resume, on pull-to-refresh and on load-more, and which replaces or appends to the
 * shared feed list. The join button leads to login or to JoinOrgActivity, and the result that
 * comes back can switch the button to its pending label.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.OrgDetailAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.FeedListResponse;
import com.torverex.amihui.model.OrganizationEntity;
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
 * 组织详细
 */
public class OrgDetailActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
    private static final String TAG = "OrgDetailActivity";
    /**
     * Stays null when the "clubID" extra is missing. In that case fillHeader does nothing, and
     * loadData shows a toast and returns.
     */
    private OrganizationEntity org;           // 组织
    private TextView txt_title;               // 头部标题
    private AutoListView mLv;                 // 列表
    private OrgDetailAdapter adapter;
    /**
     * Shared with the adapter and changed in place by loadData before each notifyDataSetChanged.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();

    private View headView;
    private RoundPhoto img_org_logo;            // 组织logo
    private TextView txt_org_name,            // 组织名称
            txt_org_des;                      // 描述 人数，内容
    private RoundPhoto img_creater_head;        // 创建者头像
    private TextView txt_orgadmin_name,       // 组织管理员名字
            btn_join_org;                     // 加入按钮

    private RoundPhoto img_member1,           // 组织成员
            img_member2,
            img_member3,
            img_member4,
            img_member5;
    /**
     * The order matches img_head1 to img_head5, so entry i of the organization's member list is
     * drawn into slot i.
     */
    private List<RoundPhoto> members_list;           // 组织成员头像列表

    // 显示图片参数
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_detail);
        initIntent();
        initView();
        fillHeader();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // The extra is a Bundle under "clubID" that holds the entity under "org".
        if (intent.hasExtra("clubID")) {
            org = (OrganizationEntity) intent.getBundleExtra("clubID").getSerializable("org");
        }
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        mLv = (AutoListView) findViewById(R.id.org_detail_listview);
        mLv.setOnRefreshListener(this);
        mLv.setOnLoadListener(this);
        adapter = new OrgDetailAdapter(OrgDetailActivity.this, list);
        headView = LayoutInflater.from(this).inflate(R.layout.head_org_detail, null);
        img_org_logo = (RoundPhoto) headView.findViewById(R.id.img_org_logo);
        txt_org_name = (TextView) headView.findViewById(R.id.txt_org_name);
        txt_org_des = (TextView) headView.findViewById(R.id.txt_org_des);
        img_creater_head = (RoundPhoto) headView.findViewById(R.id.img_creater_head);
        txt_orgadmin_name = (TextView) headView.findViewById(R.id.txt_orgadmin_name);
        img_member1 = (RoundPhoto) headView.findViewById(R.id.img_head1);
        img_member2 = (RoundPhoto) headView.findViewById(R.id.img_head2);
        img_member3 = (RoundPhoto) headView.findViewById(R.id.img_head3);
        img_member4 = (RoundPhoto) headView.findViewById(R.id.img_head4);
        img_member5 = (RoundPhoto) headView.findViewById(R.id.img_head5);
        members_list=new ArrayList<RoundPhoto>();
        members_list.add(img_member1);
        members_list.add(img_member2);
        members_list.add(img_member3);
        members_list.add(img_member4);
        members_list.add(img_member5);
        btn_join_org = (TextView) headView.findViewById(R.id.btn_join_org);
        // The header is added before setAdapter, so it takes list position 0 ahead of the feed
        // items.
        mLv.addHeaderView(headView);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
        // The listener reads the button's label when clicked, so it follows whatever label
        // fillHeader or onActivityResult sets later.
        btn_join_org.setOnClickListener(joinClub());
    }
    
    private void fillHeader(){
        if(org != null){
            // Sets the button's label and visibility from join_status before the other header
            // fields are filled.
            initJoinButton();
            txt_title.setText(org.getName());
            ImageLoader.getInstance().displayImage(org.getLogo(), img_org_logo, option1);
            ImageLoader.getInstance().displayImage(org.getCreater_avatar(), img_creater_head, option0);
            txt_org_name.setText(org.getName());
            // Puts both totals on one line; with 12 members and 30 items it reads "人数 12  内容 30".
            txt_org_des.setText(String.format("人数 %s  内容 %s", org.getTotal_member_num(), org.getTotal_content_num()));
            txt_orgadmin_name.setText(org.getCreater_name());

            // 组织成员照片
            for (int i=0; i<5; i++){
                members_list.get(i).setVisibility(View.INVISIBLE);
            }
            // This relies on the member list holding no more than five entries, one per slot. With
            // 3 members, slots 0 to 2 show avatars and slots 3 and 4 stay hidden.
            int memberCount = org.getMember_list().size();
            for (int i=0; i<memberCount; i++){
                members_list.get(i).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(org.getMember_list().get(i).getAvatar(), members_list.get(i), option0);
            }

        }
    }
    
    /**
     * 根据当前状态设置按钮显示
     * join_status 0正在申请，1已是成员，2未申请过
     */
    private void initJoinButton() {
        // "0" shows the pending label and "1" hides the button. Any other value, including "2",
        // shows the join label.
        String status = org.getJoin_status();
        if(status.equals("0")) {
            btn_join_org.setText("待审核");
            btn_join_org.setVisibility(View.VISIBLE);
        }
        else if(status.equals("1")) {
            btn_join_org.setVisibility(View.GONE);
        }
        else {
            btn_join_org.setText("+加入");
            btn_join_org.setVisibility(View.VISIBLE);
        }
    }

    public void onMoreMembers(View v){
        // 组织详情，跳转到更多成员
        Intent intent = new Intent(OrgDetailActivity.this, MoreOrgMembersActivity.class);
        Bundle bundle = new Bundle();
        // MoreOrgMembersActivity gets the whole entity inside a Bundle, with "org" as the key of
        // both the extra and the entity.
        bundle.putSerializable("org", org);
        intent.putExtra("org", bundle);
        startActivity(intent);

    }

    private View.OnClickListener joinClub() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication.isLogin()) {
                    // 待审核就不能进入了
                    if (!btn_join_org.getText().toString().equals("待审核")) {
                        Intent intent = new Intent(OrgDetailActivity.this, JoinOrgActivity.class);
                        intent.putExtra("clubId", org.getOrganization_id());
                        // JoinOrgActivity is started with request code 100; onActivityResult then
                        // checks the result code against 100.
                        startActivityForResult(intent, 100);
                    }
                } else {
                    Intent goLoginIntent = new Intent(OrgDetailActivity.this, LoginActivity.class);
                    startActivity(goLoginIntent);
                }
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The button changes only when JoinOrgActivity returns result code 100 with data. isOk
        // true switches it to the pending label; otherwise it stays visible with its current
        // label.
        if (resultCode == 100) {
            if (data != null) {
                boolean isOK = data.getBooleanExtra("isOk", false);
                if (isOK) {
                    btn_join_org.setVisibility(View.VISIBLE);
                    btn_join_org.setText("待审核");
                } else {
                    btn_join_org.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page on each resume, including on return from JoinOrgActivity or
        // MoreOrgMembersActivity.
        loadData(0, mLv.getPageSize(), 0);
        MobclickAgent.onPageStart("组织详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("组织详情");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onLoad() {
        // The next page index comes from integer division. With 20 feeds loaded and a page size of
        // 10, this requests page 2.
        loadData(1, mLv.getPageSize(),
                mLv.getCurrentSize() / mLv.getPageSize());

    }

    @Override
    public void onRefresh() {
        loadData(0, mLv.getPageSize(), 0);

    }

    /**
     * 获取feed
     *
     * @param what 0 刷新, 1 加载更多
     * @param pageSize 每页数目
     * @param curPage 第几页
     */
    public void loadData(final int what, int pageSize, int curPage) {
        if (org == null){
            ToastMgr.showShort(this, "加载异常");
            return;
        }

        String URL_ORG_FEED_LIST = "https://api.app.example/feed/org_list";

        Log.d(TAG, "p=" + curPage + " c=" + pageSize + " id=" + org.getOrganization_id());

        //封装参数
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", MyApplication.appConfig.getUserId());
        map.put("token", MyApplication._instance.getToken());
        // oid selects the organization whose feed is listed, p is the zero-based page and c is the
        // page size.
        map.put("oid", org.getOrganization_id());
        map.put("p", String.valueOf(curPage));
        map.put("c", String.valueOf(pageSize));
        //新建请求
        MyPostRequestWithString request = new MyPostRequestWithString(URL_ORG_FEED_LIST, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i(TAG, response.toString());
                    FeedListResponse resp = JSON.parseObject(response.toString(), FeedListResponse.class);

                    if (resp.getState().equals("0")) {
                        List<FeedEntity> feedList = resp.getFeed_list();

                        // 0 replaces the list and resets the list view's current size; 1 appends.
                        // The default case changes nothing but still records the result size
                        // below.
                        switch (what) {
                            case 0:
                                mLv.onRefreshComplete();
                                mLv.setCurrentSize(0);
                                list.clear();
                                if (feedList != null) {
                                    list.addAll(feedList);
                                }
                                break;

                            case 1:
                                mLv.onLoadComplete();
                                if (feedList != null) {
                                    list.addAll(feedList);
                                }
                                break;
                            default:
                                break;
                        }
                        // Records how many feeds this page returned, with a null list counting as
                        // 0, and then redraws the list.
                        mLv.setResultSize(feedList == null ? 0 : feedList.size());
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-"0" state still finishes the matching refresh or load indicator
                        // before the toast is shown.
                        if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                        ToastMgr.showShort(OrgDetailActivity.this, "加载异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure finishes the indicator and shows the same toast as a
                    // server-reported failure.
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(OrgDetailActivity.this, "加载异常");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
                    ToastMgr.showShort(OrgDetailActivity.this, "网络异常");
                    // networkResponse is null for failures that got no HTTP reply. The empty catch
                    // absorbs that after the indicator and toast have already been handled.
                    Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
                } catch (Exception err) {

                }
            }
        }, map);
        MyApplication._instance.addToRequestQueue(request);
    }
}
