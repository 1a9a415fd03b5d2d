/*
 * Registration screen setup: the base activity receives a registration UI service and a message
 * service bound to this activity.
 */
package com.norvenix.literary.activity;

import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRegisterService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Registration screen from ZenvaDorRegisterService; back finishes it, other keys go to the
 * base activity.
 */
public class UserRegisterActivity extends BaseActivity {
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back returns true after finish(), so the base class never handles it; for every other
		// key the result of super is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            finish();
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
		return flag;
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRegisterService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

	
	
}
