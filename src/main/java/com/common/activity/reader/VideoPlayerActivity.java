/*
 * Plays one video resource on a SurfaceView, with an overlay controller that hides itself, gesture
 * and key volume control, seek buttons and progress reporting. onCreate either calls start() at
 * once or, when the network state is 1, first shows a dialog; start() lays out the screen through
 * init(), subscribes to connectivity events and requests audio focus. Once the surface exists, a
 * worker thread resolves the stream URL and posts it as message 10, whose handler sets the path;
 * the prepared listener then starts playback, the PROGRESS_CHANGED loop and the one-minute
 * RECORDTIME timer. That loop, recordTime and remarkNewPositioin share duration, playedTime and
 * entity, writing progress into AppCache.readedResourceEntity and submitting it on worker threads.
 */
package com.common.activity.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.base.utils.NetWorkUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.common.parser.XMLParser;
import com.common.service.Service;
import com.common.uiservice.zenvador.ZenvaDorEPelteRiaService;
import com.norvenix.literary.activity.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class VideoPlayerActivity extends HandlerBaseActivity implements SurfaceHolder.Callback {
	private SurfaceHolder sfh;
	private SurfaceView sfv;
	
	private final String tag = getClass().getName();
	private VideoView videoView = null;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	/**
	 * The what codes handled in handleMessage. TIME is the controller auto-hide delay in
	 * milliseconds and STEPTIME is the 60000 ms (one minute) gap between progress reports.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	private static final int RECORDTIME = 2;
	private static final int TIME = 9999;
	private static final int STEPTIME = 60000;
	/**
	 * Flags for setVideoScale(int): fill the whole screen, or fit the video's aspect ratio.
	 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;
	private static final int seekStep = 15;
	private int duration = 0;
	/**
	 * Saved position in milliseconds, parsed in init from the text after "_" in the entity's
	 * position; handleMessage jumps to it only when it is at least 10000.
	 */
	private int beforeTime;
	private int playingItem = 1;
	/**
	 * maxDis is the pixel travel of the volume bar, reset to 190 times the display density in
	 * init; curDis is the bar's bottom padding, kept proportional to volume. With density 2 and a
	 * maximum volume of 15, maxDis is 380 and volume 7 gives curDis 7 * 380 / 15 = 177.
	 */
	private int maxVolume = 0, currentVolume = 0;//音量相关变量
	private double maxDis = 190, curDis = 80;//音量相关变量
	private TextView text_exit;
	private TextView text_title;
	private TextView text_retreat_all = null;
	private TextView text_retreat_3s = null;
	private TextView text_play_pause = null;
	private TextView text_forward_3s = null;
	private TextView text_forward_all = null;
	private TextView soundContrl = null;
	private TextView soundProgress = null;
	private LinearLayout soundBar = null;
	private View controlView = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private boolean isControllerShow = true;
	private boolean isPaused = false;
	private boolean isFullScreen = false;
	private boolean isSilent = false;
	private boolean isRestart = false;
	private ResourceEntity entity;
	private String path;
	private int level;
	/**
	 * Furthest position reached in milliseconds; it only grows, so seeking back does not lower the
	 * reported percent.
	 */
	private int playedTime;
	private OnAudioFocusChangeListener mFocusListener;
	/**
	 * Set only when a transient focus loss paused playback, so AUDIOFOCUS_GAIN resumes only what
	 * the loss paused.
	 */
	private boolean isFocusPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NetWorkUtils.setNetworkState(this);
		// On network state 1 the user is asked first; the first callback finishes the activity and
		// the second calls start().
		if (AppCache.NetworkExtraInfo != 1) {
			start();
		} else {
			String showContent = "正在使用非wifi网络播放，可能会耗费流量资费，是否停止观看？";
			UIUtils.popDialog(this, showContent, "确定", "取消", new Service() {

				@Override
				public Object service(Object object) throws Exception {
					finish();
					return null;
				}
			}, new Service() {

				@Override
				public Object service(Object object) throws Exception {
					start();
					return null;
				}
			}, -1);
		}
	}

	/**
	 * setContentView has to come before init(), which looks up every view by id.
	 */
	private void start() {
		setContentView(R.layout.s_media);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		init();

		// EventBus calls connectivityChanged(Integer) by name; onDestroy removes the registration.
		EventBus.getDefault().register(this, "connectivityChanged", Integer.class);

		final AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// The listener is kept in mFocusListener so onDestroy can abandon focus with the same
		// object.
		mAudioManager.requestAudioFocus(mFocusListener = new OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// The GAIN branch resumes playback paused by a transient loss and restores
					// the full volume after ducking.
					if (videoView != null) {
						if (isFocusPaused)
							videoView.start();
						if (videoView.isPlaying())
							videoView.setVolume(1.0f, 1.0f);
					}
					isFocusPaused = false;
					break;
				// After a permanent loss videoView is set to null, which is why the other branches
				// and callbacks test it first.
				case AudioManager.AUDIOFOCUS_LOSS:
					if (videoView != null && videoView.isPlaying())
						videoView.stopPlayback();
					videoView = null;
					finish();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (videoView != null && videoView.isPlaying()) {
						videoView.pause();
						isFocusPaused = true;
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					if (videoView != null && videoView.isPlaying())
						videoView.setVolume(0.1f, 0.1f);
					break;
				}
			}
		}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

	}

	/**
	 * States -1 and 1 pause playback; state 0 reloads the stored path at the current position. Any
	 * other value does nothing.
	 */
	public void connectivityChanged(Integer state) {
		if (videoView != null)
			if (state == -1) {
				videoView.pause();
			} else if (state == 1) {
				videoView.pause();
			} else if (state == 0) {
				videoView.reSetVideoPath(path, videoView.getCurrentPosition());
			}
	}

	/**
	 * Runs from start() and again from onRestart, each time reading the intent extras and building
	 * a new VideoView. A position of "1_45000" gives beforeTime 45000; a suffix that is not a
	 * number makes Integer.valueOf throw NumberFormatException.
	 */
	private void init() {
		showWaitDialog();
		// 设置视频控制条
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 显示屏密度（0.75/1/1.5）
		maxDis = 190 * density;

		Intent intent = getIntent();
		entity = (ResourceEntity) intent.getSerializableExtra("resource");
		level = intent.getIntExtra("level", 0);
		if (entity.getPosition() != null && !"".equals(entity.getPosition()) && entity.getPosition().contains("_")) {
			String s = entity.getPosition().substring(entity.getPosition().indexOf("_") + 1);
			if (s != null && !"null".equals(s) && !"".equals(s))
				beforeTime = Integer.valueOf(s);
		}
		text_exit = (TextView) findViewById(R.id.media_controler_head_exit);
		text_title = (TextView) findViewById(R.id.media_controler_head_title);
		text_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordTime();
				videoView.stopPlayback();
				finish();
			}
		});
		text_title.setText("正在播放:" + entity.getTitle());

		controlView = (View) findViewById(R.id.media_controler_layout);
		// These empty listeners make the sound panel and bottom bar consume their taps, so tapping
		// them does not reach onTouchEvent and toggle the controller.
		findViewById(R.id.media_controler_sound_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
		findViewById(R.id.media_controller_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);
		text_retreat_all = (TextView) controlView.findViewById(R.id.media_controler_button1);
		text_retreat_3s = (TextView) controlView.findViewById(R.id.media_controler_button2);
		text_play_pause = (TextView) controlView.findViewById(R.id.media_controler_button3);
		text_forward_3s = (TextView) controlView.findViewById(R.id.media_controler_button4);
		text_forward_all = (TextView) controlView.findViewById(R.id.media_controler_button5);
		// 快退
		text_retreat_all.setOnClickListener(textViewBtnClick);
		text_retreat_3s.setOnClickListener(textViewBtnClick);
		// 暂停，播放
		text_play_pause.setOnClickListener(textViewBtnClick);
		// 快进
		text_forward_3s.setOnClickListener(textViewBtnClick);
		text_forward_all.setOnClickListener(textViewBtnClick);

		// 获取系统最大音量与当前音量
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// When the stream starts muted at zero, one step up makes playback audible.
		if (currentVolume == 0) {
			updateVolume(1);// 默认值
		}
		// 静音
		soundContrl = (TextView) controlView.findViewById(R.id.media_controler_sound_close);
		soundContrl.setTag("open");
		soundContrl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("open".equals(v.getTag())) {
					v.setBackgroundResource(R.drawable.media_control_sound_close);
					v.setTag("close");
					isSilent = true;
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				} else {
					v.setBackgroundResource(R.drawable.media_control_sound_open);
					v.setTag("open");
					isSilent = false;
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
			}

		});
		// 音量
		soundProgress = (TextView) controlView.findViewById(R.id.media_controler_sound_progress);
		soundBar = (LinearLayout) controlView.findViewById(R.id.media_controler_sound_bar_layout);
		curDis = (int) (currentVolume * maxDis / maxVolume);// 默认值 音量条距上的像素
		soundProgress.setPadding(0, 0, 0, (int) curDis);
		soundBar.setPadding(0, 0, 0, (int) curDis);

		sfv = (SurfaceView) this.findViewById(R.id.surfaceView);
		sfh = sfv.getHolder();
		sfh.addCallback(this);
		// 设置Surface不需要它自己的维护缓存区
		sfh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// A new VideoView on every init, so one left over from before onRestart is not reused.
		videoView = new VideoView(VideoPlayerActivity.this);

		text_play_pause.setBackgroundResource(R.drawable.media_control_play_unfocus);

		// 进度条
		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// 仅处理用户拖动
				if (fromUser) {
					// 设置当前播放的位置
					videoView.seekTo(progress);
				}
			}

			// While the user drags, the pending auto-hide is cancelled; releasing the bar starts a
			// fresh TIME delay.
			public void onStartTrackingTouch(SeekBar seekbar) {
				removeMessages(HIDE_CONTROLER);
			}

			public void onStopTrackingTouch(SeekBar seekbar) {
				sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});

		getScreenSize();

		mGestureDetector = new GestureDetector(VideoPlayerActivity.this,
				new GestureDetector.SimpleOnGestureListener() {

					// Double tap switches between filling the screen and the aspect-fit size.
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (isFullScreen) {
							setVideoScale(SCREEN_DEFAULT);
						} else {
							setVideoScale(SCREEN_FULL);
						}
						isFullScreen = !isFullScreen;
						Log.d(tag, "onDoubleTap");
						if (isControllerShow)
							showController();
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return true;
					}

					// Long press toggles pause the same way as the play/pause button, keeping
					// isPaused and the button image in step.
					@Override
					public void onLongPress(MotionEvent e) {
						if (isPaused) {
							videoView.start();
							text_play_pause.setBackgroundResource(R.drawable.media_control_play_focus);
							cancelDelayHide();
							hideControllerDelay();
						} else {
							videoView.pause();
							text_play_pause.setBackgroundResource(R.drawable.media_control_play_unfocus);
							cancelDelayHide();
							showController();
						}
						isPaused = !isPaused;
					}

					// distanceY is positive when the finger moves up, so up raises curDis and the
					// volume. The raise step is then overridden by setStreamVolume. With maxDis
					// 380, curDis 190 and maxVolume 15, the volume becomes floor(0.5 * 15) = 7. It
					// changes only while the controller is shown and not muted.
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if ((curDis <= 0 && distanceY < 0) || (curDis >= maxDis && distanceY > 0))// 判断是否在最大最小值下
							return true;
						if (isControllerShow && !isSilent) {
							curDis += distanceY;
							if (curDis >= maxDis)
								curDis = maxDis;
							if (curDis <= 0)
								curDis = 0;
							soundProgress.setPadding(0, 0, 0, (int) curDis);
							soundBar.setPadding(0, 0, 0, (int) curDis);
							mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
									AudioManager.FLAG_PLAY_SOUND);
							mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math
									.floor(((curDis / maxDis) * maxVolume)), AudioManager.FLAG_PLAY_SOUND);
						}
						cancelDelayHide();
						hideControllerDelay();
						return true;
					}
				});

		// For every error code other than -38, a message is shown, the thread waits 1.5 s, the
		// wait dialog closes and the activity finishes.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(tag, "videoView.setOnErrorListener onError");
				if (what == -38) {
				} else {
					UIUtils.showMsg(VideoPlayerActivity.this, "无法播放视频，请观看其他视频。");
					try {
						Thread.sleep(1500);
						closeWaitDialog();
					} catch (InterruptedException e) {
						finish();
					} finally {
						finish();
					}
				}
				// Returning true keeps MediaPlayer from also calling the completion listener.
				return true;

			}
		});
		// Playback starts only here, after preparation; this also starts the progress loop and
		// schedules the first report one minute later.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				setVideoScale(SCREEN_FULL);
				isFullScreen = true;
				if (isControllerShow) {
					showController();
				}
				text_play_pause.setBackgroundResource(R.drawable.media_control_play_focus);
				videoView.start();
				sendEmptyMessage(PROGRESS_CHANGED);
				sendEmptyMessageDelayed(RECORDTIME, STEPTIME);
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Setting playedTime to duration makes the report written by onPause's recordTime
				// come out at 100 percent.
				playedTime = duration;
				Log.d(tag, "播放结束");
				videoView.stopPlayback();
				finish();
			}

		});
	}

	/**
	 * 手势动作事件监听函数
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are handled first. An ACTION_UP the detector did not consume toggles the
		// controller, and showing it also arms the auto-hide.
		boolean result = mGestureDetector.onTouchEvent(event);

		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!isControllerShow) {
					showController();
					hideControllerDelay();
				} else {
					cancelDelayHide();
					hideController();
				}
			}
			result = super.onTouchEvent(event);
		}
		return result;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Screen size is read again for the new orientation; a visible controller is hidden and
		// shown again, and its hide timer restarts.
		getScreenSize();
		if (isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stores the current position, but works out the percent from playedTime. With playedTime
	 * 30000 and duration 120000 the percent is floor(0.25 * 100) = 25.
	 */
	private void remarkNewPositioin() {
		if (entity == null || videoView == null)
			return;
		entity.setPosition("1_" + videoView.getCurrentPosition());
		double per = playedTime / (double) duration;
		int percent = (int) Math.floor(per * 100);
		entity.setPercent(percent + "");
		AppCache.readedResourceEntity = entity;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		remarkNewPositioin();
		
		outState.putSerializable("childData", entity);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Playback stops here. onRestart rebuilds the player through init, and isRestart keeps
	 * onResume from starting that new view before it has a path.
	 */
	@Override
	protected void onStop() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onStop();
	}

	@Override
	public void onRestart() {
		try {
			isRestart = true;
			init();
		} catch (Exception e) {
			finish();
		}
		super.onRestart();
	}

	/**
	 * Removes the progress loop, the pending hide and the delayed restart after the resume seek.
	 * It must be paired with the registration in onResume, because unregistering a receiver that
	 * is not registered throws IllegalArgumentException.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		removeMessages(PROGRESS_CHANGED);
		removeMessages(HIDE_CONTROLER);
		removeMessages(12);
		isFocusPaused = false;
		unregisterReceiver(musicBroadcastReceiver);
		if (videoView != null) {
			videoView.pause();
			// recordTime reports the progress and also schedules the next RECORDTIME.
			recordTime();
		}
		Log.i("VideoPlayer", "---------- video is onPause ");
	}

	@Override
	public void onResume() {
		// After a restart isRestart is cleared without starting playback; otherwise the paused
		// view resumes and the progress loop and hide run again.
		if (videoView != null && !isRestart) {
			if (videoView != null) {
				videoView.start();
				sendEmptyMessage(PROGRESS_CHANGED);
				sendEmptyMessage(HIDE_CONTROLER);
			}
		}
		isRestart = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.AUDIO_BECOMING_NOISY");
		// The receiver registered here only logs the noisy-audio broadcast.
		registerReceiver(musicBroadcastReceiver, filter);
		super.onResume();
	}

	private BroadcastReceiver musicBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Music Becoming", "" + intent);
		}
	};

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mFocusListener != null)
			mAudioManager.abandonAudioFocus(mFocusListener);
		super.onDestroy();
	}

	private void getScreenSize() {
		// Stored in static fields, so the sizes read last are shared by all instances of this
		// activity.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	private void hideController() {
		// The isShown checks keep isControllerShow in step with the real visibility, so repeated
		// calls do nothing.
		if (controlView.isShown()) {
			controlView.setVisibility(View.GONE);
			isControllerShow = false;
		}
	}

	private void hideControllerDelay() {
		sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void showController() {
		if (!controlView.isShown()) {
			controlView.setVisibility(View.VISIBLE);
			isControllerShow = true;
		}
	}

	private void cancelDelayHide() {
		removeMessages(HIDE_CONTROLER);
	}

	/**
	 * SCREEN_DEFAULT shrinks one side of the available area (screen height minus 25 px) to the
	 * video's aspect ratio. On a 1280x720 screen the area is 1280x695; a 640x360 video gives
	 * 640*695 < 1280*360, so the width becomes 695*640/360 = 1235 and the result is 1235x695. If
	 * either video size is unknown (0), the full area is used.
	 */
	private void setVideoScale(int flag) {

		switch (flag) {
		case SCREEN_FULL:
			Log.d(tag, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
			setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case SCREEN_DEFAULT:

			int videoWidth = videoView.getVideoWidth();
			int videoHeight = videoView.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;

			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			setVideoScale(mWidth, mHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		default:
			break;
		}

	}

	/**
	 * Resizes the SurfaceView through its layout params; the video follows the surface size.
	 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = sfv.getLayoutParams();

		lp.height = height;
		lp.width = width;
		sfv.setLayoutParams(lp);
	}

	/**
	 * When muted the stream is forced to 0; otherwise it moves one step. currentVolume is then
	 * read back, because the system clamps at its limits.
	 */
	private void updateVolume(int adjust) {
		if (mAudioManager != null) {
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);// 静音
			} else {
				if (adjust == 1)
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI);
				else
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
			}
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	// 时时记录播放进度
	private void recordTime() {
		// Reporting is skipped until duration is known, so the percent never divides by zero. The
		// next RECORDTIME is scheduled either way, which keeps the one-minute cycle going.
		if (videoView != null && entity != null && duration != 0) {
			double per = playedTime / (double) duration;
			int percent = (int) Math.floor(per * 100);
			submitRecod(entity.getCoursewareId(), "1_" + playedTime, String.valueOf(percent));
			entity.setPosition("1_" + playedTime);
			entity.setPercent(percent + "");
			AppCache.readedResourceEntity = entity;
		}
		sendEmptyMessageDelayed(RECORDTIME, STEPTIME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops and finishes. Every key is consumed, because the method always returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			videoView.stopPlayback();
			finish();
		} else {
			// currentVolume moves first for the range checks, then updateVolume reads back the
			// real value, and the bar padding is recomputed from it.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && currentVolume > 0) {
				currentVolume--;
				updateVolume(-1);
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && currentVolume < maxVolume) {
				currentVolume++;
				updateVolume(1);
			}
			curDis = (int) (currentVolume * maxDis / maxVolume);
			soundProgress.setPadding(0, 0, 0, (int) curDis);
			soundBar.setPadding(0, 0, 0, (int) curDis);
		}
		return true;
	}

	/**
	 * Button1 restarts from 0, button2 and button4 jump 15000 ms back or forward, button5 seeks
	 * 3000 ms before the end, and button3 toggles pause.
	 */
	OnClickListener textViewBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 快退
			case R.id.media_controler_button1:
				cancelDelayHide();
				videoView.seekTo(0);
				videoView.start();
				break;
			case R.id.media_controler_button2:
				videoView.seekTo(videoView.getCurrentPosition() - 15000);// 15秒
				break;

			case R.id.media_controler_button3:
				cancelDelayHide();
				if (isPaused) {
					videoView.start();
					text_play_pause.setBackgroundResource(R.drawable.media_control_play_focus);
					hideControllerDelay();
				} else {
					videoView.pause();
					text_play_pause.setBackgroundResource(R.drawable.media_control_play_unfocus);
				}
				isPaused = !isPaused;
				break;
			case R.id.media_controler_button4:
				videoView.seekTo(videoView.getCurrentPosition() + 15000);// 15秒
				break;

			case R.id.media_controler_button5:
				videoView.seekTo(videoView.getDuration() - 3000);
				break;

			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The URL is resolved only once the surface exists, because getVedioPath hands the holder
		// to videoView first.
		getVedioPath();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * A local file URL wins. Otherwise the resource URL returns an XML descriptor. Level 0 tries
	 * its m3u8 entry first on API 14 and above, then falls back to the mp4 "dq" entry; level 1
	 * reads "pq" and any other level reads "gq". Each entry is prefixed with the matching
	 * AppCache.DOMAIN base.
	 */
	private void getVedioPath() {
		videoView.setmSurfaceHolder(sfh);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.what = 10;
					if (TextUtils.isEmpty(entity.getLocalResourceUrl())) {
						if (level == 0) {
							// 4.0 及以上版本优先加载 m3u8
							if (Build.VERSION.SDK_INT >= 14) {
								// 判断android的版本，再分别加载
								String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
								Hashtable<String, String> ht = XMLParser.newInstance().parserXML2Map(xmlContent,
										"m3u8", new String[] { "m3u8" });
								String m3u8 = ht.get("m3u8");
								if (m3u8 != null && !"".equals(m3u8))
									msg.obj = AppCache.DOMAIN.getM3u8() + ht.get("m3u8");
							}
							if (msg.obj == null || "".equals(msg.obj)) {
								String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
								Hashtable<String, String> ht = XMLParser.newInstance().parserXML2Map(xmlContent,
										"mp4", new String[] { "dq" });
								String dq = ht.get("dq");
								if (dq != null && !"".equals(dq))
									msg.obj = AppCache.DOMAIN.getOther() + ht.get("dq");
							}
						} else {
							String s;
							if (level == 1)
								s = "pq";
							else
								s = "gq";
							String xmlContent = HttpService.instance().loadNetWorkData(entity.getResourceUrl());
							Hashtable<String, String> ht = XMLParser.newInstance().parserXML2Map(xmlContent, "mp4",
									new String[] { s });
							String dq = ht.get(s);
							if (dq != null && !"".equals(dq))
								msg.obj = AppCache.DOMAIN.getOther() + ht.get(s);
						}
					} else {
						msg.obj = entity.getLocalResourceUrl();
					}
					// A path goes to the UI thread as message 10, and a history lookup starts. No
					// path means message 11 after 2 s; any exception sends 11 at once.
					if (msg.obj != null && !"".equals(msg.obj)) {
						Log.i(tag, "set vedio path = " + msg.obj);
						sendMessage(msg);
						if (entity != null)
							loadIdOfPlayHistory(entity.getCoursewareId(), entity.getSource(), entity.getPosition()
									+ "_");
					} else {// 如果获取不到视频地址，退出
						sendEmptyMessageDelayed(11, 2000);
					}
				} catch (Exception e) {
					sendEmptyMessage(11);
				}
			}

		}).start();
	}

	// 获取播放记录中的课件的视频地址ID
	public void loadIdOfPlayHistory(final String cid, final String source, final String position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("subId", cid);
				para.put("source", source);
				para.put("postion", position);
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(VideoPlayerActivity.this, R.string.loadIdOfPlayHistory);
				loadIdOfPlayHistoryUrl += "&token=" + UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
					// The id is taken only when the request succeeded.
					entity.setCoursewareId(resourcesChildType.id);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParseException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 记录播放记录（时实）
	public void submitRecod(String id, String position, String percent) {
		final String id1 = id;
		final String position1 = position;
		final String percent1 = percent;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("id", id1);
				para.put("postion", position1);
				para.put("percent", percent1);
				String submitRecodUrl = UIUtils.getUrl(VideoPlayerActivity.this, R.string.submitRecod);
				Log.i(tag, "submitRecodUrl = " + submitRecodUrl);
				submitRecodUrl += "&token=" + UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(submitRecodUrl, para);
				try {
					HttpService.instance().loadNetWorkData(parameters);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				entity.setPosition("1_" + playedTime);
				entity.setPercent(percent1 + "");
				AppCache.readedResourceEntity = entity;
			}
		}).start();
	}

	@Override
	public void handleMessage(HandlerBaseActivity activity, Message msg) {
		switch (msg.what) {
		case PROGRESS_CHANGED:
			// Each pass re-queues itself with no delay, so the progress loop runs back to back
			// until onPause removes PROGRESS_CHANGED.
			int i = 0;
			// Duration is read until the player reports a positive value. For example, 3725000 ms
			// formats as 01:02:05.
			if (duration <= 0) {
				duration = videoView.getDuration();
				int time = duration;
				seekBar.setMax(duration);
				int hour = time / (1000 * 60 * 60);
				int minute = time / (1000 * 60) % 60;
				int second = time / 1000 % 60;
				durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
			}
			i = videoView.getCurrentPosition();
			// Playback ends here only when the position equals the duration exactly.
			if (duration > 0 && i == duration) {
				playedTime = duration;
				videoView.stopPlayback();
				activity.finish();
			}
			// The saved position is applied once, after 2000 ms have played, and beforeTime is
			// then reset to 0 so the jump does not repeat.
			if (i > 2000 && beforeTime >= 10000) {
				videoView.pause();
				showWaitDialog();
				videoView.seekTo(beforeTime);
				int i1 = beforeTime;
				// Playback starts again 1.5 s after the seek, without blocking the UI thread.
				sendEmptyMessageDelayed(12, 1500);
				int hour = i1 / (1000 * 60 * 60);
				int minute = i1 / (1000 * 60) % 60;
				int second = i1 / 1000 % 60;
				UIUtils.showMsg(VideoPlayerActivity.this, "您上次观看到 " +
						String.format("%02d:%02d:%02d", hour, minute, second) + " ,系统为您自动续播.");
				beforeTime = 0;
			} else {
				seekBar.setProgress(i);
				if (i > playedTime)
					playedTime = i;
				int hour = i / (1000 * 60 * 60);
				int minute = i / (1000 * 60) % 60;
				int second = i / 1000 % 60;
				playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				// The wait dialog from init closes once a positive position shows playback is
				// running, and only then is the first auto-hide armed.
				if (i > 0 && wait_dialog.isShowing()) {
					closeWaitDialog();
					sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
				}
			}
			sendEmptyMessage(PROGRESS_CHANGED);
			break;
		case HIDE_CONTROLER:
			hideController();
			break;
		case RECORDTIME:
			recordTime();
			break;
		// What 12 ends the wait after the jump to the saved position and starts playback again.
		case 12:
			closeWaitDialog();
			videoView.start();
			break;
		case 10:
			// The path is set only while the view has no video height, so a repeated message 10
			// does not reload a playing video; path is kept for connectivityChanged.
			if (videoView.getVideoHeight() == 0) {
				path = (String) msg.obj;
				videoView.setVideoPath(path);
			}
			break;
		case 11:
			// Reached when no URL could be resolved; the activity shows a message and closes.
			UIUtils.showMsg(VideoPlayerActivity.this, "无法获取该视频地址");
			finish();
		}
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorEPelteRiaService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}
}
