package com.torverex.amihui.model;

/** Paged request body with the user id, token, page index p and page size c. */
public class CommonRequest {
	private String uid;
	private String token;
	/**
	 * The page index and size are strings, so numbers must be turned into text before they are
	 * set.
	 */
	private String p;
	private String c;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}
}
