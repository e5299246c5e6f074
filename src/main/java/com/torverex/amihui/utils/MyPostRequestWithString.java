/*
 * Volley calls getParams to build the body, parseNetworkResponse on a worker thread, and
 * deliverResponse with the result on the main thread; caching is turned off for every instance.
 */
package com.torverex.amihui.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/**
 * A POST of the params as a form (null params: an empty body) whose reply body is parsed into a
 * JSONObject.
 */
public class MyPostRequestWithString extends Request<JSONObject> {
	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public MyPostRequestWithString(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and UTF-8 is used when the header
			// names none.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
