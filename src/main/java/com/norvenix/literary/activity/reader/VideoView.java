package com.norvenix.literary.activity.reader;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays a video with a MediaPlayer into a SurfaceHolder the screen owns; it is a controller, not a
 * view. Positions and durations are in milliseconds.
 */
public class VideoView {

	private Context context;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * False until onPrepared runs; start, pause and the getters check it, because an unprepared
	 * MediaPlayer throws IllegalStateException for them.
	 */
	private boolean prepared;
	/** Position to seek to once the player is prepared, or -1. */
	private int pendingSeek = -1;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public VideoView(Context context) {
		this.context = context;
	}

	public void setmSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.mSurfaceHolder = surfaceHolder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	/**
	 * Opens the path and prepares it in the background; the prepared listener is told when it can
	 * play.
	 */
	public void setVideoPath(String path) {
		// Drops any previous player and clears prepared, so calls made before the new onPrepared
		// are ignored.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		if (mSurfaceHolder != null) {
			mediaPlayer.setDisplay(mSurfaceHolder);
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// A seek asked for before preparing, as reSetVideoPath does, is applied here
				// before the listener is told.
				if (pendingSeek >= 0) {
					mp.seekTo(pendingSeek);
					pendingSeek = -1;
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// With no listener, false means unhandled, and MediaPlayer then calls the
				// completion listener.
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			// A failure to open is reported to the same listener as a playback error, with
			// MEDIA_ERROR_UNKNOWN.
			if (onErrorListener != null) {
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * Opens the path again and continues at the given position, e.g. after the network changed.
	 */
	public void reSetVideoPath(String path, int position) {
		setVideoPath(path);
		// Set after setVideoPath because preparation is asynchronous; onPrepared applies it later.
		pendingSeek = position;
	}

	public void start() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * Continues after a pause.
	 */
	public void reStart() {
		start();
	}

	/**
	 * Stops only a prepared player but releases it in any case, so start does nothing until
	 * setVideoPath is called again.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			if (prepared) {
				mediaPlayer.stop();
			}
			release();
		}
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			// Kept and applied once the player is prepared; a later call replaces it.
			pendingSeek = msec;
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		// 0 before preparation finishes or after release.
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getVideoHeight() {
		return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		this.onPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		this.onErrorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		this.onCompletionListener = l;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}
}
