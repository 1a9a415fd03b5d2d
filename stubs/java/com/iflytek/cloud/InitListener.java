// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener (no served jar): the type createSynthesizer takes.
package com.iflytek.cloud;

/**
 * Empty here; the SDK's interface declares onInit(int).
 */
public interface InitListener
{
}
