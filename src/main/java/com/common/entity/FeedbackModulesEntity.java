package com.common.entity;

/**
 * A module feedback can be about (list key "modules").
 */
public class FeedbackModulesEntity extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * id is text, so compare it with equals.
	 */
	public String id;

	public String getId() {
		return id;
	}
}
