/*
 * Base checked exception that carries an integer Status code; the no-argument constructor leaves
 * the code at -1.
 */
package com.android.common.exception;

public abstract class AbstractException extends Exception {

	private static final long serialVersionUID = 1L;
	private int status = -1;

	public AbstractException() {
		super();
	}

	public AbstractException(String detailMessage, int status) {
		super(detailMessage);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

}
