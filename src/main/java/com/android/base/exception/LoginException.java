/*
 * Checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.android.base.exception;

public class LoginException extends Exception
{

    private static final long serialVersionUID = 1L;

    public LoginException()
    {
    }

    public LoginException(String detailMessage)
    {
        super(detailMessage);
    }
}
