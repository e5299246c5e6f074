/*
 * Binds a list of FeedEntity posts into list rows and wires each row's like, comment and share
 * buttons. getView reuses a row's Holder, fills in nickname, time, counts, the optional picture
 * and text, then installs new click listeners from toZan, toPinglun and toShare for the item now
 * shown. A like sends a POST through the application's request queue. On success it updates the
 * item's count in place, adds the id to liked and calls notifyDataSetChanged, so every row is
 * bound again from the list. Liking and commenting need a login; without one, LoginActivity opens
 * instead.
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

/**
 * The list is kept by reference, not copied, so like counts written here land in the caller's list
 * objects.
 */
public class ShouYeFeedItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FeedEntity> list;
    private final static String TAG= "ShouYeFeedItemAdapter";
    private DisplayImageOptions option0, option1;
    // ids of the feeds liked here, whose like buttons stay disabled
    private Set<String> liked = new HashSet<String>();

    public ShouYeFeedItemAdapter(Context c, List<FeedEntity> list) {
        this.context = c;
        this.list = list;
        inflater = LayoutInflater.from(c);
        // Built once and shared by every bind: option0 for the avatar, option1 for the content
        // picture.
        option0 = ImageOptionsUtil.getOption(0);
        option1 = ImageOptionsUtil.getOption(100);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item that moves in the list gets a different id.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row is reused only if it carries a Holder. Otherwise a new row is inflated,
        // not attached to the parent, and its child views are cached in the tag so later binds
        // skip the lookups.
        if(v!=null && v.getTag()!=null){
            holder = (Holder) v.getTag();
        }else{
            holder = new Holder();
            v = inflater.inflate(R.layout.item_org_detail, viewGroup, false);
            findView(holder,v);
            v.setTag(holder);
        }
        final FeedEntity item = list.get(i);
        final String feed_id = item.getFeed_id();
        // A recycled row may still be disabled from a like on another item. Re-enable it before
        // binding so each new item starts clickable, unless it was liked here.
        holder.rl_zan.setEnabled(!liked.contains(feed_id));
        holder.tv_nickName.setText(item.getNick_name());
        // create_time is a string of seconds; it is parsed and multiplied by 1000 to get
        // milliseconds, e.g. "1500000000" becomes 1500000000000. A non-numeric or null value
        // throws here.
        holder.tv_time.setText(TimeUtil.formatTimeString(Long.parseLong(item.getCreate_time()) * 1000));
        // Counts are shown as received with the suffix, e.g. "7" shows as "7 次".
        holder.tv_zan_num.setText(item.getFeed_like_count() + " 次");
        holder.tv_pinglun_num.setText(item.getFeed_comment_count()+" 次");
        // Rows are recycled, so both branches set visibility; without the VISIBLE branch a row
        // once hidden would stay hidden for the next item that has a picture.
        if(TextUtils.isEmpty(item.getPic_url()))
        {
            holder.img_content.setVisibility(View.GONE);
        }else {
            holder.img_content.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getPic_url(), holder.img_content, option1);
        }
        if(TextUtils.isEmpty(item.getTxt_content())){
            holder.tv_title.setVisibility(View.GONE);
        }else{
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(item.getTxt_content());
        }
        // Unlike the picture and text, the avatar is loaded without an emptiness check.
        ImageLoader.getInstance().displayImage(item.getAvatar(),holder.img_head,option0);
        // Listeners are replaced on every bind so a recycled row's buttons act on the item it now
        // shows, not the one it held before.
        holder.rl_zan.setOnClickListener(toZan(holder,feed_id,item.getFeed_like_count(),item));
        holder.rl_pl.setOnClickListener(toPinglun(feed_id));
        holder.rl_share.setOnClickListener(toShare(item));
        return v;
    }

    /**
     * Looks up each child once per inflated row; if an id is missing from item_org_detail the
     * field stays null and the first bind that uses it throws.
     */
    private void findView(Holder holder,View v) {
        holder.img_head = (RoundPhoto)v.findViewById(R.id.img_head);
        holder.tv_nickName = (TextView)v.findViewById(R.id.txt_nickname);
        holder.tv_time = (TextView)v.findViewById(R.id.txt_time);
        holder.img_content = (ImageView)v.findViewById(R.id.img_content);
        holder.tv_title = (TextView)v.findViewById(R.id.txt_title);
        holder.tv_zan_num = (TextView)v.findViewById(R.id.txt_zan_num);
        holder.tv_pinglun_num = (TextView)v.findViewById(R.id.txt_pinglun_num);
        holder.rl_zan = (RelativeLayout)v.findViewById(R.id.rl_zan);
        holder.rl_pl = (RelativeLayout)v.findViewById(R.id.rl_pl);
        holder.rl_share = (RelativeLayout)v.findViewById(R.id.rl_share);
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    class Holder{
        RoundPhoto img_head;      //头像
        TextView tv_nickName;   //昵称
        TextView tv_time;       //发布时间
        ImageView img_content;    //图片内容
        TextView tv_title;      //文字内容
        TextView tv_zan_num;    //赞次数
        TextView tv_pinglun_num;    //评论次数
        RelativeLayout rl_zan;
        RelativeLayout rl_pl;
        RelativeLayout rl_share;
    }

    /**
     * Builds the handler that likes one feed. The holder, id, count string and item are fixed when
     * the row is bound.
     */
    private View.OnClickListener toZan(final Holder holder, final String id,final String likeCount,final FeedEntity item){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"uid "+ MyApplication.appConfig.getUserId());
                Log.i(TAG,"nickname "+ MyApplication.appConfig.getUserName());
                // The two log lines above run even when no one is logged in; only this check
                // decides whether a request is sent.
                if(MyApplication.isLogin()) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", MyApplication.appConfig.getUserId());
                    params.put("token", MyApplication._instance.getToken());
                    // Feed posts send like_type "2"; the news adapter sends "0" to the same
                    // address.
                    params.put("like_type", "2");
                    params.put("like_object_id", id);
                    //请求地址
                    String url = "https://api.sports-club.example/like/create";


                    MyPostRequestWithString request = new MyPostRequestWithString(url,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The row may have been recycled to another item before this
                                    // response arrives. The rows are then bound again from the
                                    // feeds, which keep the new count and the like.
                                    try {                   //解析   如果上面自定义方法的类型是 JSONObject 这个地方就可以用JSONObject
                                        Log.i(TAG, "赞feed " + response.toString());
                                        StateResponse resp = JSON.parseObject(response.toString(), StateResponse.class);
                                        // State "0" means success, "2" hands off to GetToken.go,
                                        // and any other state shows a toast.
                                        if (resp.getState().equals("0")) {
                                            // The count read at bind time is incremented, e.g. "7"
                                            // becomes 8 and the row shows "8 次".
                                            int count = Integer.valueOf(likeCount)+1;
                                            holder.tv_zan_num.setText(count+" 次");
                                            // Disabling the button, storing the count on the item
                                            // and recording the id all happen before the rebind,
                                            // so getView shows the new count and keeps the button
                                            // disabled.
                                            holder.rl_zan.setEnabled(false);
                                            item.setFeed_like_count(String.valueOf(count));
                                            liked.add(id);
                                            notifyDataSetChanged();
                                        } else if (resp.getState().equals("2")) {
                                            GetToken.go(context);
                                        } else {
                                            ToastMgr.showShort(context, "赞异常");
                                        }

                                    } catch (Exception e) {
                                        // Any failure while parsing or handling the response is
                                        // printed and otherwise dropped, for example a non-numeric
                                        // count or a null state. The row is left unchanged.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error only shows a toast and logs the message. The button
                            // stays enabled, so the user can try again.
                            try {
                                ToastMgr.showShort(context, "网络异常");
                                Log.d(TAG, "网络异常" + volleyError.getMessage());
                            } catch (Exception e) {
                            }
                        }
                    }, params);

                    // The request runs asynchronously; the listeners above are called later with
                    // its result.
                    MyApplication._instance.addToRequestQueue(request);
                }else{
                    goLoginIntent();
                }
            }
        };
    }

    private View.OnClickListener toShare(final FeedEntity item){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the picture, text and share link with a fixed title. Unlike liking and
                // commenting, sharing does not check for a login.
                ShowShare showShare = new ShowShare(context,item.getPic_url(),item.getTxt_content(),"阿迷会App-分享你的心情",item.getShare_url());
                showShare.show();
            }
        };
    }

    private View.OnClickListener toPinglun(final String id){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment list receives comment_type "2" and the feed id, packed in a bundle
                // under the key "comment".
                if(MyApplication.isLogin()) {
                    Intent commentIntent = new Intent(context, CommentListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("comment_type", "2");
                    bundle.putString("comment_object_id", id);
                    commentIntent.putExtra("comment", bundle);
                    context.startActivity(commentIntent);
                }else{
                    goLoginIntent();
                }
            }
        };
    }
    /**
     * Starts LoginActivity from the adapter's context. Liking and commenting both fall back to it
     * when no one is logged in.
     */
    private void goLoginIntent(){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
