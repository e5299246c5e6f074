package com.torverex.amihui.model;

import java.util.List;

/** Reply of the user-info call: the user, the club they belong to and its members. */
public class UserInfoResponse extends StateResponse {
	/**
	 * Each part is null if the reply omits it.
	 */
	private UserEntity user;
	private OrganizationEntity my_org;
	/**
	 * This member list is separate from my_org's own member_list.
	 */
	private List<UserEntity> member_list;

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public OrganizationEntity getMy_org() {
		return my_org;
	}

	public void setMy_org(OrganizationEntity my_org) {
		this.my_org = my_org;
	}

	public List<UserEntity> getMember_list() {
		return member_list;
	}

	public void setMember_list(List<UserEntity> member_list) {
		this.member_list = member_list;
	}
}
