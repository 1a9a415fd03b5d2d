// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (no served jar; the real one
// synthesises in iFlytek's cloud). It takes the parameters that SpeechUtils sets and does nothing with them.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer
{
    private SpeechSynthesizer()
    {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener)
    {
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value)
    {
        // Always true and keeps nothing; the SDK stores the parameter.
        return true;
    }
}
