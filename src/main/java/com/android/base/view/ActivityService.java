/*
 * Contract for a helper that an activity drives through its lifecycle, key, menu and result
 * callbacks, plus calls that show messages, errors and a token-timeout prompt.
 */
package com.android.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public interface ActivityService {

	void init(UIService uiService, BaseActivity activity);

	void onCreate(Bundle savedInstanceState);

	void onResume();

	void onRestart();

	void onPause();

	void onDestroy();

	/**
	 * Returns whether the key event was handled.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onCreateOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	void showMessage(String message);

	void showErrorMessage(String result);

	void showPromptForTokenTimeout();

	void onActivityResult(int requestCode, int resultCode, Intent data);

}
