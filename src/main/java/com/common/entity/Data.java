package com.common.entity;

import java.io.Serializable;

/**
 * Base of the server's answers: status "0" is success, "1" no permission (token), anything else a
 * server tip; message carries the server's text.
 */
public class Data implements Serializable {

	private static final long serialVersionUID = 1L;

	public String status;
	public String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
