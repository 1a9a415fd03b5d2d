// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener (no served jar): told when the synthesizer is ready (0 = success).
package com.iflytek.cloud;

public interface InitListener
{
    void onInit(int code);
}
