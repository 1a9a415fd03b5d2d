/*
 * Supplies ZenvaDorPasswordModifyService as the UI service and MessageServiceCustom for messages,
 * and closes the screen on key presses.
 */
package com.norvenix.literary.activity;

import android.view.KeyEvent;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPasswordModifyService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Password change screen, backed by ZenvaDorPasswordModifyService.
 */
public class PasswordModifyActivity extends BaseActivity {
    
	@Override
    public UIService newUIServiceInstance() {
        return new ZenvaDorPasswordModifyService();
    }

    @Override
    public MessageService getMessageService() {
        return new MessageServiceCustom(this);
    }
    
    // 任意按键都关闭当前页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	finish();
    	// Returning true consumes the key, so the default key handling does not also run after
    	// finish.
    	return true;
    }
    
}
