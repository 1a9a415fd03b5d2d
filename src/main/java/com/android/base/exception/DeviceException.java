/*
 * Checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.android.base.exception;

public class DeviceException extends Exception
{

    private static final long serialVersionUID = 1L;

    public DeviceException()
    {
    }

    public DeviceException(String detailMessage)
    {
        super(detailMessage);
    }
}
