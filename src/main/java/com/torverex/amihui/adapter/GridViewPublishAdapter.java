/*
 * Feeds a grid with the chosen bitmaps followed by one add cell. getCount is list.size() + 1, so 3
 * bitmaps give cells 0 to 2 with pictures and cell 3 as the add cell, and an empty list gives only
 * the add cell.
 */
package com.torverex.amihui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torverex.amihui.R;

import java.util.List;

/**
 * The pictures chosen for a post, one cell each, then one last "add" cell at position list.size().
 */
public class GridViewPublishAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Bitmap> list;

	public GridViewPublishAdapter(Context context, List<Bitmap> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no bitmap, so this returns null there.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell may have been either kind, so both branches below set the image and the
		// add label's visibility.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_publish_grid, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img_pic);
		View add = convertView.findViewById(R.id.txt_add);
		if (position < list.size()) {
			img.setImageBitmap(list.get(position));
			add.setVisibility(View.GONE);
		} else {
			img.setImageResource(R.drawable.add_pic);
			add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
