package com.torverex.amihui.model;

/** Base of every server reply: the state code, where "0" means success. */
public class StateResponse {
	/**
	 * Public as well as behind the getter. "0" means success; compare it as text, not as a number.
	 */
	public String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
