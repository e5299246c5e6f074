package com.torverex.amihui.model;

import java.util.List;

/** Reply carrying one page of club members. */
public class MembersListResponse extends StateResponse {
	/**
	 * Null if the reply omits the list.
	 */
	private List<UserEntity> member_list;

	public List<UserEntity> getMember_list() {
		return member_list;
	}

	public void setMember_list(List<UserEntity> member_list) {
		this.member_list = member_list;
	}
}
