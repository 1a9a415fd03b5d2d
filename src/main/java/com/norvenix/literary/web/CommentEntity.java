package com.norvenix.literary.web;

/**
 * One comment of an article (item of CommentData.cmts): the article title, the comment text, its
 * time, and the author's name and face image URL.
 */
public class CommentEntity {

	/**
	 * Each field stays null until its setter is called; no value is checked.
	 */
	private String title;
	private String content;
	private String time;
	private String username;
	private String face;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}
}
