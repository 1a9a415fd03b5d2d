// A stand-in for the Baidu cyberplayer SDK's com.baidu.cyberplayer.core.BVideoView (no served jar; the real
// player decodes with native code). A SurfaceView that draws nothing but keeps the player's clock and states:
// start() prepares (the duration comes from android.media.MediaPlayer where it can tell it), then plays from the position given to seekTo before start; the position advances
// with SystemClock.uptimeMillis while playing, stops while paused, and playing to the end completes.
// Positions and durations are in SECONDS, as the SDK reports them. Every callback runs on the main thread.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.File;

public class BVideoView extends SurfaceView
{
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public static final int MEDIA_ERROR_IO = -1004;

    private enum State { IDLE, PREPARING, PLAYING, PAUSED, STOPPED, COMPLETED }

    private final Handler main = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPrepared;

    private OnCompletionListener onCompletion;

    private OnErrorListener onError;

    private State state = State.IDLE;

    private String path;

    /** -1 while the duration is not known. */
    private long durationMs = -1;

    /** Position at anchorTime; while playing the position is positionMs + (now - anchorTime). */
    private long positionMs, anchorTime;

    /** Counts start/stop/seek so that a callback posted for an older run does nothing. */
    private int generation;

    public BVideoView(Context context)
    {
        super(context);
    }

    public BVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** The SDK's licence keys; no licence service stands behind this stand-in, so nothing checks them. */
    public static void setAKSK(String accessKey, String secretKey)
    {
    }

    public void setOnPreparedListener(OnPreparedListener l)
    {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l)
    {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l)
    {
        onError = l;
    }

    /** The player reports no info events here. */
    public void setOnInfoListener(OnInfoListener l)
    {
    }

    /** 0 = hardware, 1 = software decoding; nothing is decoded here. */
    public void setDecodeMode(int mode)
    {
    }

    /** Nothing is buffered here, so there is no cache to report. */
    public void showCacheInfo(boolean show)
    {
    }

    /** A new source: whatever played stops, the player goes back to idle at position 0. */
    public synchronized void setVideoPath(String videoPath)
    {
        path = videoPath;
        state = State.IDLE;
        positionMs = 0;
        durationMs = -1;
        generation++;
        main.removeCallbacksAndMessages(null);
    }

    /**
     * Prepares the source and starts playing. The duration is looked up on the calling thread (the SDK is
     * called from a worker thread); onPrepared follows on the main thread, and the clock starts there.
     */
    public void start()
    {
        final String source;
        final int run;
        synchronized (this)
        {
            if (state == State.PLAYING || state == State.PREPARING)
            {
                return;
            }
            if (state != State.IDLE)
            {
                positionMs = 0;
            }
            state = State.PREPARING;
            source = path;
            run = ++generation;
        }
        final int error = checkSource(source);
        final long duration = error == 0 ? probeDurationMs(source) : -1;
        main.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (BVideoView.this)
                {
                    if (run != generation)
                    {
                        return;
                    }
                    if (error != 0)
                    {
                        state = State.IDLE;
                    }
                    else
                    {
                        durationMs = duration;
                        if (durationMs > 0 && positionMs > durationMs)
                        {
                            positionMs = durationMs;
                        }
                        state = State.PLAYING;
                        anchorTime = SystemClock.uptimeMillis();
                        scheduleCompletion();
                    }
                }
                if (error != 0)
                {
                    if (onError != null)
                    {
                        onError.onError(MEDIA_ERROR_UNKNOWN, error);
                    }
                    return;
                }
                if (onPrepared != null)
                {
                    onPrepared.onPrepared();
                }
            }
        });
    }

    public synchronized void pause()
    {
        if (state == State.PLAYING)
        {
            positionMs = currentMs();
            state = State.PAUSED;
            generation++;
            main.removeCallbacksAndMessages(null);
        }
    }

    /** Continues a paused player; in any other state it does nothing. */
    public synchronized void resume()
    {
        if (state == State.PAUSED)
        {
            state = State.PLAYING;
            anchorTime = SystemClock.uptimeMillis();
            generation++;
            scheduleCompletion();
        }
    }

    public synchronized void stopPlayback()
    {
        state = State.STOPPED;
        positionMs = 0;
        generation++;
        main.removeCallbacksAndMessages(null);
    }

    /** Seconds. Before start() it sets where playback will begin. */
    public synchronized void seekTo(int seconds)
    {
        long to = Math.max(0, seconds * 1000L);
        if (durationMs > 0)
        {
            to = Math.min(to, durationMs);
        }
        positionMs = to;
        anchorTime = SystemClock.uptimeMillis();
        if (state == State.PLAYING || state == State.PAUSED || state == State.COMPLETED)
        {
            if (state == State.COMPLETED)
            {
                state = State.PAUSED;
            }
            ++generation;
            main.removeCallbacksAndMessages(null);
            if (state == State.PLAYING)
            {
                scheduleCompletion();
            }
        }
    }

    public synchronized boolean isPlaying()
    {
        return state == State.PLAYING;
    }

    /** Seconds played. */
    public synchronized int getCurrentPosition()
    {
        return (int) (currentMs() / 1000);
    }

    /** Seconds; 0 while unknown. */
    public synchronized int getDuration()
    {
        return durationMs > 0 ? (int) (durationMs / 1000) : 0;
    }

    private long currentMs()
    {
        long p = positionMs;
        if (state == State.PLAYING)
        {
            p += SystemClock.uptimeMillis() - anchorTime;
        }
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }

    /** Called with the lock held while playing: posts the completion for the moment the clock reaches the end. */
    private void scheduleCompletion()
    {
        if (durationMs <= 0)
        {
            return;
        }
        final int run = generation;
        main.postAtTime(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (BVideoView.this)
                {
                    if (run != generation)
                    {
                        return;
                    }
                    positionMs = durationMs;
                    state = State.COMPLETED;
                }
                if (onCompletion != null)
                {
                    onCompletion.onCompletion();
                }
            }
        }, anchorTime + durationMs - positionMs);
    }

    /** 0 when the source can be played, else the error's extra code. */
    private static int checkSource(String source)
    {
        if (source == null || source.length() == 0)
        {
            return MEDIA_ERROR_IO;
        }
        String scheme = Uri.parse(source).getScheme();
        if (scheme == null || "file".equals(scheme))
        {
            String file = scheme == null ? source : Uri.parse(source).getPath();
            if (!new File(file).exists())
            {
                return MEDIA_ERROR_IO;
            }
        }
        return 0;
    }

    /** The duration MediaPlayer reports for the source; -1 when it cannot tell. */
    private static long probeDurationMs(String source)
    {
        MediaPlayer player = new MediaPlayer();
        try
        {
            player.setDataSource(source);
            player.prepare();
            int ms = player.getDuration();
            if (ms > 0)
            {
                return ms;
            }
        }
        catch (Exception e)
        {
            // MediaPlayer cannot tell this source's length
        }
        finally
        {
            player.release();
        }
        return -1;
    }

    public interface OnPreparedListener
    {
        void onPrepared();
    }

    public interface OnCompletionListener
    {
        void onCompletion();
    }

    public interface OnErrorListener
    {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener
    {
    }

    public interface OnPlayingBufferCacheListener
    {
    }

    public interface OnSeekCompleteListener
    {
    }
}
