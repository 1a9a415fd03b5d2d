/*
 * Supplies the base activity with a login UI service and a message service bound to this screen;
 * saving and restoring instance state are left to the base class.
 */
package com.norvenix.literary.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorUserLoginService;
import com.norvenix.literary.activity.service.MessageServiceCustom;
import com.norvenix.literary.activity.service.UserLogin;

/**
 * Login screen from ZenvaDorUserLoginService; back finishes, other keys go to the base class.
 */
public class UserLoginActivity extends BaseActivity  {


	private UserLogin userLogin=null;
	private final String TAG=getClass().getName();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed here: finish() runs and the base class never sees the key, while every
		// other key returns the result of super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            finish();
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	} 

	/**
	 * Both state callbacks only delegate to super, so any state kept across recreation is whatever
	 * the base class saves.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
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
		return new MessageServiceCustom(this);
	}
}
