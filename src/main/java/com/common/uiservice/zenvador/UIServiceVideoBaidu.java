/*
 * Runs a full-screen video player on BVideoView for one resource passed in the launching intent.
 * initUI reads the extras, picks a resume point from the locally stored and server-supplied
 * positions, wires the controls and calls playVedio. playVedio builds a background EventHandler,
 * and onResume posts EVENT_PLAY to it, so playVedio has to run before onResume. Once playback is
 * prepared, the activity handler polls the position every 200 ms. The exit button, back key, back
 * press and destroy paths save the position locally and post it to the server through submitRecod,
 * with mSubmit keeping onDestory from sending it a second time.
 */
package com.common.uiservice.zenvador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.DataParseException;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.baidu.cyberplayer.core.BVideoView;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourcesChildTypeEntity;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.utils.SpUtil;
import com.norvenix.literary.widget.AsyncHttpRequest;
import com.norvenix.literary.widget.NetCallBack;
import com.norvenix.literary.widget.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class UIServiceVideoBaidu extends AbstractUIService implements BVideoView.OnPreparedListener,
		BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
		BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnSeekCompleteListener,View.OnClickListener {
	/**
	 * Created in playVedio on mHandlerThread's looper; each call to playVedio replaces it with a
	 * handler on a new thread. onResume and the previous button post EVENT_PLAY here.
	 */
	private EventHandler mEventHandler;
	private HandlerThread mHandlerThread;
	private final int EVENT_PLAY = 0;

	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private final int HISTORYPOSITION = 10022;
	private final int SUBMITPOSITION = 10023;
	private String[] urlArray;

	private String resourceUrl = "";
	private String localvideo = "";
	private String AK = "YOUR_BAIDU_AK";
	private String SK = "YOUR_BAIDU_SK";

	private String spid;

	private int savedPosition;
	private int resourcePosition;
	private AudioManager mAudioManager;

	/**
	 * Larger of savedPosition and resourcePosition; onPrepared seeks from it once when it is at
	 * least 10000, then sets it to 0.
	 */
	private int beforeTime;
	
	/**
	 * Updated by the 200 ms poll in handle. submitRecod sends it as "1_"+mLastPos+"000", and
	 * EventHandler seeks back to it after setting a new path, then resets it to 0.
	 */
	private int mLastPos = 0;
	private int percents = 0;
	// hardware decoding is off by default
	private boolean mIsHwDecode = false;
	private ResourceEntity resource;
	/**
	 * Set by each exit path that has already submitted, so onDestory does not submit again.
	 */
	private boolean mSubmit = false;

	// State
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}
	/**
	 * EventHandler sets PREPARING after start, onPrepared sets PREPARED, and onError and
	 * onCompletion set IDLE. onPause pauses only when PREPARED, and the previous button stops
	 * playback unless IDLE.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private BVideoView mVV = null;

	/**
	 * Notified on error and completion; nothing in this class waits on it.
	 */
	private final Object SYNC_Playing = new Object();

	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	private PowerManager.WakeLock mWakeLock = null;

	// Widget in controller
	private ImageButton mPlaybtn = null;
	private ImageButton mPrebtn = null;
	private ImageButton mForwardbtn = null;
	private LinearLayout mController = null;
	
	private RelativeLayout titleController = null;
	private SeekBar mProgress = null;
	private TextView mDuration = null;
	private TextView mCurrPostion = null;
	private LinearLayout  head;
	private LinearLayout  video_control;
	private ImageView search;
	private ImageView comment;
	private ImageView up;
	
	private Boolean isRelateSearch;
	private TextView media_controler_head_exit;
	private TextView media_controler_head_title;
	
	private ImageView share;
	private int level;
	private TextView video_gq;
	private TextView video_bq;
	private TextView video_pq;
	private TextView voice_low;
	private TextView voice_add;
	private LinearLayout voice_control;

	@Override
	public void initUI() {
		super.initUI();
		if (null != activity.getActionBar()) {
			activity.getActionBar().hide();
		}
		setFullscreen();
		activity.setContentView(R.layout.controllerplaying);
		//屏幕常亮
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on during playback; onResume acquires it and onPause
		// releases it.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				POWER_LOCK);
		
		
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// 取出传过来的 资源
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		// The bundle must carry "resource": it is dereferenced straight away and throughout the
		// class.
		resource = (ResourceEntity) bundle.get("resource");
		localvideo = (String) bundle.get("localvideo");
		showCollectionButton = bundle.getBoolean("isStar");
		spid = resource.getCoursewareId();
		// Falls back to the resource id when the courseware id is empty. spid is both the SpUtil
		// key for the local position and the id used for collection requests.
		if(TextUtils.isEmpty(spid)){
			spid = resource.getId();
		}
		isCollection();
		// Holds what submitRecod last stored, e.g. "1_12345000". The default "0" has no
		// underscore, so savedPosition stays 0.
		String loca_position = SpUtil.getString(spid, "0");
		// Runs on its own thread; on success it replaces the resource's courseware id and
		// position, which submitRecod later reads.
		loadIdOfPlayHistory(resource.getCoursewareId() ,resource.getSource() ,resource.getPosition()+"_");
		resourceUrl = (String) bundle.get("resourceUrl");
		urlArray = bundle.getStringArray("urlArray");
		level = bundle.getInt("level");
		
		if (loca_position != null && !"".equals(loca_position) && loca_position.contains("_")) {
			String preText = loca_position;
			// Takes everything after the first underscore: "1_12345000" gives 12345000.
			String s = preText.substring(preText.indexOf("_")+1);
			if(s!=null&&!"null".equals(s)&&!"".equals(s)){
				savedPosition = Integer.valueOf(s);
			}
			
		}
		if (resource.getPosition() != null && !"".equals(resource.getPosition()) && resource.getPosition().contains("_")&&resource.getPosition().startsWith("1")) {
			String preText = resource.getPosition();
			System.out.println("位置--------"+resource.getPosition());
			// Keeps the text from after the first underscore through the last "0". For "1_65000",
			// indexOf gives 1 and lastIndexOf gives 6, so substring(2, 7) is "65000".
			String s = preText.substring(preText.indexOf("_")+1, preText.lastIndexOf("0")+1);
			if(s!=null&&!"null".equals(s)&&!"".equals(s)){
				resourcePosition = Integer.valueOf(s);
			}
		}
		if(savedPosition>resourcePosition){
			beforeTime = savedPosition;
		}else{
			beforeTime = resourcePosition;
		}
		
		// UI views
		mPlaybtn = (ImageButton) activity.findViewById(R.id.play_btn);
		mPrebtn = (ImageButton) activity.findViewById(R.id.pre_btn);
		mForwardbtn = (ImageButton) activity.findViewById(R.id.next_btn);
		mController = (LinearLayout) activity.findViewById(R.id.controlbar);
		voice_control = (LinearLayout) activity.findViewById(R.id.voice_control);
		head = (LinearLayout) activity.findViewById(R.id.head);
		video_control = (LinearLayout) activity.findViewById(R.id.video_control);
		mProgress = (SeekBar) activity.findViewById(R.id.media_progress);
		mDuration = (TextView) activity.findViewById(R.id.time_total);
		mCurrPostion = (TextView) activity.findViewById(R.id.time_current);
		media_controler_head_exit = (TextView) activity.findViewById(R.id.media_controler_head_exit);
		search = (ImageView) activity.findViewById(R.id.search);
		comment = (ImageView) activity.findViewById(R.id.comment);
		up = (ImageView) activity.findViewById(com.pelteria.R.id.up);
		media_controler_head_title = (TextView) activity.findViewById(R.id.media_controler_head_title);
		voice_low = (TextView) activity.findViewById(R.id.voice_low);
		voice_add = (TextView) activity.findViewById(R.id.voice_add);
		video_gq = (TextView) activity.findViewById(R.id.video_gq);
		video_bq = (TextView) activity.findViewById(R.id.video_bq);
		video_pq = (TextView) activity.findViewById(R.id.video_pq);
		collection = (ImageView) activity.findViewById(R.id.collection);
		// The star is shown only when the intent's "isStar" is true.
		if(!showCollectionButton){
			collection.setVisibility(android.view.View.GONE);
		}
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changCollection();
			}
		});
		media_controler_head_title.setText("正在播放:"+resource.getTitle());
		// Replaces the text set just above, so only the title is shown.
		media_controler_head_title.setText(resource.title);
		media_controler_head_exit.setOnClickListener(this);
		voice_low.setOnClickListener(this);
		voice_add.setOnClickListener(this);
		video_gq.setOnClickListener(this);
		video_bq.setOnClickListener(this);
		video_pq.setOnClickListener(this);
		
		// Must be assigned before playVedio, which registers listeners on it.
		mVV = (BVideoView) activity.findViewById(R.id.video_view);
		// 播放
		playVedio();
	}
	
	/**
	 * 加载播放历史id
	 * @param cid
	 * @param source
	 * @param position
	 */
	public void loadIdOfPlayHistory(final String cid  ,final String source,final String position) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("cid", cid);
				para.put("source", source);
				para.put("position", position);
				String loadIdOfPlayHistoryUrl = UIUtils.getUrl(AppInit.getContext(), R.string.loadIdOfPlayHistory);
				// The token goes in the query string, so UserCache.userEntity must be set. Any of
				// the three exceptions leaves the resource unchanged.
				loadIdOfPlayHistoryUrl += "&token=" + UserCache.userEntity.getToken();
				Parameters parameters = new Parameters(loadIdOfPlayHistoryUrl, para);
				ResourcesChildTypeEntity resourcesChildType = new ResourcesChildTypeEntity();
				try {
					HttpService.instance().loadNetWorkData(parameters, resourcesChildType, null);
					System.out.println("获取id"+resourcesChildType.getId());
					// The resource's courseware id and position are overwritten with whatever the
					// entity holds, only when the request succeeded.
					resource.setCoursewareId(resourcesChildType.id);
					resource.setPosition(resourcesChildType.position);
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

	
	private ImageView collection;
	private boolean isCollection = false;
	private boolean showCollectionButton;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_controler_head_exit://退出
			mSubmit = true;
			// Percent is passed as "" here, but submitRecod computes its own percent for the
			// request and stores this argument on the resource.
			submitRecod(resource.getCoursewareId(),"1_"+mLastPos+"000" ,"");
			activity.finish();
			break;
		case R.id.video_gq://高清
			// High quality calls playVedio first, which registers listeners again and starts a new
			// handler thread. The other two levels only call onResume. Every branch ends by
			// posting EVENT_PLAY, which loads urlArray[level].
			level = 2;
			playVedio();
			onResume();
			break;
		case R.id.video_bq://标清
			level = 1;
			onResume();
			break;
		case R.id.video_pq://普清
			level = 0;
			onResume();
			break;
		case R.id.voice_add://加
			// Moves the music stream one step and shows the system volume UI; the volume keys in
			// onKeyDown do the same.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
		            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case R.id.voice_low://减
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
	}
	
	
	
	private void playVedio() {
		registerCallbackForControl();
		// 设置AK 和 SK
		BVideoView.setAKSK(AK, SK);
		
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		
		// Passes 0 to the SDK for hardware decoding and 1 otherwise; mIsHwDecode is never changed
		// here.
		mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
		// Background priority, so setVideoPath and start in EventHandler run off the thread that
		// delivers UI events.
		mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());

	}
	
	@Override
	public void handle(Message msg) {
		// handle receives messages sent through the activity's handler.
		// UI_EVENT_UPDATE_CURRPOSITION reposts itself every 200 ms until removed in
		// onStartTrackingTouch, onError or onCompletion.
		switch (msg.what) {
		case UI_EVENT_UPDATE_CURRPOSITION:
			int currentPosition = mVV.getCurrentPosition();
			int duration = mVV.getDuration();
			// The formatter treats the value it is given as seconds.
			updateTextViewWithTimeFormat(mCurrPostion, currentPosition);
			updateTextViewWithTimeFormat(mDuration, duration);
			mProgress.setMax(duration);
			mProgress.setProgress(currentPosition);
			mLastPos = mVV.getCurrentPosition();
			((BaseActivity) activity).getHandler().sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 200);
			break;
		case SUBMITPOSITION:
			submitRecod(resource.getCoursewareId(),"1_"+mLastPos+"000" ,percents+"");
			break;
		default:
			break;
		}
	}
	
	private void registerCallbackForControl() {
		// Toggles pause and resume, showing the icon for the action the next tap will take.
		mPlaybtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVV.isPlaying()) {
					mPlaybtn.setImageResource(R.drawable.play_btn_style);
					mVV.pause();
				} else {
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					mVV.resume();
				}
			}
		});

		mPrebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restarts the current source: stops the player unless idle, then clears any
				// queued EVENT_PLAY so only one load is pending.
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					mVV.stopPlayback();
				}
				if (mEventHandler.hasMessages(EVENT_PLAY)) {
					mEventHandler.removeMessages(EVENT_PLAY);
				}
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
				
			}
		});

		mForwardbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateTextViewWithTimeFormat(mCurrPostion, progress);
			}

			// Stops the poll while dragging so it does not move the thumb; onStopTrackingTouch
			// seeks to the drop point and restarts the poll.
			public void onStartTrackingTouch(SeekBar seekBar) {
				((BaseActivity) activity).getHandler().removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int iseekPos = seekBar.getProgress();
				mVV.seekTo(iseekPos);
				((BaseActivity) activity).getHandler().sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}

		};
		mProgress.setOnSeekBarChangeListener(osbc1);
	}
	
	private boolean barShow = true;
	private long mTouchTime;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		UtilsLog.e("onTouch");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (System.currentTimeMillis() - mTouchTime < 400) {
				updateControlBar(!barShow);
			}
		}
		return true;
	}

	public void updateControlBar(boolean show) {
		if (show) {
			mController.setVisibility(View.VISIBLE);
			voice_control.setVisibility(View.VISIBLE);
			video_control.setVisibility(View.VISIBLE);
			head.setVisibility(View.VISIBLE);
		} else {
			mController.setVisibility(View.INVISIBLE);
			voice_control.setVisibility(View.INVISIBLE);
			video_control.setVisibility(View.INVISIBLE);
			head.setVisibility(View.INVISIBLE);
		}
		barShow = show;
	}

	/**
	 * 3725 gives hh=1, mm=2, ss=5, shown as "01:02:05". 125 gives hh=0, so only "02:05" is shown.
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}
	
	@Override
	public boolean onDestory() {
		// Covers the finish in onCompletion, which does not set mSubmit.
		if(!mSubmit){
			System.out.println("销毁");
			submitRecod(resource.getCoursewareId(),"1_"+mLastPos+"000",percents+"");
		}
		return super.onDestory();
	}
	
	@SuppressLint("Wakelock")
	@Override
	public void onResume() {
		super.onResume();
		// The lock is acquired only if not already held. Each resume posts EVENT_PLAY, which sets
		// the path and starts the player again.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		if (mVV != null) {
			mVV.resume();
		}
		if (mEventHandler.hasMessages(EVENT_PLAY)) {
			mEventHandler.removeMessages(EVENT_PLAY);
		}
		mEventHandler.sendEmptyMessage(EVENT_PLAY);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing is skipped while the player is still preparing or idle.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mVV.pause();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mSubmit = true;
		submitRecod(resource.getCoursewareId(),"1_"+mLastPos+"000",percents+"");
		activity.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back submits and finishes. The method returns true for every key, including keys it does
		// not handle.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSubmit = true;
			submitRecod(resource.getCoursewareId(),"1_"+mLastPos+"000",percents+"");
			activity.finish();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量增加
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
		            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减小
	        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                    AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
        }
		return true;
	}
	
	
	
	public void onPlayingBufferCache(int arg0) {
	}

	public boolean onInfo(int arg0, int arg1) {
		switch (arg0) {
		default:
			break;
		}
		return true;
	}
	
	public boolean onError(int arg0, int arg1) {
		synchronized (SYNC_Playing) {
			SYNC_Playing.notify();
		}
		// Drops to IDLE and stops the position poll; returning true tells the player the error was
		// handled.
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		((BaseActivity) activity).getHandler().removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		UtilsLog.e("播放错误" + String.valueOf(arg0) + String.valueOf(arg1));
		return true;
	}
	
	public void onCompletion() {
		synchronized (SYNC_Playing) {
			SYNC_Playing.notify();
		}
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		((BaseActivity) activity).getHandler().removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		// Finishing leads to onDestory, which submits the position because mSubmit is still false.
		activity.finish();
	}
	
	
	public void onPrepared() {
		// Starts the position poll that handle keeps rescheduling.
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;	
		((BaseActivity) activity).getHandler().sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		//断点续播
		if(beforeTime >= 10000){
			
			// With beforeTime 65000, currentPosition is 65, the message shows "00:01:05" and the
			// player seeks to 65. Values under 10000 skip the resume.
			int currentPosition = beforeTime/1000;
			int hh = currentPosition / 3600;
			int mm = currentPosition % 3600 / 60;
			int ss = currentPosition % 60;
			System.out.println("断点播放视频"+currentPosition);
			UIUtils.showMsg(activity, "您上次观看到 "+String.format("%02d:%02d:%02d", hh, mm, ss)+ " ,系统为您自动续播.");
			
			mVV.seekTo(currentPosition);
			// Once only: a later prepare (another quality) goes on from mLastPos.
			beforeTime = 0;
		}
	}

	public void onSeekComplete() {
	}

	
	public void submitRecod(final String id, final String position,final String percent) {

			// The position string is stored under spid at once, on the calling thread, so the next
			// initUI can read it even if the request fails.
			SpUtil.put(spid, position);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> para = new HashMap<String, String>();
					float pos = mVV.getCurrentPosition();
					float durr = mVV .getDuration();
					// The percent is floored from the view's position over its duration: 30 of 120
					// gives 25.
					int s =(int)Math.floor(pos/durr*100);
					// When both are 0, 0/0 is NaN and casts to 0, so this case is reported as 100.
					if(pos==durr && pos==0.0){
						s=100;
					}
					para.put("historyId", id);
					para.put("position", position);
					para.put("percent", String.valueOf(s));
					String submitRecodUrl = UIUtils.getUrl(activity, R.string.submitRecod);
					// The request carries the token in its URL; HTTP and IO failures are printed
					// and the resource is updated anyway.
					submitRecodUrl += "&token=" + UserCache.userEntity.getToken();
					// log the address without the token
					Log.i("message", "submitRecodUrl = " + UIUtils.getUrl(activity, R.string.submitRecod));
					Parameters parameters = new Parameters(submitRecodUrl, para);
					try {
						HttpService.instance().loadNetWorkData(parameters);
					}catch (HttpException e) {
						e.printStackTrace();
					} catch (HttpIOException e) {
						e.printStackTrace();
					}
					// Rebuilt from mLastPos at the time the thread runs, which may differ from the
					// position argument.
					resource.setPosition("1_"+mLastPos+"000");
					resource.setPercent(""+percent);
				}
			}).start();
		}
	
	public void setFullscreen() {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
	}
	
	
	/**
	 * Marks the resource as starred only when the reply's "isfavt" is "1"; failure or any other
	 * value leaves it unstarred.
	 */
	private void isCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		params.put("libType", "1");
		String url = URLUtils.create(R.string.isCollection, params);
		AsyncHttpRequest.get(activity, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				JSONObject jsonObject = (JSONObject)JSON.parse(result);
				String isco = jsonObject.getString("isfavt");
				if("1".equals(isco)){
					isCollection = true;
					collection.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
				}
			}

			@Override
			public void onMyFailure(Throwable arg0) {
			}
			@Override
			public void onMyStart() {
			}
		});
	}
	
	/**
	 * 修改收藏状态
	 */
	protected void changCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		params.put("libType", "1");
		String url;
		// The current flag chooses between the cancel and add URLs. The flag and icon change only
		// in onMySuccess, so a failed request leaves both unchanged.
		if(isCollection){
			url = URLUtils.create(R.string.cancleCollection, params);
		}else{
			url = URLUtils.create(R.string.addCollection, params);
		}
		AsyncHttpRequest.get(activity, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				if(isCollection){
					isCollection = false;
					Toast.makeText(activity, "取消收藏", Toast.LENGTH_SHORT).show();
					collection.setBackgroundResource(R.drawable.ic_menu_star);
				}else{
					isCollection = true;
					Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
					collection.setBackgroundResource(R.drawable.ic_menu_star_holo_light);
				}
			}

			@Override
			public void onMyFailure(Throwable arg0) {
				Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onMyStart() {
			}
		});
		
	}
	
	/**
	 * Handles messages on mHandlerThread's looper; only EVENT_PLAY does any work.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:

				UtilsLog.e("开始播放");
				
				// When localvideo is "localvideo", resourceUrl is played; otherwise urlArray at
				// index level. Levels other than 0, 1 or 2 leave the previous path set.
				if(!"localvideo".equals(localvideo)){
					if(level == 0){
						mVV.setVideoPath(urlArray[0]);
						System.out.println("低"+urlArray[0]);
					}else if (level == 1){
						mVV.setVideoPath(urlArray[1]);
						System.out.println("标"+urlArray[1]);
					}else if (level == 2){
						mVV.setVideoPath(urlArray[2]);
						System.out.println("高"+urlArray[2]);
					}
				}else{
					mVV.setVideoPath(resourceUrl);
				}
				// Goes back to the last polled position after a reload, such as a quality change,
				// then clears it so later loads start fresh.
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
					mLastPos = 0;
				}
				mVV.showCacheInfo(true);
				mVV.start();

				// Set after start; onPrepared moves the status on to PREPARED.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			default:
				break;
			}
		}
	}
	
}
