/*
 * Binds a list of OrganizationEntity items to rows of the item_org_tab layout, showing each one's
 * name, member and content totals, city and logo. getView reuses a row's Holder when the recycled
 * view carries one; otherwise it inflates the layout and has findView fill a new Holder. Logos
 * load asynchronously through the shared ImageLoader, using display options created once in the
 * constructor.
 */
package com.torverex.amihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.amihui.R;
import com.torverex.amihui.model.OrganizationEntity;
import com.torverex.amihui.utils.ImageOptionsUtil;

import java.util.List;

public class OrgAdapter extends BaseAdapter {
	private List<OrganizationEntity> list;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions option;

	public OrgAdapter(Context context, List<OrganizationEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The options are built once here and reused for every logo load in getView.
		option = ImageOptionsUtil.getOption(1);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the AdapterView never asks for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the organization.
		return position;
	}

	/**
	 * Typed twin of getItem: it returns the same element without the caller casting from Object.
	 */
	public OrganizationEntity getObject(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only views tagged with a Holder are reused; anything else is inflated fresh so the cast
		// cannot fail.
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			// Inflated with no parent, so the root layout params in the XML are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.item_org_tab, null);
			holder = new Holder();
			findView(holder, convertView);
			convertView.setTag(holder);
		}
		OrganizationEntity item = list.get(position);
		holder.txt_club_name.setText(item.getName());
		holder.txt_members.setText("成员  " + item.getTotal_member_num());
		holder.txt_content_num.setText("内容  " + item.getTotal_content_num());
		holder.org_place.setText(item.getCity());
		ImageLoader.getInstance().displayImage(item.getLogo(),
				holder.img_club_logo, option);
		return convertView;
	}

	private void findView(Holder holder, View v) {
		holder.img_club_logo = (ImageView) v.findViewById(R.id.img_club_logo);
		holder.txt_club_name = (TextView) v.findViewById(R.id.txt_club_name);
		holder.txt_members = (TextView) v.findViewById(R.id.txt_members);
		holder.txt_content_num = (TextView) v.findViewById(R.id.txt_content_num);
		// The city view is looked up by txt_city but stored in org_place.
		holder.org_place = (TextView) v.findViewById(R.id.txt_city);
	}

	/**
	 * Caches a row's child views so a reused row skips findViewById on every bind.
	 */
	class Holder {
		ImageView img_club_logo;
		TextView txt_club_name;
		TextView txt_members;
		TextView txt_content_num;
		TextView org_place;
	}
}
