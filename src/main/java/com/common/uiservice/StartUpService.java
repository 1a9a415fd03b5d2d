/*
 * UI contract for a start-up screen: auto-login check and calls, showing a Message and showing a
 * skip option.
 */
package com.common.uiservice;

import android.os.Message;

import com.android.base.exception.LoginException;
import com.android.base.view.UIService;

public interface StartUpService extends UIService {
	void autoLoginAfter() throws InterruptedException;
	void showMessage(Message message);
	void autoLogin() throws LoginException;
	boolean isAutoLogin();
	void showSkip();
}
