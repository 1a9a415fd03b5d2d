package com.norvenix.literary.web;

/**
 * The user's own comment data (JSON key "myCommentData"); the app reads none of its fields.
 */
public class CommentForMedata {

	/**
	 * No fields: an instance holds no data, whatever it was built from.
	 */
	public CommentForMedata() {
	}
}
