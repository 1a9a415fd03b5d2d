/*
 * Closes itself on the back key rather than passing that key to BaseActivity, and fills the
 * base-class hooks for building its interface and its message service.
 */
package com.common.activity;

import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRegisterService;

/**
 * Registration screen whose UI comes from ZenvaDorRegisterService; it supplies no message
 * service.
 */
public class UserRegisterActivity extends BaseActivity  {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true, so BaseActivity never sees that key; every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRegisterService();
	}

	@Override
	public MessageService getMessageService() {		return null;
	}
}
