/*
 * Login screen driven by ZenvaDorUserLoginService. It keeps the base service as a UserLogin.
 */
package com.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.activity.service.UserLogin;
import com.common.uiservice.zenvador.ZenvaDorUserLoginService;

public class UserLoginActivity extends BaseActivity {
	private final String TAG = getClass().getName();

	private UserLogin userLogin = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate returns. The cast throws unless the base's service object is a
		// UserLogin.
		userLogin = (UserLogin) super.getActivityService();
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); // 结束当前activity
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Saving and restoring state only defer to the base class and add no fields of their own.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorUserLoginService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
