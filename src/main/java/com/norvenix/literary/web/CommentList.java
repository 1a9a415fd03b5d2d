package com.norvenix.literary.web;

/**
 * Item of CommentData.commentList (JSON key "commentList"); the app reads none of its fields.
 */
public class CommentList {

	/**
	 * No fields: an instance holds no data, whatever it was built from.
	 */
	public CommentList() {
	}
}
