/*
 * Drives a VideoView for an activity. It waits for the surface to exist, then sets the video path,
 * starts playback once the player is prepared, and closes the activity when playback completes or
 * fails. Seek, pause-toggle and replay calls act directly on the view, and isPaused tracks the
 * toggle state.
 */
package com.norvenix.literary.activity.reader;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;

public class VideoService implements SurfaceHolder.Callback {
	// 父activity
	private Activity activity;
	// 播放控件
	private VideoView videoView = null;
	private SurfaceHolder sfh;

	// 是否暂停了，初始为false
	private boolean isPaused = false;

	// 视频播放单位像素长度所对应的时间
	private float voideLongPerPixel;

	private String url;

	// 构造方法
	public VideoService(Activity activity, VideoView videoView,
			SurfaceHolder sfh, String url) {
		this.activity = activity;
		this.videoView = videoView;
		// Registering before the surface exists lets surfaceCreated set the path once the surface
		// is ready.
		sfh.addCallback(this);
		sfh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.sfh = sfh;
		// 监听器初始化
		initListener();
		
		this.url = url;

	}

	/**
	 * 
	 * rePlay: 重新播放
	 */
	public void rePlay() {
		videoView.seekTo(0);
		videoView.start();
	}

	/**
	 * 
	 * stop:停止播放
	 */
	public void stop() {
		videoView.stopPlayback();
		activity.finish();
	}

	/**
	 * 
	 * back:后退
	 * 
	 * @param seekStep
	 *            后退时间（秒）
	 */
	public void back(int seekStep) {
		// Seconds are converted to milliseconds. For example, at 30000 ms, back(10) seeks to
		// 20000.
		videoView.seekTo(videoView.getCurrentPosition() - seekStep * 1000);
	}

	/**
	 * 
	 * forward:前进
	 * 
	 * @param seekStep
	 *            前进时间（秒）
	 */
	public void forward(int seekStep) {
		videoView.seekTo(videoView.getCurrentPosition() + seekStep * 1000);
	}

	/**
	 * 
	 * pause:暂停视频
	 */
	public void pause() {
		// The first call pauses and the next resumes. The state is tracked only by isPaused, so
		// playback that is started or stopped elsewhere does not change it.
		if (isPaused) {
			videoView.start();
		} else {
			videoView.pause();
		}
		isPaused = !isPaused;
	}

	public void initListener() {
		// 监听器
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int arg1, int arg2) {
				// Error code -38 returns at once, without a message or finishing the activity.
				if (-38 == arg1) {
					return false;
				}
				UIUtils.showMsg(activity, "无法播放视频，请观看其他视频。");
				try {
					Thread.sleep(1500);

				} catch (InterruptedException e) {
					activity.finish();
				} finally {
					activity.finish();
				}
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				videoView.start();
			}
		});
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						stop();
					}
				});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoView.setmSurfaceHolder(sfh);

		// Sets the path only while the view reports a video height of 0, so a recreated surface
		// does not reload a video that already has its size.
		if (videoView.getVideoHeight() == 0) {
			videoView.setVideoPath(url);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	public float getVoideLongPerPixel() {
		// Computed once and cached, and a cached 0 is recalculated on the next call. The result is
		// milliseconds of video per screen-width pixel; for example, 1080000 ms over 1080 pixels
		// gives 1000.
		if (voideLongPerPixel == 0) {
			DisplayMetrics dm = UIUtils.getDisplayMetrics(activity);
			int mDuration = videoView.getDuration();
			UtilsLog.e("Service..mDuration==" + String.valueOf(mDuration));
			voideLongPerPixel = mDuration / dm.widthPixels;
			UtilsLog.e("voideLongPerPixel==" + String.valueOf(voideLongPerPixel));
		}
		return voideLongPerPixel;
	}
}
