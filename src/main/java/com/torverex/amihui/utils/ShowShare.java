package com.torverex.amihui.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a title, a text and a link through the system share sheet (the share SDK's servers can't
 * be had). The image URL is not sent: the sheet shares text.
 */
public class ShowShare {
	private Context context;
	private String text;
	private String title;
	private String url;

	/**
	 * imageUrl is taken but neither kept nor sent.
	 */
	public ShowShare(Context context, String imageUrl, String text, String title, String url) {
		this.context = context;
		this.text = text;
		this.title = title;
		this.url = url;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Without text, only the url is sent. Text "Hi" with url "u" gives "Hi u".
		intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + " ") + url);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
