/*
 * Shows one news or encyclopedia item taken from the launching intent: a header with title, time
 * and a WebView of the article, above a paged list of comments on that item. onCreate reads the
 * intent, builds the views and fills the header. onResume, pull-to-refresh and load-more all call
 * loadData, which posts a request and then either replaces or appends to the comment list that
 * backs the adapter. Sending a comment posts it, raises the local comment count and reloads the
 * first page.
 */
package com.torverex.amihui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.NewsDetailAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.CommentEntity;
import com.torverex.amihui.model.CommentListResponse;
import com.torverex.amihui.model.NewsEntity;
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

/**
 * 新闻详情
 */
public class NewsDetailActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private static final String TAG = "NewsDetailActivity";
	private TextView txt_title, txt_pl_count;
	private EditText et_msg;
	private AutoListView mLv;
	/**
	 * The adapter holds this same instance, so loadData changes it in place and then calls
	 * notifyDataSetChanged instead of replacing it.
	 */
	private List<CommentEntity> list = new ArrayList<CommentEntity>();
	private NewsDetailAdapter adapter;
	private View head;
	private TextView txt_newstitle, txt_news_name, txt_time, txt_data;
	private WebView wb_news;

	private NewsEntity currentNews;   // 当前的新闻
	/**
	 * Also sent as comment_type in both requests and passed on to CommentListActivity, so the
	 * server keeps news and encyclopedia comments apart by this value.
	 */
	private String category;         // 新闻资讯类型, 0 新闻, 1百科
	private InputMethodManager imm=null;  //输入框
	/**
	 * Starts from the entity's comment_count and is then only raised locally, by one per
	 * successful send.
	 */
	private int commentCount = 0;    // 评论个数


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initIntent must run before setInfo, because setInfo reads currentNews and category. If
		// the extra is missing, currentNews stays null and setInfo and loadData do nothing.
		initIntent();
		initView();

		setInfo();

	}

	private void initIntent() {
		Intent intent = getIntent();
		// The extra is a nested Bundle under "newsEntity" that holds the entity under the same key
		// and the category under "category".
		if (intent.hasExtra("newsEntity")) {
			Bundle bundle = intent.getBundleExtra("newsEntity");
			currentNews = (NewsEntity) bundle.getSerializable("newsEntity");
			category = bundle.getString("category");
		}
	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_pl_count = (TextView) findViewById(R.id.txt_pl_count);
		et_msg=(EditText) findViewById(R.id.et_msg);

		mLv = (AutoListView) findViewById(R.id.newsdetail_listview);
		mLv.setOnRefreshListener(this);
		mLv.setOnLoadListener(this);

		head = LayoutInflater.from(this).inflate(R.layout.head_news_detail,
				null);
		txt_newstitle = (TextView) head.findViewById(R.id.txt_newstitle);
		txt_news_name = (TextView) head.findViewById(R.id.txt_news_name);
		txt_time = (TextView) head.findViewById(R.id.txt_time);
		txt_data = (TextView) head.findViewById(R.id.txt_data);
		wb_news = (WebView) head.findViewById(R.id.wb_news);

		// The header takes list position 0, so the first comment is at position 1, which is the
		// position onSendmsg scrolls to.
		mLv.addHeaderView(head);
		adapter = new NewsDetailAdapter(this, list);
		mLv.setAdapter(adapter);

	}

	private void setInfo() {
		Log.d(TAG, String.valueOf(currentNews));
		if (currentNews != null) {
			// "0" gives the news title and "1" the encyclopedia title; any other value leaves the
			// layout's default title.
			if (category.equals("0")) {
				txt_title.setText("新闻详情");
			} else if (category.equals("1")) {
				txt_title.setText("百科详情");
			}

			// comment_count arrives as a string and must hold an integer, or Integer.valueOf
			// throws.
			commentCount = Integer.valueOf(currentNews.getComment_count());
			txt_pl_count.setText(commentCount + "条评论");
			txt_newstitle.setText(currentNews.getTitle());
			txt_time.setText(currentNews.getCreate_time());
			wb_news.loadUrl(currentNews.getContent_url());
			// Returning true keeps the WebView from following links tapped inside the article, so
			// only the content URL loaded above is shown.
			wb_news.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});

			txt_pl_count.setOnClickListener(goCommentIntent());
		}
	}
	
	private View.OnClickListener goCommentIntent(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NewsDetailActivity.this,CommentListActivity.class);
				Bundle bundle=new Bundle();
				// CommentListActivity reads a Bundle under "comment" that holds the type and the
				// object id.
				bundle.putString("comment_type", category);
				bundle.putString("comment_object_id", currentNews.getId());
				intent.putExtra("comment", bundle);
				startActivity(intent);
			}
		};
		
	}

	/**
	 * 点击发送按钮，发表自己的评论
	 */
	public void onSendmsg(View v) {
		// When not logged in, this opens the login screen, sends nothing and leaves the typed text
		// in place.
		if(!MyApplication.isLogin()){
			goIntent();
			return;
		}
		//获取输入内容
		String sendContent=et_msg.getText().toString().trim();
		//设置输入框为空
		et_msg.setText("");

		if (!TextUtils.isEmpty(sendContent)) {
			if (currentNews != null) {
				//隐藏输入法
				imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);

				// 发表评论
				String URL_NEWS_COMMENT = "https://api.app.example/comment/create";
				//封装参数
				HashMap<String, String> map=new HashMap<String,String>();
				map.put("uid", MyApplication.appConfig.getUserId());
				map.put("token", MyApplication._instance.getToken());
				map.put("comment_type", category);
				map.put("comment_object_id", currentNews.getId());
				map.put("comment_content", sendContent);
				Log.d(TAG, "新闻详情评论参数 comment_type" + category + "comment_object_id" + currentNews.getId());
				//新建请求
				MyPostRequestWithString request = new MyPostRequestWithString(URL_NEWS_COMMENT, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d(TAG, "新闻详情发表评论响应 " + response.toString());
							StateResponse resp = JSON.parseObject(response.toString(), StateResponse.class);
							// State "0" means the comment was stored, "2" starts a token refresh
							// without resending the comment, and any other state shows a
							// load-error toast.
							if (resp.getState().equals("0")) {
								// This jumps to the first row after the header, updates the count
								// label, and reloads page 0 so the new comment shows up.
								mLv.setSelection(1);
								commentCount++;
								txt_pl_count.setText(commentCount + "条评论");
								loadData(0, mLv.getPageSize(), 0);
							} else if (resp.getState().equals("2")) {
								//请求token
								GetToken.go(NewsDetailActivity.this);
							} else {
								ToastMgr.showShort(NewsDetailActivity.this, "加载异常");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							ToastMgr.showShort(NewsDetailActivity.this, "网络异常");
							// networkResponse is null for failures that got no HTTP reply, such as
							// timeouts. The empty catch absorbs that after the toast has already
							// been shown.
							Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
						} catch (Exception err) {

						}
					}
				} ,map);
				MyApplication._instance.addToRequestQueue(request);
			}
		}
	}
	
	private void goIntent(){
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first page reloads each time the screen returns to the foreground, for example after
		// login or after the full comment list.
		loadData(0, mLv.getPageSize(), 0);
		MobclickAgent.onPageStart("新闻详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新闻详情");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoad() {
		// The next page index comes from integer division. With 20 items loaded and a page size of
		// 10, this requests page 2.
		loadData(1, mLv.getPageSize(),
				mLv.getCurrentSize() / mLv.getPageSize());

	}

	@Override
	public void onRefresh() {
		loadData(0, mLv.getPageSize(), 0);

	}

	/**
	 * 获取评论
	 *
	 * @param what
	 *            0 刷新, 1 加载更多
	 * @param pageSize
	 *            每页数目
	 * @param curPage
	 *            第几页
	 */
	public void loadData(final int what, int pageSize, int curPage) {
		if (currentNews != null) {
			// 获取评论列表
			String URL_NEWS_GET_COMMENT = "https://api.app.example/comment/list";
			//封装参数
			HashMap<String, String> map=new HashMap<String,String>();
			map.put("uid", MyApplication.appConfig.getUserId());
			map.put("token", MyApplication._instance.getToken());
			map.put("comment_type", category);
			map.put("comment_object_id", currentNews.getId());
			// p is the zero-based page index and c is the number of comments per page.
			map.put("p", String.valueOf(curPage));
			map.put("c", String.valueOf(pageSize));
			//新建请求
			MyPostRequestWithString request = new MyPostRequestWithString(URL_NEWS_GET_COMMENT, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						Log.d(TAG, "评论列表 " + response.toString());
						CommentListResponse resp = JSON.parseObject(response.toString(), CommentListResponse.class);

						if (resp.getState().equals("0")) {
							List<CommentEntity> tmp = resp.getComment_list();

							// 0 clears the list, resets the list view's current size and refills
							// it; 1 appends. Any other value leaves the list unchanged but still
							// records the result size.
							switch (what) {
							case 0:
								mLv.onRefreshComplete();
								mLv.setCurrentSize(0);
								list.clear();
								if (tmp != null) {
									list.addAll(tmp);
								}
								break;

							case 1:
								mLv.onLoadComplete();
								if (tmp != null) {
									list.addAll(tmp);
								}
								break;
							}
							// The size of this page tells AutoListView how many items the last
							// request returned. A null list counts as 0.
							mLv.setResultSize(tmp == null ? 0 : tmp.size());
							adapter.notifyDataSetChanged();
						} else {
							// Even when the server reports failure, the matching refresh or load
							// indicator is finished so the list does not stay busy.
							if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
							ToastMgr.showShort(NewsDetailActivity.this, "获取评论失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						if (what == 0) mLv.onRefreshComplete(); else mLv.onLoadComplete();
						ToastMgr.showShort(NewsDetailActivity.this, "网络异常");
						Log.i(TAG, "网络异常" + error.networkResponse.statusCode + "-----" + error.networkResponse.toString());
					} catch (Exception err) {

					}
				}
			}, map);
			MyApplication._instance.addToRequestQueue(request);
		}
	}

}
