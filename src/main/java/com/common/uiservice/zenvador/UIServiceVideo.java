/*
 * Runs a full-screen video player screen for one resource taken from the launching intent. It
 * resumes from a saved position, adjusts volume and seeks with touch gestures, and reports viewing
 * progress to a server. initUI either starts playback at once or waits for the answer to a
 * non-wifi warning. start() then builds the layout, the player and the gesture listener in init(),
 * and subscribes to connectivity events. Background threads and touch events hand work to the
 * activity's handler through the codes 300, 500 and 10000, which handle() processes. The touch
 * listener, handle() and recordTime share the player, the pending seek offset and the resume
 * point.
 */
package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.utils.NetWorkUtils;
import com.android.base.utils.UIUtils;
import com.android.base.utils.UtilsLog;
import com.android.base.view.AbstractUIService;
import com.android.base.view.BaseActivity;
import com.android.common.communication.http.Parameters;
import com.android.common.exception.HttpException;
import com.android.common.exception.HttpIOException;
import com.android.common.service.HttpService;
import com.common.cache.AppCache;
import com.common.cache.UserCache;
import com.common.entity.ResourceEntity;
import com.common.service.Service;
import com.common.utils.DateUtils;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.reader.VideoService;
import com.norvenix.literary.activity.reader.VideoView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放页面的服务类.
 * 
 */
public class UIServiceVideo extends AbstractUIService{
	
	private int currentValumeSpace;//声音间隔
	private SurfaceView sfv;//视频显示窗体
	private VideoView videoView=null;//视频播放主体
	private VideoService videoService;//视频播放服务
	private String path;//视频路径
	private TextView text_exit,text_title,time;//标题和退出按钮
	BaseActivity baseActivity;//当前的Activity
	private RelativeLayout video_guide;//视频的播放和暂停提示
	/**
	 * Becomes true only after the five-second thread in init() ends; until then a tap does not
	 * toggle play and pause.
	 */
	Boolean isShowTime=false;
	AudioManager mAudioManager;
//	视频地址
	String resourceUrl="";
	private ResourceEntity resource;
	/**
	 * Resume point parsed from the resource position, cleared to 0 by handle() once it has been
	 * applied, so the jump happens at most once.
	 */
	private int beforeTime; 
	public AlertDialog wait_dialog; 
	/**
	 * mPreviousX and mPreviousY hold the last touch point a gesture branch acted on, while initX,
	 * initY and initVolume are captured at touch-down so volume steps are measured from where the
	 * drag began.
	 */
	float mPreviousX=0;
	float mPreviousY=0;
	float initY,initX;
	int initVolume;
	@Override
	public void initUI() {
		//去掉标题和全屏
		ActionBar ab = activity.getActionBar();
		if (ab != null)
			ab.hide();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setFormat(PixelFormat.RGBA_8888);
		NetWorkUtils.setNetworkState(activity);
		// When setNetworkState leaves NetworkExtraInfo at 1, no player is built until the user
		// answers the dialog, so videoView stays null meanwhile.
		if(AppCache.NetworkExtraInfo==1){
			showNetworkHint();
		}else{
			mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
			start();
		}
	}

	private void showNetworkHint() {
		String showContent = "正在使用非wifi网络播放，可能会耗费流量资费，是否停止观看？";
		// The first callback ("确定", stop watching) closes the screen, and the second fetches the
		// audio manager that the touch listener needs and then starts playback.
		UIUtils.popDialog(activity,showContent, "确定", "取消", new Service(){
			public Object service(Object object) throws Exception {
				activity.finish();
				return null;
			}} , new Service(){   
				public Object service(Object object) throws Exception {
					mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
					start();
					return null;
				}}, -1);
	}
	
