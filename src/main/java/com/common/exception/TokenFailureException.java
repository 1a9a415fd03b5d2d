/*
 * Checked exception with an optional message; it is not an AppException, so it must be caught
 * separately.
 */
package com.common.exception;

public class TokenFailureException extends Exception {

	private static final long serialVersionUID = 8381669544579295490L;

	public TokenFailureException() {
		super();
	}

	public TokenFailureException(String message) {
		super(message);
	}
}
