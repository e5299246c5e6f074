/*
 * Holds one user as String fields, each null until set. It is Serializable, which
 * OrganizationEntity needs when it is serialized, since it keeps a list of users.
 */
package com.torverex.amihui.model;

import java.io.Serializable;

/** A user as returned by the server: id, nickname, avatar URL, phone and city. */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String user_id;
	private String nick_name;
	/**
	 * MoreMembersAdapter passes this value to ImageLoader as the image URI and shows nick_name
	 * beside it.
	 */
	private String avatar;
	private String phone;
	private String city;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
