/*
 * Password-change screen driven by ZenvaDorPasswordModifyService, with no message service.
 */
package com.common.activity;

import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPasswordModifyService;

public class PasswordModifyActivity extends BaseActivity{
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only Back, closes the screen, and the true return consumes the
		// event.
		finish();
        return true;
	}

	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorPasswordModifyService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
