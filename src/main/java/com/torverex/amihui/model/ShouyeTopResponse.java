package com.torverex.amihui.model;

import java.util.List;

/** Reply for the top of the home page: recommended activities, the next match and recommended news. */
public class ShouyeTopResponse extends StateResponse {
	/**
	 * Two lists and one single match; any of them is null if the reply omits it.
	 */
	private List<ActivityEntity> rec_activity;
	private MatchEntity recent_match;
	private List<NewsEntity> rec_new;

	public List<ActivityEntity> getRec_activity() {
		return rec_activity;
	}

	public void setRec_activity(List<ActivityEntity> rec_activity) {
		this.rec_activity = rec_activity;
	}

	public MatchEntity getRecent_match() {
		return recent_match;
	}

	public void setRecent_match(MatchEntity recent_match) {
		this.recent_match = recent_match;
	}

	public List<NewsEntity> getRec_new() {
		return rec_new;
	}

	public void setRec_new(List<NewsEntity> rec_new) {
		this.rec_new = rec_new;
	}
}
