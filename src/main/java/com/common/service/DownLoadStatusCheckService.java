/*
 * Runs a poll every 800 ms on one scheduler thread that keeps at most COUNT downloads active. It
 * broadcasts a status intent carrying the download id whenever one starts, fails, ends or changes
 * percentage. onStart reloads the current user's download list into a field the poll reads on each
 * tick, and schedules the poll only once. The tracked list and the last-seen percentages live
 * inside the task and are used only by that thread; onDestroy shuts the scheduler down.
 */
package com.common.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.common.db.DefaultDownDBService;
import com.common.cache.UserCache;
import com.common.service.download.DownDBService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.FileDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DownLoadStatusCheckService extends android.app.Service {
	
	private final String tag = this.getClass().getName();
	
	public static final String DOWNLOADSTATUS = "com.download.status";
	
	private DownDBService downDBService;
	
	private List<DownLoadInfo> downLoadInfos;
	
	private ScheduledExecutorService scheduler;
	
	private ScheduledFuture<?> checkTask;
	
	/**
	 * Limit on downloads tracked at once, 2 by default. It is static, so setCOUNT affects every
	 * instance and is read again on each tick.
	 */
	private static int COUNT = 2;
	
	public DownLoadStatusCheckService(){
		
		scheduler = Executors.newScheduledThreadPool(1);
		
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		Log.i(tag, "DownLoadStatusCheckService  onCreate ");
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
		Log.i(tag, "DownLoadStatusCheckService  onStart ");
		
		downDBService = DefaultDownDBService.getInstance(this);
		
		if(UserCache.userEntity != null){
			
			// Without a cached user, the list is left as it was.
			downLoadInfos = downDBService.loadDownLoads(UserCache.userEntity.getUserName());
			
		}
		
		// An already scheduled poll is kept; later starts only refresh the list above.
		if(checkTask != null){
			
			return;
		}
		
		final List<DownLoadInfo> temp = new ArrayList<DownLoadInfo>();
		final Map<Long, Integer> percentages = new HashMap<Long, Integer>();
		
		checkTask = scheduler.scheduleAtFixedRate(new Runnable() {
			
			public void run() {
				
				try {
					
					List<DownLoadInfo> nonIngs = new ArrayList<DownLoadInfo>() ; 
					
					// First pass: ended downloads are broadcast and dropped, and a percentage
					// change since the last tick is broadcast. A download seen for the first time
					// counts from 0, so one first seen at 40% is broadcast once, while one at 0%
					// is not.
					for (DownLoadInfo info : temp) {
						
						int percent = info.getPercentage();
						
						if(DownLoad.FINISH.getValue() == info.status.get()){
							
							sendBroadcast(info);
							
						}
				
						if(info.status.get() != DownLoad.ING.getValue()){
							
							nonIngs.add(info);
							
							percentages.remove(info.id);	
							
							sendBroadcast(info);
							
						}
						
						Integer prePercent = percentages.get(info.id);
						
						if(prePercent == null){
							
							prePercent = 0;
							
							percentages.put(info.id, percent);
							
						}
					
						if(percent != prePercent.intValue()){
							
							sendBroadcast(info);
							
							percentages.put(info.id, percent);
						}
						
					}
					
					temp.removeAll(nonIngs);
					
					nonIngs.clear();
					
					// When the limit is already met, no download is started on this tick.
					if(temp.size() >= COUNT){
						
						return ;
					}
					
					// Second pass: starts waiting downloads and in-progress ones not yet tracked,
					// stopping once the limit is reached.
					for (DownLoadInfo info : downLoadInfos) {
						
						if((info.status.get() == DownLoad.WAITING.getValue()) || 
								(info.status.get() == DownLoad.ING.getValue())){
							
							if(info.status.get() == DownLoad.ING.getValue()){
								
								boolean f = false; 
								
								for (DownLoadInfo t : temp) {
									
									if(t.id == info.id){
										
										f = true;
										
										break;
									}
									
								}
								
								if(f){
									
									continue;
								}
								
							}
							
							FileDownLoader fileDownLoader = new FileDownLoader(info, downDBService);
							
							try {
								
								
								fileDownLoader.init();
								
								// A failed init is broadcast and not tracked, and so is an
								// exception that leaves the status at FAILURE. An exception that
								// leaves any other status falls through, and the download is still
								// tracked.
								if(info.status.get() == DownLoad.FAILURE.getValue()){
									
									sendBroadcast(info);
									
									continue;
								}
								
								fileDownLoader.download();
								
							} catch (Exception e) {
								
								e.printStackTrace();
								
								if(info.status.get() == DownLoad.FAILURE.getValue()){
									
									sendBroadcast(info);
									
									continue;
								}
								
							}
							
							// a download that already ended keeps its status
							info.status.compareAndSet(DownLoad.WAITING.getValue(), DownLoad.ING.getValue());
							
							sendBroadcast(info);
							
							temp.add(info);
							
							if(temp.size() >= COUNT){
								
								break;
								
							}
							
						}
	
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			}
	
			// Sends DOWNLOADSTATUS with a "downLoad" bundle holding only the id, not the status.
			private void sendBroadcast(DownLoadInfo info) {
				
				Intent intent = new Intent();
				
				intent.setAction(DOWNLOADSTATUS);
				
				Bundle bundle = new Bundle();
				
				Log.i(tag, "id = "+info.id);
				
				bundle.putLong("id", info.id);
				
				intent.putExtra("downLoad", bundle);
				
				DownLoadStatusCheckService.this.sendBroadcast(intent);
				
			}
		}, 0, 800, TimeUnit.MILLISECONDS);
        
	}

	public void showFinishNotification() {
		
	}

	public void showFailureNotification() {
		
	}

	@Override
	public void onDestroy() {
		
		// shutdown() stops further runs, while a run already under way may finish.
		scheduler.shutdown();
		
		super.onDestroy();
		
	}



	public static int getCOUNT() {
		return COUNT;
	}



	public static void setCOUNT(int cOUNT) {
		COUNT = cOUNT;
	}
	
	
}
