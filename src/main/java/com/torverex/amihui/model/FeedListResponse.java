package com.torverex.amihui.model;

import java.util.List;

/** Reply carrying one page of feed posts. */
public class FeedListResponse extends StateResponse {
	/**
	 * Null if the reply omits the list.
	 */
	private List<FeedEntity> feed_list;

	public List<FeedEntity> getFeed_list() {
		return feed_list;
	}

	public void setFeed_list(List<FeedEntity> feed_list) {
		this.feed_list = feed_list;
	}
}
