/*
 * Binds comments into list rows showing the commenter's avatar, name, time, text and like count,
 * and makes the like count itself clickable. A tap reads the count currently shown and posts a
 * like_type 3 like for the comment id. On success it writes the raised count into both the
 * TextView and the CommentEntity, disables the view, records the id in liked and calls
 * notifyDataSetChanged. Because getView consults liked on every bind, the disabled state follows
 * the comment, not the recycled row.
 */
package com.torverex.amihui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.CommentEntity;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.RoundPhoto;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = "CommentAdapter";

    private Context context;
    private List<CommentEntity> list;
    private LayoutInflater inflater;
    /**
     * Display options for the commenter's avatar, fetched once from ImageOptionsUtil.
     */
    private DisplayImageOptions option;
    // ids of the comments liked here, whose like counts stay disabled
    private Set<String> liked = new HashSet<String>();

    public CommentAdapter(Context context, List<CommentEntity> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.option = ImageOptionsUtil.getOption(0);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * comment_time holds seconds and is multiplied by 1000, so 1600000000 becomes 1600000000000
     * ms; non-numeric text throws during the bind. comment_like_count is shown as is and must be a
     * decimal integer, because the click handler parses it back.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null || convertView.getTag() == null) {
            // Inflating with a null root drops the item layout's root layout params. A view
            // without a Holder tag is inflated afresh as well.
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new Holder();
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CommentEntity commentEntity = list.get(position);
        // Re-enables the like count that a previous like on this recycled row may have disabled,
        // unless this comment was liked here.
        holder.txt_good_num.setEnabled(!liked.contains(commentEntity.getComment_id()));

        holder.txt_content.setText(commentEntity.getComment_content());
        // 评论时间
        holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(commentEntity.getComment_time()) * 1000));
        // 赞数量
        holder.txt_good_num.setText(commentEntity.getComment_like_count());
        // The listener is rebuilt on each bind so it targets the current comment; the captured
        // TextView belongs to the row, not the comment.
        holder.txt_good_num.setOnClickListener(toZan(holder.txt_good_num, commentEntity.getComment_id(), commentEntity));
        // 评论人昵称
        holder.txt_name.setText(commentEntity.getComment_subject_name());
        // 评论人头像
        ImageLoader.getInstance().displayImage(commentEntity.getComment_subject_avatar(), holder.img_head, option);

        return convertView;
    }

    private void findView(Holder holder, View v) {
        holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head);

        holder.txt_name = (TextView) v.findViewById(R.id.txt_name);
        holder.txt_time = (TextView) v.findViewById(R.id.txt_time);
        holder.txt_content = (TextView) v.findViewById(R.id.txt_content);
        holder.txt_good_num = (TextView) v.findViewById(R.id.txt_good_num);
    }

    /**
     * Sends the like without checking login. uid and token are read from MyApplication when the
     * user taps.
     */
    private View.OnClickListener toZan(final TextView tv, final String id, final CommentEntity commentEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base count comes from the TextView at tap time; non-numeric text throws
                // NumberFormatException here, before any request is built.
                int current = Integer.valueOf(tv.getText().toString());

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", MyApplication.appConfig.getUserId());
                map.put("token", MyApplication._instance.getToken());
                map.put("like_type", "3");//点赞类型 2、活动点赞 3、评论赞
                map.put("like_object_id", id);//点赞对象ID

                MyPostRequestWithString request = new MyPostRequestWithString("https://api.fanclub.example/like/create", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "赞评论响应 " + response.toString());

                            StateResponse objResp = JSON.parseObject(response.toString(), StateResponse.class);
                            // On state "0" the shown count goes up by one, e.g. 12 to 13, and the
                            // view is disabled against repeat likes; the comment keeps both, and
                            // a row recycled for another comment meanwhile is bound again.
                            if (objResp.getState().equals("0")) {
                                int num = current + 1;
                                tv.setText(num + "");
                                tv.setEnabled(false);
                                commentEntity.setComment_like_count(num + "");
                                liked.add(id);
                                notifyDataSetChanged();
                            } else if (objResp.getState().equals("2")) {
                                GetToken.go(context);
                            } else {
                                ToastMgr.showShort(context, "数据异常");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors leave the count and the enabled state unchanged, so
                        // another tap retries.
                        try {
                            ToastMgr.showShort(context, "网络异常");
                            Log.d(TAG, "网络异常" + error.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                }, map);
                // The request runs only once queued, and its listeners fire after onClick has
                // returned.
                MyApplication._instance.addToRequestQueue(request);

            }
        };
    }

    /**
     * Each inflated row keeps one Holder in its tag, so findViewById runs only at inflation.
     */
    class Holder {
        RoundPhoto img_head;
        TextView txt_name, txt_time, txt_content, txt_good_num;
    }
}
