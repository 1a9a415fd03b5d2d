package com.common.entity;

/**
 * A feedback the user sends: type 1/2, topic, content, contact and the module it is about.
 */
public class FeedbackEntity extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are text, type included: "1" or "2".
	 */
	public String type;
	public String topic;
	public String content;
	public String contact;
	public String functionId;

	public String getType() {
		return type;
	}

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	public String getContact() {
		return contact;
	}

	public String getFunctionId() {
		return functionId;
	}
}
