/*
 * Holds one activity as plain String fields, each null until its setter runs; the class does no
 * parsing or checking.
 */
package com.torverex.amihui.model;

import java.io.Serializable;

/** A fan-club activity: where and when it is, its cost, counters, sign-up status and share link. */
public class ActivityEntity implements Serializable {
	/**
	 * Fixed at 1, so Java serialization can still read instances written before compatible changes
	 * to the class; changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String activity_id;
	private String name;
	private String city;
	private String image;
	/**
	 * Times are kept as text and no format is enforced here, so any comparison or display must
	 * parse them.
	 */
	private String start_time;
	private String end_time;
	private String place;
	/**
	 * Both charge values are strings, so an amount must be parsed before any arithmetic, and the
	 * caller must handle null or non-numeric text.
	 */
	private String charge_type;
	private String charge_amount;
	/**
	 * Like and comment counts are text too; changing them locally means parsing a count, updating
	 * it and writing a string back.
	 */
	private String like_count;
	private String comment_count;
	/**
	 * A String rather than a boolean; this class does not define which values it may hold.
	 */
	private String is_signed_up;
	private String description;
	private String share_url;
	private String organiser_name;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getCharge_type() {
		return charge_type;
	}

	public void setCharge_type(String charge_type) {
		this.charge_type = charge_type;
	}

	public String getCharge_amount() {
		return charge_amount;
	}

	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getIs_signed_up() {
		return is_signed_up;
	}

	public void setIs_signed_up(String is_signed_up) {
		this.is_signed_up = is_signed_up;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getOrganiser_name() {
		return organiser_name;
	}

	public void setOrganiser_name(String organiser_name) {
		this.organiser_name = organiser_name;
	}
}
