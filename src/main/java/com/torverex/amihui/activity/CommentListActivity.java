/*
 * Shows the comments on one object, page by page, and lets a logged-in user post a new one. The
 * object comes from the "comment" bundle extra read in onCreate. loadData posts comment/list with
 * that type and id, then merges the reply into the list the adapter shows: a refresh replaces it
 * and a load-more appends to it. onResume, pull-to-refresh and a successful post all reload page
 * 0, while scrolling to the end asks for the next page. Both kinds of request go through the
 * application's shared request queue and report back on the listeners below.
 */
package com.torverex.amihui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.CommentAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.CommentEntity;
import com.torverex.amihui.model.CommentListResponse;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity  implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private final static String TAG="CommentListActivity";
	//主体部分
	private CommentAdapter adapter;
	private AutoListView mLv;
	private Button btn_send;
	private EditText et_msg;
	private String comment_type;
	private String comment_object_id;
	/**
	 * Backing list handed to CommentAdapter. loadData changes it in place and then calls
	 * notifyDataSetChanged, so it must stay the same object.
	 */
	private List<CommentEntity> list=new ArrayList<CommentEntity>();
	//弹出输入框
	private InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		initIntent();
		initView();
	}
	/**
	 * Leaves comment_type and comment_object_id null when the extra is missing; loadData and
	 * onSend then refuse to send anything.
	 */
	private void initIntent(){
		Intent intent=getIntent();
		if(intent.hasExtra("comment")){
			Bundle bundle=intent.getBundleExtra("comment");
			comment_type=bundle.getString("comment_type");
			comment_object_id=bundle.getString("comment_object_id");
		}	
	}
	private void initView(){

		et_msg=(EditText) findViewById(R.id.et_msg);
		mLv = (AutoListView) findViewById(R.id.org_comment_listview);
		mLv.setOnRefreshListener(this);
		mLv.setOnLoadListener(this);
		adapter = new CommentAdapter(this, list);
		mLv.setAdapter(adapter);




	}
	/**
	 * Click handler for the send button. Without a login it only opens LoginActivity. Otherwise it
	 * posts the trimmed text to comment/create and, on state "0", reloads page 0 so the new
	 * comment appears.
	 */
	public void onSend(View v){
		if (!MyApplication.isLogin()) {
			goIntent(); 
		}else{
			String sendContent=et_msg.getText().toString().trim();
			// The box is emptied before any check, so the text is discarded even when nothing is
			// posted.
			et_msg.setText("");
			if(TextUtils.isEmpty(sendContent)){
				ToastMgr.showShort(CommentListActivity.this, "内容不能为空");
			}else if(TextUtils.isEmpty(comment_type)||TextUtils.isEmpty(comment_object_id)){
			}else{
				Log.d(TAG,"评论内容"+sendContent);
				imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", MyApplication.appConfig.getUserId());
				map.put("token", MyApplication._instance.getToken());					
				map.put("comment_type", comment_type);
				map.put("comment_object_id", comment_object_id);
				map.put("comment_content", sendContent);	

				MyPostRequestWithString request= new MyPostRequestWithString("https://api.fanclub.example/comment/create", 
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							Log.d(TAG,"发表评论响应 "+response.toString());
							StateResponse resp = JSON.parseObject(response.toString(), StateResponse.class);
							// Only state "0" counts as success; "2" hands over to GetToken.go and
							// any other value shows a toast. A parse failure is only printed.
							if (resp.getState().equals("0")) {
								//验证发送成功，刷新当前列表
								loadData(0, mLv.getPageSize(), 0);

							}else if(resp.getState().equals("2")){
								GetToken.go(CommentListActivity.this);
							}else{
								ToastMgr.showShort(CommentListActivity.this, "评论异常");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {			    	
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							ToastMgr.showShort(CommentListActivity.this, "网络异常");
							// The toast comes first because networkResponse can be null, for
							// example on a timeout, and the exception this line then throws is
							// swallowed.
							Log.i(TAG, "网络异常"+error.networkResponse.statusCode+"-----"+error.networkResponse.toString());
						} catch (Exception e) {
						}
					}
				}, 
				map);

				MyApplication._instance.addToRequestQueue(request);
			}
		}
	}
	@Override
	protected void onResume(){	
		super.onResume();
		// Reloads from page 0 on every resume, so returning from LoginActivity or any other screen
		// shows current comments.
		loadData(0, mLv.getPageSize(), 0);
		MobclickAgent.onPageStart("评论列表");  //统计页面
		MobclickAgent.onResume(this);          //统计时长

	}

	@Override
	protected void onPause() {	
		super.onPause();
		MobclickAgent.onPageEnd("评论列表");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onLoad() {
		// The next page index is the count shown divided by the page size, counting from 0. With
		// getCurrentSize 20 and getPageSize 10 it requests p=2.
		loadData(1, mLv.getPageSize(), mLv.getCurrentSize() / mLv.getPageSize());
	}

	@Override
	public void onRefresh() {
		loadData(0, mLv.getPageSize(), 0);
	}

	/**
	 * what selects how the reply is merged: 0 replaces the list and ends the refresh state, 1
	 * appends and ends the load-more state. pageSize and curPage are sent as c and p.
	 */
	public void loadData(final int what, int pageSize, int curPage) {
		if(TextUtils.isEmpty(comment_object_id)||TextUtils.isEmpty(comment_type)){
			ToastMgr.showShort(this, "加载异常");
		}else{

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", MyApplication.appConfig.getUserId());
			map.put("token", MyApplication._instance.getToken());
			map.put("comment_type", comment_type);
			map.put("comment_object_id", comment_object_id);
			map.put("p", String.valueOf(curPage));
			map.put("c", String.valueOf(pageSize));

			Log.d(TAG,"评论列表 ： comment_type"+comment_type+"comment_object_id"+comment_object_id);

			MyPostRequestWithString request= new MyPostRequestWithString("https://api.fanclub.example/comment/list", 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {

						Log.d(TAG,"评论列表 "+response.toString());
						CommentListResponse resp = JSON.parseObject(response.toString(), CommentListResponse.class);
						if (!resp.getState().equals("0")) {
							// Each failure path ends whichever state what started, otherwise the
							// list would stay marked as refreshing or loading.
							if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
							ToastMgr.showShort(CommentListActivity.this, "加载异常");
						}else{
							List<CommentEntity> tmp=resp.getComment_list();

							switch (what) {
							case 0:
								mLv.onRefreshComplete();
								// A refresh resets the count that onLoad divides by the page size.
								mLv.setCurrentSize(0);
								list.clear();
								if(tmp!=null){
									list.addAll(tmp);	
								}
								break;
							case 1:
								mLv.onLoadComplete();
								if (tmp!=null) {
									list.addAll(tmp);	
								}
							default:
								break;
							}
							// Reports to AutoListView how many rows this page returned, 0 when
							// comment_list is absent.
							mLv.setResultSize(tmp == null ? 0 : tmp.size());	
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
						ToastMgr.showShort(CommentListActivity.this, "加载异常");
					}
				}
			},
			new Response.ErrorListener() {			    	
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
						ToastMgr.showShort(CommentListActivity.this, "网络异常");
						Log.i(TAG, "网络异常"+error.networkResponse.statusCode+"-----"+error.networkResponse.toString());
					} catch (Exception e) {
					}
				}
			}, 
			map);
			MyApplication._instance.addToRequestQueue(request);

		}
	}

	private void goIntent() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

}
