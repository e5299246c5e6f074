package com.torverex.amihui.model;

import java.util.List;

/** Reply carrying one page of news items. */
public class NewsListResponse extends StateResponse {
	/**
	 * This field is just "list", unlike the named lists in the other replies.
	 */
	private List<NewsEntity> list;

	public List<NewsEntity> getList() {
		return list;
	}

	public void setList(List<NewsEntity> list) {
		this.list = list;
	}
}
