/*
 * Adds activity_list to the state field inherited from StateResponse; the list is null until
 * setActivity_list runs.
 */
package com.torverex.amihui.model;

import java.util.List;

/** Reply carrying one page of activities. */
public class ActivityListResponse extends StateResponse {
	private List<ActivityEntity> activity_list;

	public List<ActivityEntity> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<ActivityEntity> activity_list) {
		this.activity_list = activity_list;
	}
}
