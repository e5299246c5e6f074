/*
 * Collects a club application as String fields with plain getters and setters. No field is checked
 * or required here, so any value, including empty or null, is accepted.
 */
package com.torverex.amihui.model;

import java.io.Serializable;

/** Request body for applying to join a club, filled in by the three join steps. */
public class ApplyJoinClubRequest implements Serializable {
	/**
	 * Fixed at 1, so a serialized, partly filled request can still be read back after compatible
	 * class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String club_id;
	private String real_name;
	/**
	 * Dates and years such as birthday and fall_in_love_year are free text; any format rule must
	 * be kept by the code that fills them in.
	 */
	private String birthday;
	private String hometown;
	private String profession;
	private String company;
	private String graduated_school;
	private String school;
	/**
	 * Contact fields are optional as far as this class goes, and each stays null until its setter
	 * runs.
	 */
	private String mailbox;
	private String qq;
	private String weichat;
	private String position;
	private String fall_in_love_year;
	/**
	 * Long answers such as fans_story and advice have no length limit here.
	 */
	private String fans_story;
	/**
	 * A String, not a boolean; the values it may hold are not defined here.
	 */
	private String will_to_attend_activities;
	private String good_at;
	private String advice;
	/**
	 * uid and token travel in the same body as the answers, and this class does not fill them in
	 * itself.
	 */
	private String uid;
	private String token;

	public String getClub_id() {
		return club_id;
	}

	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getGraduated_school() {
		return graduated_school;
	}

	public void setGraduated_school(String graduated_school) {
		this.graduated_school = graduated_school;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeichat() {
		return weichat;
	}

	public void setWeichat(String weichat) {
		this.weichat = weichat;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFall_in_love_year() {
		return fall_in_love_year;
	}

	public void setFall_in_love_year(String fall_in_love_year) {
		this.fall_in_love_year = fall_in_love_year;
	}

	public String getFans_story() {
		return fans_story;
	}

	public void setFans_story(String fans_story) {
		this.fans_story = fans_story;
	}

	public String getWill_to_attend_activities() {
		return will_to_attend_activities;
	}

	public void setWill_to_attend_activities(String will_to_attend_activities) {
		this.will_to_attend_activities = will_to_attend_activities;
	}

	public String getGood_at() {
		return good_at;
	}

	public void setGood_at(String good_at) {
		this.good_at = good_at;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
