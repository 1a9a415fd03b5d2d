/*
 * Login-screen service. onCreate shows any "message" extra, and Login runs the login call on a new
 * thread, reporting progress, success or failure to the handler. loginSuccess opens the main page
 * with the same extras and closes this one. The back key closes the activity, and the menu comes
 * from the UI service's menu resource.
 */
package com.common.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.base.exception.LoginException;
import com.android.base.utils.UIUtils;
import com.android.common.communication.http.Parameters;
import com.common.activity.MainActivity;
import com.common.uiservice.Login;
import com.common.uiservice.UserLoginService;
import com.common.uiservice.dialog.WaittingDialog;

public class DefaultUserLogin extends BaseActivityService implements UserLogin {
	private final String TAG = this.getClass().getName();
	private UserLoginService userLoginService = null;
	private Bundle bundle;
	WaittingDialog waittingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs uiService set by init before onCreate; otherwise userLoginService stays
		// null.
		userLoginService = (UserLoginService) this.uiService;
		Intent intent = baseActivity.getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				String message = bundle.getString("message");
				if (message != null) {
					userLoginService.showMessage(message);
				}
			}
		}
	}

	@Override
	public void Login(Message msg) {
		// Bare codes 3000 here and 4000 after the attempt bracket every login, whether it succeeds
		// or fails.
		UIUtils.sendMessage2Handler(handler, 3000);

		// msg.obj must be a Parameters instance, captured as final for the worker thread.
		final Parameters p = (Parameters) msg.obj;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Start login......");
				UIUtils.sendMessage2Handler(handler,
						Login.SHOW_PROGRESS.getValue());
				try {
					userLoginService.Login(p);
					UIUtils.sendMessage2Handler(handler,
							Login.FINISH.getValue());
				} catch (LoginException e) {
					UIUtils.sendMessage2Handler(handler,
							Login.ERROR.getValue(), e.getMessage());
					e.printStackTrace();
				}
				UIUtils.sendMessage2Handler(handler, 4000);
			}
		}).start();
	}

	@Override
	public void register(Message msg) {

	}

	@Override
	public void loginSuccess() {
		// Finishing after nextPage takes the login screen off the back stack.
		UIUtils.nextPage(baseActivity, MainActivity.class, bundle);
		baseActivity.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuId = userLoginService.getOptionsActionsID();
		MenuInflater inflater = baseActivity.getMenuInflater();
		// Returning true makes the inflated menu show.
		inflater.inflate(menuId, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return userLoginService.optionsActionsHandle(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			baseActivity.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
