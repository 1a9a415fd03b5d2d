/*
 * Checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.android.base.exception;

public class AppException extends Exception {

    private static final long serialVersionUID = 8381669544579295490L;

    public AppException()
    {
    }

    public AppException(String message)
    {
        super(message);
    }

}
