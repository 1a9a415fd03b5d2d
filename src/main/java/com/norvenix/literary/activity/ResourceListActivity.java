package com.norvenix.literary.activity;

import android.view.KeyEvent;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorResourceListService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Screen whose content comes from ZenvaDorResourceListService; this class only picks the
 * service, the message handler and back-key handling.
 */
public class ResourceListActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key is consumed; every other key returns false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag=true;
			finish();
		}

		return flag;
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorResourceListService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}
}
