/*
 * Binds a list of NewsEntity articles into list rows that show title, digest, counts and an
 * optional picture. Each row also gets like, comment, share and detail actions. getView reuses
 * each row's Holder and installs new listeners for the item now shown. The category given to the
 * constructor is sent as the comment_type when comments are opened, and passed along with the item
 * when NewsDetailActivity is opened. A successful like updates the item's count, records its id in
 * liked and binds all rows again from the list. Liking and commenting need a login; without one,
 * LoginActivity opens instead.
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
import android.widget.LinearLayout;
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
import com.torverex.amihui.activity.NewsDetailActivity;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.NewsEntity;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ShowShare;
import com.torverex.amihui.utils.ToastMgr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ShouYeNewsItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<NewsEntity> list;
    private final static String TAG= "ShouYeFeedItemAdapter";
    private DisplayImageOptions option0, option1;
    /**
     * Fixed for the adapter's lifetime; each row's comment and detail actions use this same value.
     */
    private String category;
    // ids of the news liked here, whose like buttons stay disabled
    private Set<String> liked = new HashSet<String>();
    /**
     * The list is kept by reference, so like counts written here change the caller's NewsEntity
     * objects.
     */
    public ShouYeNewsItemAdapter(Context c, List<NewsEntity> list,String category) {
        this.context = c;
        this.list = list;
        this.category = category;
        inflater = LayoutInflater.from(c);
        option0 = ImageOptionsUtil.getOption(0);
        // option0 is built but not used in this adapter; option1 styles the content picture.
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
        // The position serves as the id, so an item that moves gets a different id.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        Holder holder;
        // A row is reused only if it carries a Holder; otherwise item_news is inflated, not
        // attached to the parent, and its views are cached in the tag.
        if(v!=null && v.getTag()!=null){
            holder = (Holder) v.getTag();
        }else{
            holder = new Holder();
            v = inflater.inflate(R.layout.item_news, viewGroup, false);
            findView(holder,v);
            v.setTag(holder);
        }
        final NewsEntity item = list.get(i);
        final String news_id = item.getId();
        // The like button is re-enabled on every bind, because a recycled row may have been
        // disabled after liking a different news item; news liked here stays disabled.
        holder.rl_zan.setEnabled(!liked.contains(news_id));
        // Title and digest are set on every bind with no emptiness check, so an empty value shows
        // as blank text.
        holder.tv_title.setText(item.getTitle());
        holder.txt_content.setText(item.getDigest());
        // Counts are shown as received with the suffix, e.g. "12" shows as "12 次".
        holder.tv_zan_num.setText(item.getLike_count() + " 次");
        holder.tv_pinglun_num.setText(item.getComment_count()+" 次");
        // Visibility is set in both branches because rows are recycled; otherwise a row once
        // hidden would stay hidden for a later item that has a picture.
        if(TextUtils.isEmpty(item.getPicture_url()))
        {
            holder.img_content.setVisibility(View.GONE);
        }else {
            holder.img_content.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getPicture_url(), holder.img_content, option1);
        }
        // All four listeners are replaced on every bind so a recycled row acts on its current
        // item.
        holder.rl_zan.setOnClickListener(toZan(holder,news_id,item.getLike_count(),item));
        holder.rl_pl.setOnClickListener(toPinglun(news_id));
        holder.rl_share.setOnClickListener(toShare(item));
        // A tap on li_pos opens the article's detail page.
        holder.li_pos.setOnClickListener(goDetailIntent(item,category));
        return v;
    }

    /**
     * Each child is looked up once per inflated row; an id missing from item_news leaves a null
     * field that throws on first use.
     */
    private void findView(Holder holder,View v) {
        holder.img_content = (ImageView)v.findViewById(R.id.img_content);
        holder.tv_title = (TextView)v.findViewById(R.id.txt_title);
        holder.tv_zan_num = (TextView)v.findViewById(R.id.txt_zan_num);
        holder.txt_content = (TextView)v.findViewById(R.id.txt_content);
        holder.tv_pinglun_num = (TextView)v.findViewById(R.id.txt_pinglun_num);
        holder.rl_zan = (RelativeLayout)v.findViewById(R.id.rl_zan);
        holder.rl_pl = (RelativeLayout)v.findViewById(R.id.rl_pl);
        holder.rl_share = (RelativeLayout)v.findViewById(R.id.rl_share);
        holder.li_pos = (LinearLayout)v.findViewById(R.id.li_pos);
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    class Holder{
        LinearLayout li_pos;
        ImageView img_content;    //图片内容
        TextView tv_title;      //文字内容
        TextView tv_zan_num;    //赞次数
        TextView tv_pinglun_num;    //评论次数

        TextView txt_content;

        RelativeLayout rl_zan;
        RelativeLayout rl_pl;
        RelativeLayout rl_share;
    }

    /**
     * Builds the handler that likes one news item, using the holder, id, count string and item
     * fixed at bind time.
     */
    private View.OnClickListener toZan(final Holder holder, final String id,final String likeCount,final NewsEntity item){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"uid "+ MyApplication.appConfig.getUserId());
                Log.i(TAG,"nickname "+ MyApplication.appConfig.getUserName());
                // Without a login no request is sent and LoginActivity opens.
                if(MyApplication.isLogin()) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", MyApplication.appConfig.getUserId());
                    params.put("token", MyApplication._instance.getToken());
                    // News sends like_type "0", while the feed adapter sends "2" to the same
                    // address. The category is not used here.
                    params.put("like_type", "0");
                    params.put("like_object_id", id);
                    //请求地址
                    String url = "https://api.sports-club.example/like/create";


                    MyPostRequestWithString request = new MyPostRequestWithString(url,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The response may arrive after the holder has been rebound to
                                    // another item. The rows are then bound again from the news,
                                    // which keeps the new count and the like.
                                    try {                   //解析   如果上面自定义方法的类型是 JSONObject 这个地方就可以用JSONObject
                                        Log.i(TAG, "赞新闻 " + response.toString());
                                        StateResponse resp = JSON.parseObject(response.toString(), StateResponse.class);
                                        // State "0" means success, "2" hands off to GetToken.go,
                                        // and any other state shows a toast.
                                        if (resp.getState().equals("0")) {
                                            // The bind-time count is incremented, e.g. "12"
                                            // becomes 13 and the row shows "13 次".
                                            int count = Integer.valueOf(likeCount)+1;
                                            holder.tv_zan_num.setText(count+" 次");
                                            // The count is stored on the item and the id recorded
                                            // before the rebind, so getView shows 13 and keeps the
                                            // button disabled.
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
                                        // Parse or handling failures, such as a non-numeric count
                                        // or a null state, are printed and dropped with no change
                                        // to the row.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error shows a toast and logs the message. The button stays
                            // enabled, so the user can try again.
                            try {
                                ToastMgr.showShort(context, "网络异常");
                                Log.d(TAG, "网络异常" + volleyError.getMessage());
                            } catch (Exception e) {
                            }
                        }
                    }, params);

                    // Runs asynchronously; the listeners are called later with the result.
                    MyApplication._instance.addToRequestQueue(request);
                }else{
                    goLoginIntent();
                }
            }
        };
    }

    private View.OnClickListener toShare(final NewsEntity item){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share uses the digest as its text and the title as its title. No login is
                // needed.
                ShowShare showShare = new ShowShare(context,item.getPicture_url(),item.getDigest(),item.getTitle(),item.getShare_url());
                showShare.show();
            }
        };
    }

    private View.OnClickListener toPinglun(final String id){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApplication.isLogin()) {
                    Intent commentIntent = new Intent(context, CommentListActivity.class);
                    Bundle bundle = new Bundle();
                    // The adapter's category, not a fixed type, becomes comment_type, together
                    // with the news id under the bundle key "comment".
                    bundle.putString("comment_type", category);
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
     * Starts LoginActivity from the adapter's context; used by liking and commenting without a
     * login.
     */
    private void goLoginIntent(){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the whole NewsEntity as a Serializable, along with the category, in a bundle under
     * "newsEntity". No login is needed to open the detail page.
     */
    private View.OnClickListener goDetailIntent(final NewsEntity item,final String categoryType){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires NewsEntity to be Serializable; the category goes in the
                // same bundle.
                bundle.putSerializable("newsEntity", item);
                bundle.putString("category",categoryType);
                intent.putExtra("newsEntity", bundle);
                context.startActivity(intent);
            }
        };

    }
}
