/*
 * Checked exception for failures while building a request, carrying a Status code.
 */
package com.android.common.exception;

public class HttpException extends AbstractException {

	private static final long serialVersionUID = 1L;

	public HttpException() {
		super();
	}

	public HttpException(String detailMessage, int status) {
		super(detailMessage, status);
	}

}
