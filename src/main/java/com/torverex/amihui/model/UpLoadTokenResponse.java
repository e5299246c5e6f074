package com.torverex.amihui.model;

/** Reply carrying a Qiniu upload token. */
public class UpLoadTokenResponse extends StateResponse {
	/**
	 * MyApplication keeps this token in a static field, not in AppConfig, so it does not outlive
	 * the process.
	 */
	private String upload_token;

	public String getUpload_token() {
		return upload_token;
	}

	public void setUpload_token(String upload_token) {
		this.upload_token = upload_token;
	}
}
