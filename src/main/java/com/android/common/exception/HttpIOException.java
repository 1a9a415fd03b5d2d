/*
 * Checked exception for network failures such as timeouts, refused connections and read or write
 * errors, with a Status code.
 */
package com.android.common.exception;

public class HttpIOException extends AbstractException {

    private static final long serialVersionUID = 1L;

    public HttpIOException() {
        super();
    }

    public HttpIOException(String detailMessage, int status) {
        super(detailMessage, status);
    }

}
