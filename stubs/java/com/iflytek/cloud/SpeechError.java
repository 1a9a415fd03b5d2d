// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechError (no served jar): an error code with its text.
package com.iflytek.cloud;

public class SpeechError extends Exception
{
    private final int errorCode;

    public SpeechError(int errorCode, String description)
    {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
