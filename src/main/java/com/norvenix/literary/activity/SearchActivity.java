/*
 * Search screen setup that gives the base activity a ZenvaDorSearchService and a custom message
 * service bound to this activity.
 */
package com.norvenix.literary.activity;

import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorSearchService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Search screen driven by ZenvaDorSearchService; back finishes it, other keys go to the base
 * activity.
 */
public class SearchActivity extends BaseActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// For back, finish() runs and true is returned without calling super, so the base class's
		// own key handling is skipped for that key only.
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
		return new ZenvaDorSearchService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}
}
