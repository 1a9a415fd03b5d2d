// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (no served jar; the real one
// synthesises in iFlytek's cloud). It only keeps the parameters that SpeechUtils sets.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer
{
    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechSynthesizer()
    {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener)
    {
        return new SpeechSynthesizer();
    }

    /** Key "params" with a null value clears every parameter, as in the SDK. */
    public boolean setParameter(String key, String value)
    {
        if ("params".equals(key) && value == null)
        {
            params.clear();
        }
        else
        {
            params.put(key, value);
        }
        return true;
    }
}
