/*
 * Binds a user's feed entries into display-only rows: avatar, optional picture, optional text,
 * nickname and formatted time, with no listeners or network calls. A Holder kept in each inflated
 * row's tag caches the child views so recycled rows skip findViewById.
 */
package com.torverex.amihui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.model.FeedEntity;
import com.torverex.amihui.utils.TimeUtil;
import com.torverex.amihui.widget.RoundPhoto;

import java.util.List;

public class MeDynamicAdapter extends BaseAdapter {

    private Context context;
    private List<FeedEntity> list;
    private LayoutInflater inflater;

    public MeDynamicAdapter(Context context, List<FeedEntity> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Images load with ImageLoader's default options because none are passed. create_time is read
     * as seconds and multiplied by 1000, so 1500000000 becomes 1500000000000 ms; a non-numeric
     * value throws NumberFormatException.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A recycled view with no Holder tag is inflated again. The null root means the item
        // layout's root layout params are not applied.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_adapter_me, null);
            holder.img_head = (RoundPhoto) convertView
                    .findViewById(R.id.img_head);
            holder.img_item_logo = (ImageView) convertView
                    .findViewById(R.id.img_item_logo);
            holder.txt_item_des = (TextView) convertView
                    .findViewById(R.id.txt_item_des);
            holder.txt_nickname = (TextView) convertView
                    .findViewById(R.id.txt_nickname);
            holder.txt_time = (TextView) convertView
                    .findViewById(R.id.txt_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FeedEntity entity = list.get(position);
        // 头像
        ImageLoader.getInstance().displayImage(entity.getAvatar(), holder.img_head);
        //  图片
        if (TextUtils.isEmpty(entity.getPic_url())) {
            // Visibility is set in both branches because a recycled row keeps the previous entry's
            // state; GONE also removes the picture's space.
            holder.img_item_logo.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(entity.getPic_url(), holder.img_item_logo);
            holder.img_item_logo.setVisibility(View.VISIBLE);
        }

        //  文本内容
        String txtContent = entity.getTxt_content();
        // Empty or null text hides the description, so no blank gap appears.
        if (TextUtils.isEmpty(txtContent)) {
            holder.txt_item_des.setVisibility(View.GONE);
        } else {
            holder.txt_item_des.setVisibility(View.VISIBLE);
            holder.txt_item_des.setText(entity.getTxt_content());
        }
        //  昵称
        holder.txt_nickname.setText(entity.getNick_name());

        //  时间
        holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(entity.getCreate_time()) * 1000));
        return convertView;
    }

    /**
     * Caches the row's child views, one instance per inflated row.
     */
    class Holder {
        RoundPhoto img_head;
        ImageView img_item_logo;
        TextView txt_item_des;
        TextView txt_nickname;
        TextView txt_time;
    }

}
