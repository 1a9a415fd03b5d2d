// A stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (no served jar; the real one
// synthesises in iFlytek's cloud). It keeps the parameters and "speaks" silently: on the main thread it reports
// the whole text buffered, then the speaking progress at the pace of the "speed" parameter (5 characters a
// second at 50), then completion. Pause, resume and stop act on that clock.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer
{
    private static final long TICK_MS = 100;

    private final Map<String, String> params = new HashMap<String, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SynthesizerListener listener;

    private int textLength;

    private long totalMs, spokenMs, resumedAt;

    private boolean speaking, paused;

    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            long done = spokenMs + SystemClock.uptimeMillis() - resumedAt;
            if (done >= totalMs)
            {
                speaking = false;
                listener.onSpeakProgress(100, 0, textLength);
                listener.onCompleted(null);
                return;
            }
            int end = (int) (textLength * done / totalMs);
            listener.onSpeakProgress((int) (100 * done / totalMs), 0, end);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private SpeechSynthesizer()
    {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener)
    {
        SpeechSynthesizer tts = new SpeechSynthesizer();
        if (listener != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onInit(0);
                }
            });
        }
        return tts;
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

    public String getParameter(String key)
    {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener l)
    {
        stopSpeaking();
        listener = l;
        textLength = text.length();
        int speed = 50;
        try
        {
            speed = Math.max(1, Integer.parseInt(params.get("speed")));
        }
        catch (NumberFormatException e)
        {
            // no or bad speed: the SDK's default
        }
        totalMs = Math.max(1, textLength * 200L * 50 / speed);
        spokenMs = 0;
        speaking = true;
        paused = false;
        resumedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, textLength, null);
            }
        });
        handler.postDelayed(tick, TICK_MS);
        return 0;
    }

    public void pauseSpeaking()
    {
        if (speaking && !paused)
        {
            paused = true;
            handler.removeCallbacks(tick);
            spokenMs += SystemClock.uptimeMillis() - resumedAt;
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking()
    {
        if (speaking && paused)
        {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            listener.onSpeakResumed();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void stopSpeaking()
    {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
    }

    public boolean isSpeaking()
    {
        return speaking && !paused;
    }
}
