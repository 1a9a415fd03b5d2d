/*
 * Checked exception with an optional message; its serialVersionUID is the same value AppException
 * declares.
 */
package com.android.base.exception;

public class TokenFailureException extends Exception {

    private static final long serialVersionUID = 8381669544579295490L;

    public TokenFailureException()
    {
    }

    public TokenFailureException(String message)
    {
        super(message);
    }

}
