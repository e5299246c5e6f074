/*
 * Adds comment_list to the state field inherited from StateResponse; the list is null until
 * setComment_list runs.
 */
package com.torverex.amihui.model;

import java.util.List;

/** Reply carrying one page of comments. */
public class CommentListResponse extends StateResponse {
	private List<CommentEntity> comment_list;

	public List<CommentEntity> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentEntity> comment_list) {
		this.comment_list = comment_list;
	}
}
