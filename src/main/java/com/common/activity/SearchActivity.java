/*
 * Search screen driven by ZenvaDorSearchService. Back closes it, and every other key goes to the
 * base class.
 */
package com.common.activity;

import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorSearchService;

public class SearchActivity extends BaseActivity{
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorSearchService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
