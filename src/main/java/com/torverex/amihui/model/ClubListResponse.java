/*
 * Adds club_list to the state field inherited from StateResponse; the list is null until
 * setClub_list runs.
 */
package com.torverex.amihui.model;

import java.util.List;

/** Reply carrying one page of clubs. */
public class ClubListResponse extends StateResponse {
	private List<OrganizationEntity> club_list;

	public List<OrganizationEntity> getClub_list() {
		return club_list;
	}

	public void setClub_list(List<OrganizationEntity> club_list) {
		this.club_list = club_list;
	}
}
