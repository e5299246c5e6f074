/*
 * Binds a list of ActivityEntity items to rows showing image, title, place, start–end time and
 * like and comment counts, caching row views in a Holder. Each bind attaches new click listeners
 * that capture that row's item. Liking posts to the like endpoint; on state "0" it raises the
 * shown count, stores it in the entity and adds the id to liked. Commenting opens
 * CommentListActivity and sharing opens ShowShare. Liking and commenting without a login start
 * LoginActivity instead, and a like reply with state "2" hands off to GetToken.go.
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
import com.torverex.amihui.model.ActivityEntity;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ShowShare;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.utils.ToastMgr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ActiviAdapter extends BaseAdapter {

	private static final String TAG = "ActiviAdapter";
	private Context context;
	private List<ActivityEntity> list;
	private LayoutInflater inflater;
	private DisplayImageOptions option;
	// ids of the items liked here, whose like buttons stay disabled
	private Set<String> liked = new HashSet<String>();

	/**
	 * The list is kept as passed, not copied, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public ActiviAdapter(Context context, List<ActivityEntity> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		option = ImageOptionsUtil.getOption(100);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items shift.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final Holder holder;
		// A recycled view with no Holder tag is not reused; a new row is inflated instead.
		if (v == null || v.getTag() == null) {
			holder = new Holder();
			v = inflater.inflate(R.layout.item_activity, parent, false);
			findView(holder, v);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		final ActivityEntity item = list.get(position);
		// Rows are reused, so a like button disabled after a like on another item is turned back
		// on here; an item liked here keeps it disabled.
		holder.rl_zan.setEnabled(!liked.contains(item.getActivity_id()));
		holder.tv_title.setText(item.getName());
		holder.tv_addre.setText(item.getPlace());
		// Both times must be numeric strings, since Long.parseLong throws on anything else,
		// including an empty string.
		holder.tv_time.setText(TimeUtil.getTime(Long.parseLong(item.getStart_time())) + "—" + TimeUtil.getTime(Long.parseLong(item.getEnd_time())));
		holder.tv_zan_num.setText(item.getLike_count() + " 次");
		holder.tv_pinglun_num.setText(item.getComment_count() + " 次");

		// Visibility is set in both branches because a reused row may still carry the previous
		// item's state.
		if (TextUtils.isEmpty(item.getImage())) {
			holder.img_content.setVisibility(View.GONE);
		} else {
			holder.img_content.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getImage(), holder.img_content, option);
		}

		// 赞
		holder.rl_zan.setOnClickListener(toZan(holder, item.getActivity_id(), item.getLike_count(), item));
		// 评论
		holder.rl_pinglun.setOnClickListener(toPinglun(item.getActivity_id()));
		// 分享
		holder.rl_share.setOnClickListener(toShare(item));

		return v;
	}

	private void findView(Holder holder, View v) {
		holder.img_content = (ImageView) v.findViewById(R.id.img_content);
		holder.tv_title = (TextView) v.findViewById(R.id.txt_title);
		holder.tv_addre = (TextView) v.findViewById(R.id.txt_addre);
		holder.tv_time = (TextView) v.findViewById(R.id.txt_time);

		holder.tv_zan = (TextView) v.findViewById(R.id.txt_zan);
		holder.tv_zan_num = (TextView) v.findViewById(R.id.txt_zan_num);
		holder.tv_pinglun = (TextView) v.findViewById(R.id.txt_pinglun);
		holder.tv_pinglun_num = (TextView) v.findViewById(R.id.txt_pinglun_num);
		holder.tv_share = (TextView) v.findViewById(R.id.txt_share);

		holder.rl_zan = (RelativeLayout) v.findViewById(R.id.rl_zan);
		holder.rl_pinglun = (RelativeLayout) v.findViewById(R.id.rl_pinglun);
		holder.rl_share = (RelativeLayout) v.findViewById(R.id.rl_share);
	}

	/** 赞 */
	@SuppressWarnings("deprecation")
	private View.OnClickListener toZan(final Holder holder, final String id, final String likeCount, final ActivityEntity item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "uid " + MyApplication.appConfig.getUserId());
				Log.i(TAG, "nickname " + MyApplication.appConfig.getUserName());
				// Without a login no request is sent; the user is taken to LoginActivity.
				if (MyApplication.isLogin()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", MyApplication.appConfig.getUserId());
					map.put("token", MyApplication._instance.getToken());
					// The target is this activity's id; like_type is sent as the fixed string "4".
					map.put("like_type", "4");
					map.put("like_object_id", id);
					MyPostRequestWithString request = new MyPostRequestWithString("https://api.app-server.example/like/create", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.i(TAG, "赞活动 " + response.toString());
								StateResponse resp = JSON.parseObject(response.toString(), StateResponse.class);
								if (resp.getState().equals("0")) {
									// The count shown is the bound value plus one, e.g. "12"
									// becomes "13 次"; the entity keeps it and the like, so a
									// rebound row shows both, and a row recycled for another item
									// before this reply is bound again.
									int count = Integer.valueOf(likeCount) + 1;
									holder.tv_zan_num.setText(count + " 次");
									// Disabling blocks a second like of this item.
									holder.rl_zan.setEnabled(false);
									item.setLike_count(String.valueOf(count));
									liked.add(id);
									notifyDataSetChanged();
								} else if (resp.getState().equals("2")) {
									GetToken.go(context);
								} else {
									ToastMgr.showShort(context, "赞异常");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors only toast and log; the button stays enabled, so the
							// like can be tried again.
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

	/** 分享 */
	private View.OnClickListener toShare(final ActivityEntity item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets the bound item's image URL, description, name and share URL.
				ShowShare showShare = new ShowShare(context, item.getImage(), item.getDescription(), item.getName(), item.getShare_url());
				showShare.show();
			}
		};
	}

	/** 评论 */
	private View.OnClickListener toPinglun(final String id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.isLogin()) {
					Intent commentIntent = new Intent(context, CommentListActivity.class);
					Bundle bundle = new Bundle();
					// The comment screen reads the Bundle extra "comment", holding comment_type
					// "3" and this activity's id as comment_object_id.
					bundle.putString("comment_type", "3");
					bundle.putString("comment_object_id", id);
					commentIntent.putExtra("comment", bundle);
					context.startActivity(commentIntent);
				} else {
					goLoginIntent();
				}
			}
		};
	}

	/** 跳到登录界面 */
	private void goLoginIntent() {
		// Reached when like or comment is tapped without a login.
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Caches a row's views so a reused row needs no further findViewById calls.
	 */
	class Holder {
		ImageView img_content;

		TextView tv_title, tv_addre, tv_time;
		TextView tv_zan, tv_zan_num, tv_pinglun, tv_pinglun_num, tv_share;
		RelativeLayout rl_zan, rl_pinglun, rl_share;

	}

}
