/*
 * Shows msg as a short toast; the calling thread needs a Looper.
 */
package com.torverex.amihui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastMgr {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
