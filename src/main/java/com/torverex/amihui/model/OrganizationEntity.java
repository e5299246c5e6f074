/*
 * Holds one club as String fields plus a list of members. It is Serializable, and serializing it
 * whole works only because UserEntity is Serializable too and the list object set here is itself
 * serializable, as ArrayList is.
 */
package com.torverex.amihui.model;

import java.io.Serializable;
import java.util.List;

/** A fan club: its name, logo, city, counters, creator, the user's join status and some members. */
public class OrganizationEntity implements Serializable {
	/**
	 * Fixed at 1 for the same compatibility reason as the other Serializable entities.
	 */
	private static final long serialVersionUID = 1L;

	private String organization_id;
	private String name;
	private String logo;
	private String city;
	/**
	 * The totals are text, and total_member_num is not derived from member_list, so it can differ
	 * from member_list.size().
	 */
	private String total_member_num;
	private String total_content_num;
	private String creater_name;
	private String creater_avatar;
	/**
	 * A String whose values this class does not define.
	 */
	private String join_status;
	/**
	 * Null until set; if it is handed to MoreMembersAdapter, its getCount treats null as an empty
	 * list.
	 */
	private List<UserEntity> member_list;

	public String getOrganization_id() {
		return organization_id;
	}

	public void setOrganization_id(String organization_id) {
		this.organization_id = organization_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTotal_member_num() {
		return total_member_num;
	}

	public void setTotal_member_num(String total_member_num) {
		this.total_member_num = total_member_num;
	}

	public String getTotal_content_num() {
		return total_content_num;
	}

	public void setTotal_content_num(String total_content_num) {
		this.total_content_num = total_content_num;
	}

	public String getCreater_name() {
		return creater_name;
	}

	public void setCreater_name(String creater_name) {
		this.creater_name = creater_name;
	}

	public String getCreater_avatar() {
		return creater_avatar;
	}

	public void setCreater_avatar(String creater_avatar) {
		this.creater_avatar = creater_avatar;
	}

	public String getJoin_status() {
		return join_status;
	}

	public void setJoin_status(String join_status) {
		this.join_status = join_status;
	}

	public List<UserEntity> getMember_list() {
		return member_list;
	}

	public void setMember_list(List<UserEntity> member_list) {
		this.member_list = member_list;
	}
}