	/**
	 * The audio manager must already be set, because the touch listener installed by init() reads
	 * it on every touch-down.
	 */
	private void start(){
		activity.setContentView(R.layout.video);
		init();
		EventBus.getDefault().register(this,"connectivityChanged",Integer.class );
	}
	/**
	 * Codes -1 and 1 pause playback, 0 reloads the video at the current position, and any other
	 * value is ignored; nothing happens before a player exists.
	 */
	public void connectivityChanged(Integer state){
			if(videoView!=null){
				if(state==-1){
					videoView.pause();
				}else if(state==1){
					videoView.pause();
				}else if(state==0){
					videoView.reSetVideoPath(path,videoView.getCurrentPosition());
				}
			}

	}
	/** 
	 * 初始化数据
	 */
	private void init(){
		baseActivity=(BaseActivity)activity;
		time=(TextView)activity.findViewById(R.id.time);
		video_guide=(RelativeLayout)activity.findViewById(R.id.video_guide);
		
		//五秒钟之后隐藏提示，并允许单击暂停
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isShowTime=true;
				baseActivity.getHandler().sendEmptyMessage(500);
			}
		}).start();
		Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        resource = (ResourceEntity) bundle.get("resource");
        resourceUrl=(String) bundle.get("resourceUrl");
       //从指定时间开始播放
        if ((resource.getPosition() != null) && !"".equals(resource.getPosition()) && resource.getPosition().contains("_"))
		{
			String s = resource.getPosition().substring(resource.getPosition().indexOf("_") + 1);
			if (s != null && !"null".equals(s) && !"".equals(s))
			{
				beforeTime = Integer.valueOf(s);
			}
		}
		UtilsLog.e("视频地址"+resourceUrl);
		text_exit=(TextView)activity.findViewById(R.id.media_controler_head_exit);
		text_title=(TextView)activity.findViewById(R.id.media_controler_head_title);
		// Progress is recorded before stopping, because recordTime reads the player's current
		// position and duration.
		text_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recordTime();
				videoView.stopPlayback();
				activity.finish();
			}
		});
		text_title.setText("正在播放:"+resource.getTitle());
		sfv=(SurfaceView)activity.findViewById(R.id.surfaceView);
		videoView=new VideoView(activity);
		videoService=new VideoService(activity, videoView, sfv.getHolder(), resourceUrl);
		// This first 10000 message starts the self-repeating clock refresh in handle().
		baseActivity.getHandler().sendEmptyMessageDelayed(10000, 500);
		sfv.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every event, so this listener keeps receiving the MOVE and
			// UP events of a gesture.
			public boolean onTouch(View v, MotionEvent event) {;
				switch (event.getAction()&MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
							 mPreviousX = event.getX();		
							 mPreviousY = event.getY();
							 initY=event.getY();
							 initX=event.getX();
							 initVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					   break;
					case MotionEvent.ACTION_MOVE:{
							float x=event.getX();
							float y=event.getY();
							float yHistory;
							float xHistory;
								 yHistory=initY;
								 xHistory=initX;
								// space_X is the vertical offset and space_Y the horizontal offset
								// from touch-down; volume changes only for more than 90 px
								// vertically with under 40 px sideways.
								float space_X=y-yHistory;
								float space_Y=x-xHistory;
								if ((space_X>90||space_X<-90)&&space_Y<40&&space_Y>-40)
								{
									int index = initVolume;
									int mmax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
									if (mPreviousY<y)
									{
										// Every full 90 px of offset from the start changes the touch-down
										// volume by one step. For example, a 200 px drag gives
										// 200/90 = 2 steps. Dragging down lowers the volume and
										// dragging up raises it. The result is clamped to the
										// range 0..mmax.
										index = index - (int)(space_X)/90;  
										if (index > mmax)
 											index = mmax;  
										if (index < 0) 
 											index = 0;
										System.out.println("v = " + index);
 										mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);//设置音量
								
									}else 
									{
										index = index + (int)(0-space_X)/90;  
										if (index > mmax)
 											index = mmax;  
										if (index < 0) 
 											index = 0;
										System.out.println("v = " + index);
 										mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);//设置音量
									}
									// Only the direction test uses this; the step count still
									// comes from initY and initVolume, so repeated MOVE events do
									// not compound.
									mPreviousY = y;
								}
								// Near-horizontal movement adds dx since the last acted-on point
								// times getVoideLongPerPixel to current; for example, 10 px at 500
								// per pixel adds 5000, and code 300 shows the previewed time.
								if (space_X<20&&space_X>-20)
								{
								 	//水平移动，改变当前进度
									 float dx=x-mPreviousX;
									 float current_tempdouble=dx;		
									 current_tempdouble=current_tempdouble*videoService.getVoideLongPerPixel();
									 UtilsLog.e ("current=="+videoService.getVoideLongPerPixel());
									 current+=(int)current_tempdouble;
									 mPreviousX = x;
									 //发动handler改变加载的时间
									 baseActivity.getHandler().sendEmptyMessage(300);
								}
					}
							break;
					case MotionEvent.ACTION_UP:
						{
							float x = event.getX();	
							float y = event.getY();
							// Offsets here are from the last acted-on point, not from touch-down;
							// a small vertical change applies the pending seek as position plus
							// current, then clears current.
							float space_X=y-mPreviousY;
							float space_Y=x- mPreviousX;
							if (space_X <30&&space_X>-30)
							 {
							  
							   UtilsLog.e(videoView.getCurrentPosition()+"...."+current);
							   int tempCurrent= videoView.getCurrentPosition()+current;
							   current=0;
							   // A target at or past the end stops the service and seeks to the
							   // duration, and break skips the tap check below.
							   if(videoView.getDuration()<=tempCurrent)
								{
									videoService.stop();
									videoView.seekTo(videoView.getDuration());
									break;
							   }else
							   {
							     	videoView.seekTo(tempCurrent);
							   }
							 }
							//这里是单击
							 if(Math.abs(space_X)<1&&Math.abs(space_Y)<1&&isShowTime){
								 if (videoView.isPlaying())
								 {
									videoView.pause();
									recordTime();
									video_guide.setVisibility(View.VISIBLE);
								 }else
								 {
									 videoView.start();
									 video_guide.setVisibility(View.GONE);
								 }
							 }
						}
						break;
				}
					return true;
				}
			});              
	}
	/**
	 * Processes the codes this class posts: 300 refreshes the clock during a drag, 500 hides the
	 * guide, and 10000 drives the periodic refresh.
	 */
	public void handle(Message msg) {
		switch(msg.what){
		//改变显示的时间
		case 300:{
			String tt=getCurrentTime(current+videoView.getCurrentPosition());
			time.setText(tt);
		}
		break;	
		//隐藏播放提示
		case 500:
			video_guide.setVisibility(View.GONE);
			break;
		case 10000:
			//获取当前播放位置
			int du = videoView.getCurrentPosition();
			// The jump waits until playback has passed 5 s, and saved points under 10000 ms are
			// skipped; beforeTime 3725000 gives 3725 s, then minutes 62, hour 1, second 5, minute
			// 2, so "01:02:05".
			if (du > 5000){
				if (beforeTime >= 10000){
					videoView.pause();
					videoView.seekTo(beforeTime);
					du = beforeTime;
					videoView.start();
					
					du = du/1000;    //转换为秒
					int hour=0, minute = 0, second = 0; 
					
					
					minute = du/60;    //分钟
					hour   = minute/60;   // 小时    
					second = du%60;
					minute = minute%60;
					String tt = String.format("%02d:%02d:%02d", hour,minute,second);
					UIUtils.showMsg(baseActivity, "您上次观看到 " +tt + " ,系统为您自动续播.");
					beforeTime = 0;
				}
			}
			
			String t = getCurrentTime(du);	
			time.setText(t);
			//100毫秒后再次刷新
			baseActivity.getHandler().sendEmptyMessageDelayed(10000, 100);
			
			break;
		}
	}
	/**
	 * Pending seek offset built up by horizontal drags, added to the current position for display
	 * and applied and reset on ACTION_UP.
	 */
	private int current=0;
	/**
	 * Produces "elapsed / total", both formatted by DateUtils.getTime.
	 */
	private String getCurrentTime(int time){
		String s=DateUtils.getTime(time);
		String total=getTotalTime();
		return s+" / "+total;
	}
	/** 
	 * 获取视频总时长
	 */
	private String getTotalTime(){
		int total=videoView.getDuration();
		String s=DateUtils.getTime(total);
		return s;
	}
	/** 
	 * 设置视频显示区域的宽高
	 */
	public void setVideoScale(int width,int height){
		// Requires init() to have run, because sfv is null before that.
		ViewGroup.LayoutParams lp = sfv.getLayoutParams();  
        lp.height = height;  
        lp.width =width;  
        sfv.setLayoutParams(lp);  
	}
	/**
	 * 点击返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Uses the same order as the exit button: record progress, stop, then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	recordTime();
        	videoService.stop();
        	activity.finish();
        	return true;
        } 
        // Other keys, such as the volume keys, go on to the activity.
        return false; 
    } 
	@Override
	public void onPause() {
		super.onPause();
		// No player exists while the network hint waits for an answer.
		if (videoView!=null && videoView.isPlaying())
		{
			videoView.pause();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if (videoView==null)
			return;
		if (videoView.isPlaying())
		{
			videoView.pause();
		}else
		{
			videoView.reStart();
		}
		
	}
	@Override
	public boolean onDestory() {
		EventBus.getDefault().unregister(this);
		return super.onDestory();
	}
//	记录播放进度 
	private void recordTime()
	{
		 // The duration check avoids dividing by zero; at 30000 of 120000 the percent is
		 // floor(25.0) = 25, and the position is stored as "1_30000".
		 if (videoView!=null && resource!=null && videoView.getDuration()!=0) {
			 double per = (double)videoView.getCurrentPosition()/videoView.getDuration();
			 int percent = (int)Math.floor(100*per);
			 
			 submitRecod(resource.getCoursewareId(), "1_"+videoView.getCurrentPosition(), String.valueOf(percent));
			 resource.setPosition("1_"+videoView.getCurrentPosition()+"");
			 resource.setPercent(percent+"");
			 AppCache.readedResourceEntity = resource;
		 }
	}


	public void submitRecod(final String id, final String position, final String percent) {
		// The request runs on its own thread because Android forbids network access on the main
		// thread; failures are only printed, and the resource is updated afterwards either way.
		new Thread(new Runnable(){
			public void run() {
				Map<String, String> para = new HashMap<String, String>();
				para.put("id", id);
				para.put("postion", position);
				para.put("percent", percent);
				String submitRecodUrl = UIUtils.getUrl(activity, R.string.submitRecod);
				submitRecodUrl += ("&token=" + UserCache.userEntity.getToken());
				// The part from "&token=" on is cut off before logging, so the token is not
				// written to the log.
				Log.i("message", "submitRecodUrl = " + submitRecodUrl.substring(0, submitRecodUrl.lastIndexOf("&token=")));
				Parameters parameters = new Parameters(submitRecodUrl, para);
				try {
					HttpService.instance().loadNetWorkData(parameters);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (HttpIOException e) {
					e.printStackTrace();
				}
				resource.setPosition("1_"+videoView.getCurrentPosition()+"");
				resource.setPercent(percent+"");
				AppCache.readedResourceEntity = resource;
			}
		}).start();
	}
	public void showWaitDialog()
	{
		// The dialog is created once and reused; createWaitDialog already shows it, so the
		// isShowing check prevents a second show.
		if (wait_dialog==null)
		{
			wait_dialog = createWaitDialog(baseActivity);
		}
		if (wait_dialog!=null && !wait_dialog.isShowing())
		{
			wait_dialog.show();
		}
	}
	public void closeWaitDialog()
	{
		UtilsLog.e("消失");
		// cancel only hides the dialog, and the instance stays for later calls to showWaitDialog.
		if (wait_dialog!=null && wait_dialog.isShowing() )
		{ 
			UtilsLog.e("消失2");
			wait_dialog.cancel();
		}
	}
	public static AlertDialog createWaitDialog(Context activity)
	{
		AlertDialog dialog_wait = new AlertDialog.Builder(activity).create();
		// The layout is set after show() because an AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dialog_wait.show();
		dialog_wait.setContentView(R.layout.common_waiting_anim);
		dialog_wait.setCanceledOnTouchOutside(false);
		return dialog_wait;
	}

}
