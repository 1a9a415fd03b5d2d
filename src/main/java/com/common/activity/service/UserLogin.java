/*
 * Activity service contract adding login and register requests carried in Messages, plus a success
 * callback.
 */
package com.common.activity.service;

import android.os.Message;

public interface UserLogin extends ActivityService {

	void Login(Message message);

	void register(Message message);

	void loginSuccess();
}
