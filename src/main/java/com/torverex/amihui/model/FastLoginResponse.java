package com.torverex.amihui.model;

/** Reply of the fast-login call: the session token and the logged-in user. */
public class FastLoginResponse extends StateResponse {
	/**
	 * isLogin only accepts a stored token that is neither empty nor "0".
	 */
	private String token;
	private UserEntity user;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}
}
