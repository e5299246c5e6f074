/*
 * Holds one news item as String fields, each null until set. Because it is Serializable, a whole
 * item can be written out and read back with Java serialization.
 */
package com.torverex.amihui.model;

import java.io.Serializable;

/** A news item: title, digest, picture, counters, content page URL, time and share link. */
public class NewsEntity implements Serializable {
	/**
	 * Fixed at 1, so previously serialized items can still be read after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Named plain id, unlike the prefixed ids of the other entities such as activity_id or
	 * feed_id.
	 */
	private String id;
	private String title;
	private String digest;
	private String picture_url;
	private String like_count;
	private String comment_count;
	/**
	 * Three URL strings are kept side by side (picture_url, content_url and share_url), and each
	 * is set and read independently.
	 */
	private String content_url;
	private String create_time;
	private String share_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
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

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
