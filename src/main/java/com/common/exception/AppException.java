/*
 * Checked application exception with an optional message; callers must catch or declare it.
 */
package com.common.exception;

public class AppException extends Exception {

	private static final long serialVersionUID = 8381669544579295490L;

	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}
}
