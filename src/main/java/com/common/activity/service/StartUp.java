/*
 * Start-up contract: show a handler message, offer or perform skip, and move on to login,
 * auto-login or download-manager pages.
 */
package com.common.activity.service;

import android.os.Message;

public interface StartUp extends ActivityService {

	void showMessage(Message msg);

	void showSkip();

	void skip();

	void toLogin(Message msg);

	void toAutoLogin();

	void toDownloadManager();

}
