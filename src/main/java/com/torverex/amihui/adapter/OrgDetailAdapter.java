/*
 * Shows FeedEntity posts as item_org_detail rows, each with an avatar, an optional picture and
 * text, the author, the time, and like and comment counts, and wires three row actions. getView
 * binds a row and attaches fresh listeners. A like posts the feed id with the user's id and token
 * to the application's request queue. Comment opens CommentListActivity, and share opens
 * ShowShare. A like the server accepts updates the feed's count in place and adds its id to liked,
 * which getView reads so that the button stays disabled. Like and comment require login; without
 * it they start LoginActivity.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.activity.CommentListActivity;
import com.torverex.amihui.activity.LoginActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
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

public class OrgDetailAdapter extends BaseAdapter {
	private Context context;
	private List<FeedEntity> list;
	private LayoutInflater inflater;
	// ids of the feeds liked here, whose like buttons stay disabled
	private Set<String> liked = new HashSet<String>();

	public OrgDetailAdapter(Context context, List<FeedEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			// Inflated against the parent with attachToRoot false: the root's layout params apply,
			// but adding the row is left to the AdapterView.
			convertView = inflater.inflate(R.layout.item_org_detail, parent,
					false);
			findView(holder, convertView);
			convertView.setTag(holder);
		}
		final FeedEntity item = list.get(position);
		// A like disables the row's like button; a recycled row must be re-enabled or a different
		// feed could never be liked, while a feed liked here stays disabled.
		holder.rl_zan.setEnabled(!liked.contains(item.getFeed_id()));
		ImageLoader.getInstance().displayImage(item.getAvatar(),
				holder.img_head);
		// Visibility is set in both branches because a recycled row may still hold the previous
		// feed's picture or text.
		if (TextUtils.isEmpty(item.getPic_url())) {
			holder.img_content.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(item.getPic_url(),
					holder.img_content);
			holder.img_content.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(item.getTxt_content())) {
			holder.tv_title.setVisibility(View.GONE);
		} else {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setText(item.getTxt_content());
		}
		holder.tv_nickName.setText(item.getNick_name());
		// create_time is parsed as seconds and multiplied by 1000 to get milliseconds, e.g.
		// "1500000000" becomes 1500000000000. A non-numeric value throws NumberFormatException out
		// of getView.
		holder.tv_time.setText(TimeUtil.formatTimeString(Long.parseLong(item
				.getCreate_time()) * 1000));
		holder.tv_zan_num.setText(item.getFeed_like_count() + " 次");
		holder.tv_pinglun_num.setText(item.getFeed_comment_count() + " 条");

		// Listeners are rebuilt on every bind so they capture the feed now shown in this reused
		// row, not the one it showed before.
		holder.rl_zan.setOnClickListener(toZan(holder, item.getFeed_id(),
				item.getFeed_like_count(), item));
		holder.rl_pl.setOnClickListener(toPinglun(item.getFeed_id()));
		holder.rl_share.setOnClickListener(toShare(item));
		return convertView;
	}

	private static final String TAG = "orgDetailAdapter";

	/**
	 * Resolves each child once per inflated row; later binds only read the references held in the
	 * Holder.
	 */
	private void findView(Holder holder, View v) {
		holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head);
		holder.tv_nickName = (TextView) v.findViewById(R.id.txt_nickname);
		holder.tv_time = (TextView) v.findViewById(R.id.txt_time);
		holder.img_content = (ImageView) v.findViewById(R.id.img_content);
		holder.tv_title = (TextView) v.findViewById(R.id.txt_title);
		holder.tv_content = (TextView) v.findViewById(R.id.txt_content);
		holder.tv_zan = (TextView) v.findViewById(R.id.txt_zan);
		holder.tv_zan_num = (TextView) v.findViewById(R.id.txt_zan_num);
		holder.tv_pinglun = (TextView) v.findViewById(R.id.txt_pinglun);
		holder.tv_pinglun_num = (TextView) v.findViewById(R.id.txt_pinglun_num);
		holder.tv_share = (TextView) v.findViewById(R.id.txt_share);
		holder.rl_zan = (RelativeLayout) v.findViewById(R.id.rl_zan);
		holder.rl_pl = (RelativeLayout) v.findViewById(R.id.rl_pl);
		holder.rl_share = (RelativeLayout) v.findViewById(R.id.rl_share);
	}

	/**
	 * Returns a listener tied to one bind: likeNum is the count string and holder is the row as
	 * they stood when getView ran, and both are used when the response arrives.
	 */
	private View.OnClickListener toZan(final Holder holder, final String id,
			final String likeNum, final FeedEntity item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "uid " + MyApplication.appConfig.getUserId());
				Log.i(TAG, "nickname " + MyApplication.appConfig.getUserName());
				// Without login no request is sent and the login screen opens instead.
				if (MyApplication.isLogin()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", MyApplication.appConfig.getUserId());
					map.put("token", MyApplication._instance.getToken());
					// The like_type and like_object_id pair names what is being liked; the uid and
					// token identify the user to the server.
					map.put("like_type", "2");
					map.put("like_object_id", id);
					// The request only runs once queued below, so both callbacks fire later, on
					// completion.
					MyPostRequestWithString request = new MyPostRequestWithString(
							"https://api.feedapp.example/like/create", new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										Log.i(TAG, "赞feed " + response.toString());
										StateResponse resp = JSON
												.parseObject(response.toString(), StateResponse.class);
										// State "0" means the like was accepted; the count shown
										// is the bound value plus one, e.g. "5" shows "6 次", and
										// the feed keeps it and stays disabled when rebound.
										if (resp.getState().equals("0")) {
											int count = Integer
													.valueOf(likeNum) + 1;
											holder.tv_zan_num.setText(count
													+ " 次");
											holder.rl_zan.setEnabled(false);
											item.setFeed_like_count(String.valueOf(count));
											liked.add(id);
											// Rebinding the visible rows makes getView read the
											// updated count and the liked set, and it also
											// installs a listener whose likeNum is the new count.
											notifyDataSetChanged();
										} else if (resp.getState().equals("2")) {
											GetToken.go(context);
										} else {
											ToastMgr.showShort(context, "赞异常");
										}
									} catch (Exception e) {
										// Parse failures or a null state land here and are only
										// printed, so the row is unchanged.
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network failure only toasts and logs, and the button stays
									// enabled so the like can be retried.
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
	 * The share uses the feed's picture URL, text and share URL, with a fixed title string.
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
				// Unlike share, opening comments requires login.
				if (MyApplication.isLogin()) {
					Intent commentIntent = new Intent(context,
							CommentListActivity.class);
					Bundle bundle = new Bundle();
					// Comment type "2" and the feed id travel in a Bundle stored under the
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
	 * Shared fallback for the like and comment actions when the user is not logged in.
	 */
	private void goLoginIntent() {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Holds the row's child views; several are looked up in findView but never written by getView.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView tv_nickName;
		TextView tv_time;
		ImageView img_content;
		TextView tv_title;
		TextView tv_content;
		TextView tv_zan;
		TextView tv_zan_num;
		TextView tv_pinglun;
		TextView tv_pinglun_num;
		TextView tv_share;
		RelativeLayout rl_zan;
		RelativeLayout rl_pl;
		RelativeLayout rl_share;
	}
}
