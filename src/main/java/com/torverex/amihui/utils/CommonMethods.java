package com.torverex.amihui.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Window helpers.
 */
public class CommonMethods {

	/**
	 * Lays the view over the whole content of the activity's window.
	 */
	public static void addViewInWindowTop(Activity activity, View view) {
		// The view is added last, so it is drawn above the existing content.
		ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		// The view must not have a parent yet; addView throws otherwise.
		content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
