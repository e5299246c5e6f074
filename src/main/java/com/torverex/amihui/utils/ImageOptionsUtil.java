package com.torverex.amihui.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torverex.amihui.R;

/**
 * Display options for Universal Image Loader: 0 a person's avatar, 1 a club logo, any other value a
 * content picture; each with its placeholder.
 */
public class ImageOptionsUtil {

	public static DisplayImageOptions getOption(int type) {
		int placeholder;
		switch (type) {
		case 0:
			placeholder = R.drawable.default_user;
			break;
		case 1:
			placeholder = R.drawable.default_club;
			break;
		default:
			placeholder = R.drawable.default_pic;
			break;
		}
		// One placeholder stands for loading, an empty uri and a failed load. Results are cached
		// in memory and on disk.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
