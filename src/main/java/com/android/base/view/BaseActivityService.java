/*
 * Default ActivityService that keeps the activity, its base context, its handler and a UIService
 * in protected fields for subclasses. It forwards resume, pause, key, menu, message and
 * activity-result callbacks straight to the UIService, while onCreate, onRestart and onDestroy do
 * nothing. Every forwarding method dereferences uiService, so one of the init methods must run
 * first.
 */
package com.android.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class BaseActivityService implements ActivityService {
	protected Context context;
	protected Handler handler;
	protected Activity baseActivity;
	protected UIService uiService;

	/**
	 * The handler is taken only when the activity is a BaseActivity; otherwise it stays null until
	 * the two-argument init.
	 */
	public BaseActivityService(Activity activity) {
		this.baseActivity = activity;
		this.context = activity.getBaseContext();
		if (activity instanceof BaseActivity) {
			this.handler = ((BaseActivity) activity).getHandler();
		}
	}

	/**
	 * Sets only the UI service and keeps the activity, context and handler from the constructor.
	 */
	public void init(UIService uiService) {
		this.uiService = uiService;
	}

	/**
	 * Overwrites all four fields, so it replaces whatever the constructor stored.
	 */
	@Override
	public void init(UIService uiService, BaseActivity activity) {
		this.context = activity.getBaseContext();
		this.handler = activity.getHandler();
		this.baseActivity = activity;
		this.uiService = uiService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		uiService.onResume();
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onPause() {
		uiService.onPause();
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return uiService.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return uiService.createOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return uiService.optionsActionsHandle(item);
	}

	@Override
	public void showMessage(String toastMessage) {
		uiService.showMessage(toastMessage);
	}

	@Override
	public void showPromptForTokenTimeout() {
		uiService.showPromptForTokenTimeout();
	}

	@Override
	public void showErrorMessage(String result) {
		uiService.showErrorMessage(result);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiService.onActivityResult(requestCode, resultCode, data);
	}
}
