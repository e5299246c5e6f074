/*
 * Shows FeedEntity posts as item_shouye_autodyne_fragment rows, each with an avatar, an optional
 * picture and text, the author, a relative time, and like and comment counts, plus like, comment
 * and share actions. getView reuses a tagged Holder or inflates a new row, fills it from the feed,
 * and attaches new listeners that capture that feed. A like posts to the application's request
 * queue. When the server accepts it, the feed's count is increased in place, its id joins liked
 * and the list is rebound, so the button stays disabled for that feed. Like and comment first
 * check login and otherwise open LoginActivity.
 */
package com.torverex.amihui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.activity.CommentListActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ShowShare;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.RoundPhoto;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SHouYeAutodyneAdapter extends BaseAdapter {
	private Context context;
	private List<FeedEntity> list;
	private LayoutInflater inflater;
	private DisplayImageOptions option0;
	private DisplayImageOptions option1;
	// ids of the feeds liked here, whose like buttons stay disabled
	private Set<String> liked = new HashSet<String>();

	public SHouYeAutodyneAdapter(Context context, List<FeedEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.option0 = ImageOptionsUtil.getOption(0);
		// Two option sets are built once and kept: option0 is used for avatars and option1 for
		// content pictures.
		this.option1 = ImageOptionsUtil.getOption(100);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row is reused only when it carries a Holder tag; otherwise a new row is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			// Inflated against the parent without attaching, so the root's layout params apply and
			// the AdapterView adds the row itself.
			convertView = inflater.inflate(
					R.layout.item_shouye_autodyne_fragment, parent, false);
			findView(holder, convertView);
			convertView.setTag(holder);
		}
		final FeedEntity item = list.get(position);
		// A successful like disables the button; a recycled row is re-enabled here so the next
		// feed shown in it can be liked, unless that feed was liked here.
		holder.rl_zan.setEnabled(!liked.contains(item.getFeed_id()));
		holder.tv_nickName.setText(item.getNick_name());
		// create_time is taken as seconds and scaled to milliseconds for getReplayTime, e.g.
		// "1600000000" becomes 1600000000000. Non-numeric text makes parseLong throw during
		// binding.
		holder.tv_time.setText(TimeUtil.getReplayTime(Long.parseLong(item
				.getCreate_time()) * 1000));
		holder.tv_zan_num.setText(item.getFeed_like_count() + " 次");
		holder.tv_pinglun_num.setText(item.getFeed_comment_count() + " 条");

		ImageLoader.getInstance().displayImage(item.getAvatar(),
				holder.img_head, option0);
		// Each branch sets visibility so that a reused row never keeps the previous feed's
		// picture. The loader is called only when there is a URL.
		if (TextUtils.isEmpty(item.getPic_url())) {
			holder.img_content.setVisibility(View.GONE);
		} else {
			holder.img_content.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getPic_url(),
					holder.img_content, option1);
		}
		// The text view is hidden when the feed has no text, and is shown again and refilled when
		// a later feed does.
		if (TextUtils.isEmpty(item.getTxt_content())) {
			holder.tv_title.setVisibility(View.GONE);
		} else {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setText(item.getTxt_content());
		}

		// New listeners on each bind replace those of the feed this row showed before, so clicks
		// act on the current feed.
		holder.rl_zan.setOnClickListener(toZan(holder, item.getFeed_id(),
				item.getFeed_like_count(), item));
		holder.rl_pl.setOnClickListener(toPinglun(item.getFeed_id()));
		holder.rl_share.setOnClickListener(toShare(item));
		return convertView;
	}

	private static final String TAG = "SHouYeAutodyneAdapter";

	/**
	 * Runs only for freshly inflated rows; the Holder keeps these references for every later bind
	 * of the row.
	 */
	private void findView(Holder holder, View v) {
		holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head);
		// 昵称
		holder.tv_nickName = (TextView) v.findViewById(R.id.txt_nickname);
		// 时间
		holder.tv_time = (TextView) v.findViewById(R.id.txt_time);
		// 照片
		holder.img_content = (ImageView) v.findViewById(R.id.img_content);
		// 标题
		holder.tv_title = (TextView) v.findViewById(R.id.txt_content);
		// 赞数量
		holder.tv_zan_num = (TextView) v.findViewById(R.id.txt_zan_num);
		// 评论数量
		holder.tv_pinglun_num = (TextView) v.findViewById(R.id.txt_pinglun_num);

		holder.rl_zan = (RelativeLayout) v.findViewById(R.id.rl_zan);
		holder.rl_pl = (RelativeLayout) v.findViewById(R.id.rl_pl);
		holder.rl_share = (RelativeLayout) v.findViewById(R.id.rl_share);
	}

	/**
	 * The listener closes over the bound holder, the feed id, the count string as it was at bind
	 * time, and the feed itself. All of them are used when the response arrives.
	 */
	private View.OnClickListener toZan(final Holder holder, final String id,
			final String likeNum, final FeedEntity item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "uid " + MyApplication.appConfig.getUserId());
				Log.i(TAG, "nickname " + MyApplication.appConfig.getUserName());
				// Only a logged-in user sends the request; otherwise the login screen opens.
				if (MyApplication.isLogin()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", MyApplication.appConfig.getUserId());
					map.put("token", MyApplication._instance.getToken());
					map.put("like_type", "2");
					map.put("like_object_id", id);
					// The request is queued below, and its listeners run when it completes.
					MyPostRequestWithString request = new MyPostRequestWithString(
							"https://api.feedapp.example/like/create", new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										Log.i(TAG, "赞feed " + response.toString());
										StateResponse resp = JSON
												.parseObject(response.toString(), StateResponse.class);
										// State "0" is success: the count shown becomes the bound
										// value plus one, e.g. "12" shows "13 次", and the button
										// is disabled; the feed keeps both for the next bind.
										if (resp.getState().equals("0")) {
											int count = Integer
													.valueOf(likeNum) + 1;
											holder.tv_zan_num.setText(count
													+ " 次");
											holder.rl_zan.setEnabled(false);
											item.setFeed_like_count(String.valueOf(count));
											liked.add(id);
											// The rebind makes getView apply the liked set and the
											// new count, and it also gives the row a listener
											// holding the updated likeNum.
											notifyDataSetChanged();
										} else if (resp.getState().equals("2")) {
											GetToken.go(context);
										} else {
											ToastMgr.showShort(context, "赞异常");
										}
									} catch (Exception e) {
										// An exception from parsing or from a missing state is
										// printed and swallowed, leaving the count and button as
										// they were.
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// On network failure the user sees a toast and the button
									// stays enabled, so the like can be tried again.
									try {
										ToastMgr.showShort(context, "网络异常");
										Log.d(TAG, "网络异常" + error.getMessage());
									} catch (Exception e) {
									}
								}
							}, map);
					MyApplication._instance.addToRequestQueue(request);
				} else {
					goLoginIntent();
				}
			}
		};
	}

	/**
	 * The share dialog gets the picture URL, the text, a fixed title and the share URL; no login
	 * is needed.
	 */
	private View.OnClickListener toShare(final FeedEntity item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowShare showShare = new ShowShare(context, item.getPic_url(),
						item.getTxt_content(), "阿迷会App-分享你的心情",
						item.getShare_url());
				showShare.show();
			}
		};
	}

	private View.OnClickListener toPinglun(final String id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Viewing comments requires login, like liking does.
				if (MyApplication.isLogin()) {
					Intent commentIntent = new Intent(context,
							CommentListActivity.class);
					Bundle bundle = new Bundle();
					// The comment type "2" and the feed id are packed into a Bundle under the
					// "comment" extra.
					bundle.putString("comment_type", "2");
					bundle.putString("comment_object_id", id);
					commentIntent.putExtra("comment", bundle);
					context.startActivity(commentIntent);
				} else {
					goLoginIntent();
				}
			}
		};
	}

	/**
	 * Shared by the like and comment listeners when MyApplication reports no login.
	 */
	private void goLoginIntent() {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Caches the row's child views, looked up once by findView and reused on every bind.
	 */
	class Holder {
		RoundPhoto img_head;
		// 昵称
		TextView tv_nickName;
		// 时间
		TextView tv_time;
		// 照片
		ImageView img_content;
		// 标题
		TextView tv_title;
		// 赞数量
		TextView tv_zan_num;
		// 评论数量
		TextView tv_pinglun_num;
		// 赞
		RelativeLayout rl_zan;
		// 评论
		RelativeLayout rl_pl;
		// 分享
		RelativeLayout rl_share;
	}
}
