/*
 * Binds feed entries into the rows of a list: avatar, nickname, time, like and comment counts, and
 * an optional picture and text. getView reuses a Holder kept in each row's tag, then attaches
 * three click listeners on every bind. The like listener posts to the like endpoint. On success it
 * raises the count in both the row and the FeedEntity, records the id in liked, and calls
 * notifyDataSetChanged. The comment listener opens CommentListActivity and the share listener
 * opens ShowShare; liking and commenting first check MyApplication.isLogin() and otherwise start
 * LoginActivity.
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

public class ActivityDetailAdapter extends BaseAdapter {

    private static final String TAG = "ActivityDetailAdapter";

    private Context context;
    private List<FeedEntity> list;
    /**
     * option0 styles the publisher avatar and option1 the content picture; both are fetched from
     * ImageOptionsUtil once, in the constructor.
     */
    private DisplayImageOptions option0, option1;
    private LayoutInflater inflater;
    // ids of the feeds liked here, whose like buttons stay disabled
    private Set<String> liked = new HashSet<String>();

    /**
     * context is kept to inflate rows, start activities and show toasts. list is held by
     * reference, so changes the caller makes appear after notifyDataSetChanged.
     */
    public ActivityDetailAdapter(Context context, List<FeedEntity> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.option0 = ImageOptionsUtil.getOption(0);
        this.option1 = ImageOptionsUtil.getOption(100);
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of a NullPointerException.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when entries are inserted or removed.
        return position;
    }

    /**
     * create_time is read as seconds and multiplied by 1000 before formatting, so 1500000000
     * becomes 1500000000000 ms; a non-numeric value throws NumberFormatException during the bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A recycled view that carries no Holder tag is treated as new and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            // Passing the parent with attachToRoot false resolves the item root's layout params
            // against the list without adding the row to it.
            convertView = inflater.inflate(R.layout.item_org_detail, parent, false);
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // 取出数据源中实体类
        FeedEntity feedEntity = list.get(position);
        // Recycled rows may carry a disabled like button from an earlier successful like, so it is
        // enabled again unless this feed was liked here.
        holder.rl_zan.setEnabled(!liked.contains(feedEntity.getFeed_id()));

        // 昵称
        holder.tv_nickName.setText(feedEntity.getNick_name());
        // 创建日期
        holder.tv_time.setText(TimeUtil.formatTimeString(Long.parseLong(feedEntity.getCreate_time()) * 1000));
        // 赞次数
        holder.tv_zan_num.setText(feedEntity.getFeed_like_count() + " 次");
        // 评论次数
        holder.tv_pinglun_num.setText(feedEntity.getFeed_comment_count() + " 次");
        // 发布者头像
        ImageLoader.getInstance().displayImage(feedEntity.getAvatar(), holder.img_head, option0);

        // 图片
        if (TextUtils.isEmpty(feedEntity.getPic_url())) {
            // Both branches set visibility because a recycled row keeps whatever the previous feed
            // left. GONE also frees the picture's space.
            holder.img_content.setVisibility(View.GONE);
        } else {
            holder.img_content.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(feedEntity.getPic_url(), holder.img_content, option1);
        }

        // 文本内容
        if (TextUtils.isEmpty(feedEntity.getTxt_content())) {
            holder.tv_title.setVisibility(View.GONE);
        } else {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(feedEntity.getTxt_content());
        }

        // Listeners are replaced on every bind, so a recycled row always acts on the feed it now
        // shows. The like count captured here is the bind-time value, which stays current because
        // a successful like writes to the entity and triggers a rebind.
        holder.rl_zan.setOnClickListener(toZan(holder, feedEntity.getFeed_id(), feedEntity.getFeed_like_count(), feedEntity));
        holder.rl_pl.setOnClickListener(toPinglun(feedEntity.getFeed_id()));
        holder.rl_share.setOnClickListener(toShare(feedEntity));
        return convertView;
    }

    /**
     * Resolves the row's child views once per inflated row so later binds skip findViewById; every
     * id must exist in item_org_detail.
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
     * Builds the like handler for one feed: id is sent as like_object_id with like_type 2, and
     * likeCount is the base for the new count. uid and token are read from MyApplication when the
     * user taps, not when the row is bound, so a login made after binding still takes effect.
     */
    private View.OnClickListener toZan(final Holder holder, final String id, final String likeCount, final FeedEntity feedEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "uid " + MyApplication.appConfig.getUserId());
                Log.i(TAG, "nickname " + MyApplication.appConfig.getUserName());
                //  登录过了
                if (MyApplication.isLogin()) {


                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", MyApplication.appConfig.getUserId());
                    map.put("token", MyApplication._instance.getToken());
                    map.put("like_type", "2");//点赞类型 2、活动点赞 3、评论赞
                    map.put("like_object_id", id);//点赞对象ID

                    // The listener captures the holder, so if the row is recycled before the reply
                    // arrives, the rows are bound again from the feeds once it is in.
                    MyPostRequestWithString request = new MyPostRequestWithString("https://api.fanclub.example/like/create", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.i(TAG, "赞活动 " + response.toString());

                                StateResponse objResp = JSON.parseObject(response.toString(), StateResponse.class);
                                // On state "0" the shown count becomes likeCount plus one, so "7"
                                // becomes 8. State "2" hands control to GetToken.go, and any other
                                // state shows a toast. A non-numeric likeCount or a null state
                                // throws inside the try and is only printed.
                                if (objResp.getState().equals("0")) {
                                    int num = Integer.valueOf(likeCount) + 1;
                                    holder.tv_zan_num.setText(num + " 次");
                                    // Disabling blocks a second like of this feed, which keeps the
                                    // new count for the next bind.
                                    holder.rl_zan.setEnabled(false);
                                    // Writing the count back to the entity and adding the id to
                                    // liked let the rebind that follows show 8 and a disabled
                                    // button, whichever row now displays this feed.
                                    feedEntity.setFeed_like_count(String.valueOf(num));
                                    liked.add(id);
                                    notifyDataSetChanged();
                                } else if (objResp.getState().equals("2")) {
                                    GetToken.go(context);
                                } else {
                                    ToastMgr.showShort(context, "赞异常");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure leaves the count and the button untouched, so the
                            // user can tap again.
                            try {
                                ToastMgr.showShort(context, "网络异常");
                                Log.d(TAG, "网络异常" + error.getMessage());
                            } catch (Exception ex) {

                            }
                        }
                    }, map);

                    // Nothing is sent until the request is queued; the listeners above run later,
                    // after onClick has returned.
                    MyApplication._instance.addToRequestQueue(request);

                } else {
                    //  未登录跳转登录
                    goLoginIntent();
                }
            }
        };
    }

    /**
     * Builds the share handler, which passes the feed's picture URL, text, a fixed title and share
     * URL to ShowShare; unlike liking and commenting it does not check login.
     */
    private View.OnClickListener toShare(final FeedEntity feedEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowShare showShare = new ShowShare(context, feedEntity.getPic_url(),
                        feedEntity.getTxt_content(),
                        "阿迷会App-分享你的心情",
                        feedEntity.getShare_url());
                showShare.show();
            }
        };
    }

    /**
     * Opens the comment list for the feed (comment_type 2), passing the id inside a Bundle
     * under the "comment" key; logged-out users go to login.
     */
    private View.OnClickListener toPinglun(final String id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication.isLogin()) {
                    Intent commentIntent = new Intent(context, CommentListActivity.class);
                    Bundle bundle = new Bundle();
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
     * 直接去登录界面
     */
    private void goLoginIntent() {
        // Started from the adapter's context with no extras, so the login screen does not learn
        // which action sent the user there.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    /**
     * One Holder lives in each inflated row's tag and keeps its child views for reuse across
     * binds.
     */
    class Holder {
        RoundPhoto img_head;
        TextView tv_nickName, tv_time;

        // 图片
        ImageView img_content;

        // 标题
        TextView tv_title;
        TextView tv_content;

        TextView tv_zan, tv_zan_num,
                tv_pinglun, tv_pinglun_num, tv_share;

        RelativeLayout rl_zan, rl_pl, rl_share;
    }
}
