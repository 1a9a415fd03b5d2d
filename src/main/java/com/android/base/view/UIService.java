package com.android.base.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

/**
 * The work of one screen. BaseActivity creates it through newUIServiceInstance(), hands it the
 * activity and its handler through init, and forwards lifecycle, key, menu and handler events to it.
 */
public interface UIService {

	/**
	 * Called by BaseActivity before initUI, with the hosting activity and its handler.
	 */
	void init(Activity activity, Handler handler);

	void initUI();

	/**
	 * Receives every handler message except the wait dialog (3000, 4000) and message (10001,
	 * 10002) codes, which BaseActivity handles itself.
	 */
	void handle(Message msg);

	boolean optionsActionsHandle(MenuItem item);

	boolean createOptionsMenu(Menu menu);

	/**
	 * The menu resource of the screen, or 0 for none.
	 */
	int getOptionsActionsID();

	void showPromptForTokenTimeout();

	void showMessage(String message);

	void showErrorMessage(String message);

	/**
	 * @return true if the key was consumed
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	void onResume();

	void onPause();

	boolean onDestory();

	void onBackPressed();

	boolean onTouchEvent(MotionEvent event);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
