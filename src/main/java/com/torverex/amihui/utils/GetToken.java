package com.torverex.amihui.utils;

import android.content.Context;
import android.content.Intent;

import com.torverex.amihui.activity.LoginActivity;

/**
 * Called when the server answers state "2": the stored token is no longer valid, so the user logs in
 * again.
 */
public class GetToken {

	public static void go(Context context) {
		// This only starts LoginActivity on top; the calling screen stays in the back stack.
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
