/*
 * Binds a list of UserEntity to rows showing avatar and nick name, reusing row views through a
 * Holder stored as each view's tag. Avatars are loaded by URL through the ImageLoader singleton
 * that MyApplication.onCreate initialises.
 */
package com.torverex.amihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.model.UserEntity;
import com.torverex.amihui.utils.ImageOptionsUtil;
import com.torverex.amihui.widget.RoundPhoto;

import java.util.List;

/**
 * Member rows of a club: avatar and nick name.
 */
public class MoreMembersAdapter extends BaseAdapter {
	private List<UserEntity> list;
	private LayoutInflater inflater;
	/**
	 * Built once per adapter and shared by every row.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);

	public MoreMembersAdapter(Context context, List<UserEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as no rows rather than failing here.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its two child views are looked up once and kept in the Holder;
		// a recycled row reads them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_more_members, parent, false);
			holder = new Holder();
			holder.img_head = (RoundPhoto) convertView.findViewById(R.id.img_head);
			holder.txt_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserEntity user = list.get(position);
		holder.txt_nickname.setText(user.getNick_name());
		ImageLoader.getInstance().displayImage(user.getAvatar(), holder.img_head, option);
		return convertView;
	}

	class Holder {
		RoundPhoto img_head;
		TextView txt_nickname;
	}
}
