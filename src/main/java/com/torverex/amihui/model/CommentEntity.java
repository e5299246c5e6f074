/*
 * Holds one comment as String fields, each null until set. Unlike ActivityEntity it is not
 * Serializable, so Java serialization cannot write it out.
 */
package com.torverex.amihui.model;

/** A comment: its id, text, time, like count and the commenter's name and avatar. */
public class CommentEntity {
	private String comment_id;
	private String comment_content;
	/**
	 * The time is text in whatever format it was given; nothing here parses it.
	 */
	private String comment_time;
	/**
	 * The like count is a string, so a local increment means parsing it first and handling null or
	 * non-numeric text.
	 */
	private String comment_like_count;
	private String comment_subject_name;
	private String comment_subject_avatar;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getComment_like_count() {
		return comment_like_count;
	}

	public void setComment_like_count(String comment_like_count) {
		this.comment_like_count = comment_like_count;
	}

	public String getComment_subject_name() {
		return comment_subject_name;
	}

	public void setComment_subject_name(String comment_subject_name) {
		this.comment_subject_name = comment_subject_name;
	}

	public String getComment_subject_avatar() {
		return comment_subject_avatar;
	}

	public void setComment_subject_avatar(String comment_subject_avatar) {
		this.comment_subject_avatar = comment_subject_avatar;
	}
}
