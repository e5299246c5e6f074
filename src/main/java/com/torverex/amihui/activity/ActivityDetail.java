/*
 * Shows one activity passed in through the launching Intent: a header with its details and its
 * like, share and sign-up controls, above a paged list of feed entries fetched from the server.
 * onCreate reads the entity, builds the list and header, then fills the header. onResume,
 * pull-to-refresh and load-more all go through loadData, which rewrites the list shared with the
 * adapter. The like, sign-up, cancel and feed requests are posted as form maps carrying uid and
 * token through the application's request queue, and each callback parses a state code in which
 * "0" means success.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.ActivityDetailAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.FeedListResponse;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ShowShare;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActivityDetail extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private static final String TAG = "ActivityDetail";
	private AutoListView mLv;
	private ActivityDetailAdapter adapter;
	private Button btn_join;
	private RelativeLayout rl_zan, rl_share;
	private ImageView img_activty_content;
	private TextView txt_activity_title, txt_zan_num, txt_take, txt_addre,
			txt_time, txt_activity_des;
	/**
	 * These labels double as the sign-up state: onJoinActivity compares the button text with them
	 * to pick which request to send.
	 */
	private static final String SIGN_UP = "我要报名";
	private static final String SIGN_OUT = "取消报名";
	/**
	 * Set once by initIntent and null when the Intent lacks the extra. In that case fillHead does
	 * nothing, and loadData and onJoinActivity show a toast and return.
	 */
	private ActivityEntity currentActivity;
	private DisplayImageOptions option1;
	private View headView;
	/**
	 * The same instance is handed to the adapter, so loadData changes it in place and then
	 * notifies the adapter rather than replacing it.
	 */
	private List<FeedEntity> list = new ArrayList<FeedEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		option1 = ImageOptionsUtil.getOption(100);
		// Order matters: the entity must be read and the header views found before fillHead writes
		// into them.
		initIntent();
		initView();
		fillHead();
	}

	private void initIntent() {
		Intent intent = getIntent();
		// The extra is a Bundle that holds the entity as a Serializable under the same key name.
		if (intent.hasExtra("ActivityEntity")) {
			currentActivity = (ActivityEntity) intent.getBundleExtra(
					"ActivityEntity").getSerializable("ActivityEntity");
		}
	}

	private void initView() {
		mLv = (AutoListView) findViewById(R.id.activity_detail_listview);
		mLv.setOnRefreshListener(this);
		mLv.setOnLoadListener(this);
		headView = LayoutInflater.from(this).inflate(
				R.layout.head_activity_detail, null);
		txt_activity_title = (TextView) headView
				.findViewById(R.id.txt_activity_title);
		txt_zan_num = (TextView) headView.findViewById(R.id.txt_zan_num);
		txt_take = (TextView) headView.findViewById(R.id.txt_take);
		txt_addre = (TextView) headView.findViewById(R.id.txt_addre);
		txt_time = (TextView) headView.findViewById(R.id.txt_time);
		txt_activity_des = (TextView) headView
				.findViewById(R.id.txt_activity_des);
		btn_join = (Button) headView.findViewById(R.id.btn_join);
		img_activty_content = (ImageView) headView
				.findViewById(R.id.img_activty_content);
		rl_zan = (RelativeLayout) headView.findViewById(R.id.rl_zan);
		rl_share = (RelativeLayout) headView.findViewById(R.id.rl_share);
		rl_zan.setEnabled(true);
		// The header is added before setAdapter, so it scrolls above the feed rows without being
		// an entry of list.
		mLv.addHeaderView(headView);
		adapter = new ActivityDetailAdapter(this, list);
		mLv.setAdapter(adapter);
	}

	private void fillHead() {
		if (currentActivity != null) {
			Log.d(TAG, "活动详情头部信息 " + currentActivity.toString());
			txt_activity_title.setText(currentActivity.getName());
			txt_zan_num.setText(currentActivity.getLike_count());
			// Charge type "1" labels the amount as per person; any other value labels it as a
			// total.
			if (currentActivity.getCharge_type().equals("1")) {
				txt_take.setText("每人" + currentActivity.getCharge_amount()
						+ "元");
			} else {
				txt_take.setText("总计" + currentActivity.getCharge_amount()
						+ "元");
			}
			// Only "0" and "1" set a label; any other value leaves the button with its layout
			// text, which then matches neither label in onJoinActivity.
			if (currentActivity.getIs_signed_up().equals("0")) {
				btn_join.setText(SIGN_UP);
			} else if (currentActivity.getIs_signed_up().equals("1")) {
				btn_join.setText(SIGN_OUT);
			}
			txt_addre.setText(currentActivity.getPlace());
			// Start and end times arrive as strings, are parsed as longs, are each formatted by
			// TimeUtil.getTime, and are joined with a hyphen.
			txt_time.setText(TimeUtil.getTime(Long.parseLong(currentActivity
					.getStart_time()))
					+ "-"
					+ TimeUtil.getTime(Long.parseLong(currentActivity
							.getEnd_time())));
			// Four leading tabs indent the first line of the description.
			txt_activity_des.setText("\t\t\t\t"
					+ currentActivity.getDescription());
			ImageLoader.getInstance().displayImage(currentActivity.getImage(),
					img_activty_content, option1);
			rl_share.setOnClickListener(toShare());
			// The like count is captured here, so the count shown after a like is computed from
			// this value rather than taken from the server.
			rl_zan.setOnClickListener(toZan(currentActivity.getLike_count()));
		}
	}

	/**
	 * Builds the like handler. Guests are sent to login; a logged-in user posts a like for this
	 * activity's id with a fixed like_type.
	 */
	private View.OnClickListener toZan(final String likeCount) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "uid " + MyApplication.appConfig.getUserId());
				Log.i(TAG, "nickname " + MyApplication.appConfig.getUserName());
				if (MyApplication.isLogin()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", MyApplication.appConfig.getUserId());
					map.put("token", MyApplication._instance.getToken());
					map.put("like_type", "4");
					map.put("like_object_id", currentActivity.getActivity_id());
					MyPostRequestWithString request = new MyPostRequestWithString(
							"https://api.appserver.example/like/create",
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										Log.i(TAG, "赞活动 " + response.toString());
										StateResponse resp = JSON
												.parseObject(
														response.toString(),
														StateResponse.class);
										// On state "0", a captured count of "12" becomes "13 次"
										// and the like area is disabled so it stops taking taps.
										// State "2" hands off to GetToken.go, and any other state
										// shows an error toast. A non-numeric count throws and is
										// caught below.
										if (resp.getState().equals("0")) {
											int count = Integer
													.valueOf(likeCount) + 1;
											txt_zan_num.setText(count + " 次");
											rl_zan.setEnabled(false);
										} else if (resp.getState().equals("2")) {
											GetToken.go(ActivityDetail.this);
										} else {
											ToastMgr.showShort(
													ActivityDetail.this,
													"赞异常");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// The toast comes first; the try then stops a null
									// networkResponse, which Volley leaves unset when no HTTP
									// response arrived, from throwing out of the callback.
									try {
										ToastMgr.showShort(ActivityDetail.this,
												"网络异常");
										Log.i(TAG, "赞异常"
												+ error.networkResponse.statusCode
												+ "-----"
												+ error.networkResponse
														.toString());
									} catch (Exception e) {
									}

								}
							}, map);
					// The request runs asynchronously; Volley delivers these callbacks on the main
					// thread, so they may touch views directly.
					MyApplication._instance.addToRequestQueue(request);
				} else {
					goLoginIntent();
				}
			}
		};
	}

	private void goLoginIntent() {
		Intent intent = new Intent(ActivityDetail.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Installed only by fillHead after its null check, so currentActivity is set whenever this
	 * listener runs.
	 */
	private View.OnClickListener toShare() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowShare showShare = new ShowShare(ActivityDetail.this,
						currentActivity.getImage(),
						currentActivity.getDescription(),
						currentActivity.getName(),
						currentActivity.getShare_url());
				showShare.show();
			}
		};
	}

	/**
	 * 发布内容
	 * 
	 * @param v
	 */
	public void onPublish(View v) {
		// The Bundle under "FEEDTYPE" carries type "2" and the activity id. ChoosegotoActivity
		// forwards it unchanged to the publish screen as "publish".
		if (MyApplication.isLogin()) {
			Intent intent = new Intent(ActivityDetail.this,
					ChoosegotoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("FEEDTYPE", "2");
			bundle.putString("activityId", currentActivity.getActivity_id());
			intent.putExtra("FEEDTYPE", bundle);
			startActivity(intent);
		} else {
			goLoginIntent();
		}
	}

	/**
	 * 参加或取消活动
	 * 
	 * @param v
	 */
	public void onJoinActivity(View v) {
		if (currentActivity == null) {
			ToastMgr.showShort(this, "加载异常");
			return;
		}
		if (MyApplication.isLogin()) {
			// The action is chosen by comparing the button text with SIGN_UP or SIGN_OUT, so
			// changing either string changes this branch.
			String states = btn_join.getText().toString();
			if (states.equals(SIGN_UP)) {
				goSignUp();
			} else if (states.equals(SIGN_OUT)) {
				cancelSignUp();
			}
		} else {
			goLoginIntent();
		}
	}

	/**
	 * Posts the sign-up request. The button ends as SIGN_OUT only on state "0"; state "9", any
	 * other state, a parse exception and a network error all set it to SIGN_UP.
	 */
	private void goSignUp() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.appConfig.getUserId());
		map.put("token", MyApplication._instance.getToken());
		map.put("activity_id", currentActivity.getActivity_id());
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.appserver.example/activity/sign_up",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d(TAG, "报名" + response.toString());
							StateResponse resp = JSON.parseObject(
									response.toString(), StateResponse.class);
							if (resp.getState().equals("0")) {
								ToastMgr.showShort(ActivityDetail.this, "报名成功");
								btn_join.setText(SIGN_OUT);
							} else if (resp.getState().equals("9")) {
								// 需要先加入组织
								ToastMgr.showShort(ActivityDetail.this,
										"报名该活动需加入"
												+ currentActivity
														.getOrganiser_name()
												+ "组织");
								btn_join.setText(SIGN_UP);
							} else {
								ToastMgr.showShort(ActivityDetail.this, "报名失败");
								btn_join.setText(SIGN_UP);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastMgr.showShort(ActivityDetail.this, "报名异常");
							btn_join.setText(SIGN_UP);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							ToastMgr.showShort(ActivityDetail.this, "网络异常");
							btn_join.setText(SIGN_UP);
							Log.i(TAG,
									"赞异常" + error.networkResponse.statusCode
											+ "-----"
											+ error.networkResponse.toString());
						} catch (Exception e) {
						}

					}
				}, map);
		MyApplication._instance.addToRequestQueue(request);
	}

	/**
	 * Only state "0" switches the button back to SIGN_UP; a failed state, an exception or a
	 * network error leaves SIGN_OUT in place so the user can retry.
	 */
	private void cancelSignUp() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.appConfig.getUserId());
		map.put("token", MyApplication._instance.getToken());
		map.put("activity_id", currentActivity.getActivity_id());
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.appserver.example/activity/sign_out",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d(TAG, "取消报名 " + response.toString());
							StateResponse resp = JSON.parseObject(
									response.toString(), StateResponse.class);
							if (resp.getState().equals("0")) {
								ToastMgr.showShort(ActivityDetail.this,
										"您已取消报名");
								btn_join.setText(SIGN_UP);
							} else {
								ToastMgr.showShort(ActivityDetail.this,
										"取消报名失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							ToastMgr.showShort(ActivityDetail.this, "网络异常");
							Log.i(TAG, "网络异常"
									+ error.networkResponse.statusCode
									+ "-----"
									+ error.networkResponse.toString());
						} catch (Exception e) {
						}

					}
				}, map);
		MyApplication._instance.addToRequestQueue(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 0 each time the screen returns to the foreground, including right after
		// onCreate.
		loadData(0, mLv.getPageSize(), 0);
		MobclickAgent.onPageStart("活动详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动详情");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoad() {
		// The page index is the loaded count divided by the page size using integer division. With
		// a page size of 10, 20 loaded rows ask for p = 2, and 25 also give 2; refresh asks for 0,
		// so pages count from zero.
		loadData(1, mLv.getPageSize(), mLv.getCurrentSize() / mLv.getPageSize());
	}

	@Override
	public void onRefresh() {
		loadData(0, mLv.getPageSize(), 0);
	}

	/**
	 * @param what 0 刷新，1 加载更多
	 */
	public void loadData(final int what, final int pageSize, final int curPage) {
		if (currentActivity == null) {
			ToastMgr.showShort(this, "加载异常");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.appConfig.getUserId());
		map.put("token", MyApplication._instance.getToken());
		map.put("type", "2");
		map.put("activity_id", currentActivity.getActivity_id());
		map.put("p", String.valueOf(curPage)); // 当前页
		map.put("c", String.valueOf(pageSize)); // 每页长度
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.appserver.example/feed/list",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							FeedListResponse resp = JSON.parseObject(
									response.toString(), FeedListResponse.class);
							// A non-"0" state still closes the pending refresh or load indicator,
							// so the list does not stay in its loading state.
							if (!resp.getState().equals("0")) {
								if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
								ToastMgr.showShort(ActivityDetail.this,
										"加载异常");
							} else {
								List<FeedEntity> tmp = resp.getFeed_list();
								// Refresh empties list and sets the list view's current size to 0
								// before adding the new page; load more appends. A null feed list
								// adds nothing in either case.
								switch (what) {
								case 0:
									mLv.onRefreshComplete();
									mLv.setCurrentSize(0);
									list.clear();
									if (tmp != null)
										list.addAll(tmp);
									break;
								case 1:
									mLv.onLoadComplete();
									if (tmp != null)
										list.addAll(tmp);
									break;
								}
								// Reports how many rows this page returned, 0 when the feed list
								// is null, and then redraws through the shared list.
								mLv.setResultSize(tmp == null ? 0 : tmp.size());
								adapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure closes the same indicator that the success path
							// would have closed.
							if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
							ToastMgr.showShort(ActivityDetail.this, "加载异常");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// The indicator is closed before networkResponse is read, so it is
							// closed even when that read throws.
							if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
							ToastMgr.showShort(ActivityDetail.this, "网络异常");
							Log.i(TAG, "网络异常"
									+ error.networkResponse.statusCode
									+ "-----"
									+ error.networkResponse.toString());
						} catch (Exception e) {
						}

					}
				}, map);
		MyApplication._instance.addToRequestQueue(request);
	}

}
