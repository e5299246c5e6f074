/*
 * Holds one feed post as String fields, each null until set. The author is kept inline as
 * nick_name and avatar rather than as a UserEntity, and the class is not Serializable.
 */
package com.torverex.amihui.model;

/** A feed post: author, time, counters, picture, text and share link. */
public class FeedEntity {
	private String feed_id;
	private String nick_name;
	private String avatar;
	/**
	 * Creation time is text, and this class enforces no format on it.
	 */
	private String create_time;
	/**
	 * Both counters are text; code that changes them locally must parse them and write a string
	 * back.
	 */
	private String feed_like_count;
	private String feed_comment_count;
	/**
	 * Only one picture URL fits here.
	 */
	private String pic_url;
	private String txt_content;
	/**
	 * The share link is a separate string from pic_url, and each is set and read on its own.
	 */
	private String share_url;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getFeed_like_count() {
		return feed_like_count;
	}

	public void setFeed_like_count(String feed_like_count) {
		this.feed_like_count = feed_like_count;
	}

	public String getFeed_comment_count() {
		return feed_comment_count;
	}

	public void setFeed_comment_count(String feed_comment_count) {
		this.feed_comment_count = feed_comment_count;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getTxt_content() {
		return txt_content;
	}

	public void setTxt_content(String txt_content) {
		this.txt_content = txt_content;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
