package com.android.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Default service that forwards lifecycle, key and menu events to the UI service given in init.
 */
public class BaseActivityService implements ActivityService {
	protected Context context;
	protected Handler handler;
	protected Activity baseActivity;
	protected UIService uiService;

	public BaseActivityService() {
	}

	public BaseActivityService(Activity activity) {
		this.baseActivity = activity;
		this.context = activity.getBaseContext();
		if (activity instanceof BaseActivity) {
			this.handler = ((BaseActivity) activity).getHandler();
		}
	}

	public void init(UIService uiService) {
		this.uiService = uiService;
	}

	@Override
	public void init(UIService uiService, BaseActivity activity) {
		// Every field is set here; a service built without init has no UI service, and the
		// forwarding methods below then do nothing.
		this.context = activity.getBaseContext();
		this.handler = activity.getHandler();
		this.baseActivity = activity;
		init(uiService);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		// Only resume and pause reach the UI service; create, restart and destroy do nothing here.
		if (uiService != null) {
			uiService.onResume();
		}
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onPause() {
		if (uiService != null) {
			uiService.onPause();
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The UI service's return value decides whether the key event counts as consumed.
		return uiService != null && uiService.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return uiService != null && uiService.createOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return uiService != null && uiService.optionsActionsHandle(item);
	}

	@Override
	public void showMessage(String toastMessage) {
		if (uiService != null) {
			uiService.showMessage(toastMessage);
		}
	}

	@Override
	public void showPromptForTokenTimeout() {
		if (uiService != null) {
			uiService.showPromptForTokenTimeout();
		}
	}

	@Override
	public void showErrorMessage(String result) {
		if (uiService != null) {
			uiService.showErrorMessage(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (uiService != null) {
			uiService.onActivityResult(requestCode, resultCode, data);
		}
	}
}
