package com.android.base.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.android.base.R;
import com.android.base.utils.UIUtils;

/**
 * UIService with a default for every method, so a screen overrides only what it does.
 */
public abstract class AbstractUIService implements UIService {

	protected Activity activity;
	protected Handler handler;

	@Override
	public void init(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void initUI() {
	}

	@Override
	public void handle(Message msg) {
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		return false;
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		int id = getOptionsActionsID();
		if (id != 0) {
			activity.getMenuInflater().inflate(id, menu);
		}
		return true;
	}

	@Override
	public int getOptionsActionsID() {
		return 0;
	}

	@Override
	public void showPromptForTokenTimeout() {
		UIUtils.showMsg(activity, activity.getString(R.string.sessionTimeout));
	}

	@Override
	public void showMessage(String message) {
		UIUtils.showMsg(activity, message);
	}

	@Override
	public void showErrorMessage(String message) {
		UIUtils.showMsgLong(activity, message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onDestory() {
		return false;
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
