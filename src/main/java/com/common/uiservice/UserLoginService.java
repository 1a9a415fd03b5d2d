/*
 * UI contract with one login call that takes request Parameters and may throw LoginException.
 */
package com.common.uiservice;

import com.android.base.exception.LoginException;
import com.android.base.view.UIService;
import com.android.common.communication.http.Parameters;

public interface UserLoginService extends UIService{

	void Login(Parameters parameters) throws LoginException;
}
