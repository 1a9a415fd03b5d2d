/*
 * Starts an upgrade check on a background thread by building an UpgradeCustomTask with the system
 * type and current version as request parameters. The listener, user-check flag and app name are
 * copied into the task when the check starts, so setUpGradeListener only affects later checks.
 */
package com.android.base.service;

import android.app.Activity;

import com.android.base.view.custom.UpgradeCustomTask;
import com.android.base.view.custom.UpgradeTask;
import com.common.service.ThreadService;

import java.util.HashMap;
import java.util.Map;

/*
 * 自动判断升级
 */
public class UpGradeService extends AbstractService {
	private UpgradeCustomTask upgradeCustomTask;
	/**
	 * Stays false when the three-argument constructor is used.
	 */
	private Boolean isUserCheck=false;
	private String appName;
	private UpgradeTask.OnViewUpdateListener upGradeListener;

	public UpGradeService(Activity activity,
			UpgradeTask.OnViewUpdateListener upGradeListener, Boolean isUserCheck,String appName) {
		super(activity);
		this.upGradeListener = upGradeListener;
		this.isUserCheck=isUserCheck;
		this.appName=appName;
	}

	public UpGradeService(Activity activity,
			UpgradeTask.OnViewUpdateListener upGradeListener,String appName) {
		super(activity);
		this.upGradeListener = upGradeListener;
		this.appName=appName;
	}

	public void startCheckForUpGrade(String sys_type,String currentVersion,
			String upgradeUrl) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("sys_type", sys_type);
		para.put("version", currentVersion);
		upgradeCustomTask = new UpgradeCustomTask(activity,
				upgradeUrl, para);
		// With no listener supplied, a DefaultUpGradeListener is kept in the field for this check
		// and later ones.
		if (this.upGradeListener == null) {
			this.upGradeListener = new DefaultUpGradeListener(activity);
		}
		upgradeCustomTask.setViewUpdateListener(upGradeListener);
		upgradeCustomTask.setUserCheck(isUserCheck);
		upgradeCustomTask.setAppName(this.appName);
		new Thread() {

			@Override
			public void run() {
				// The check starts after a 2000 ms pause; each call replaces the stored task with
				// a new one.
				ThreadService.threadSleep(2000L);
				upgradeCustomTask.startCheck();
			}

		}.start();

		
	}

	public void setUpGradeListener(UpgradeTask.OnViewUpdateListener upGradeListener) {
		this.upGradeListener = upGradeListener;
	}
}
