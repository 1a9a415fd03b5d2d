// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechError (no served jar): an error of a synthesis.
package com.iflytek.cloud;

/**
 * Has no getErrorCode() here, unlike the SDK's class.
 */
public class SpeechError extends Exception
{
}
