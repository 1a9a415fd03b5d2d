/*
 * Checked exception for server replies that fail parsing, tagged with a Status code.
 */
package com.android.common.exception;

public class DataParseException extends AbstractException{

	private static final long serialVersionUID = 1L;

	public DataParseException() {
		super();
	}

	public DataParseException(String detailMessage, int status) {
		super(detailMessage, status);
	}

}
