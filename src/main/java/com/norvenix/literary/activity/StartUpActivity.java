/*
 * Startup screen setup: the base activity receives a ZenvaDorStartUpService and a
 * MessageServiceCustom bound to this activity, both created anew on every call, and nothing else
 * is overridden.
 */
package com.norvenix.literary.activity;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorStartUpService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Startup screen; all behaviour comes from ZenvaDorStartUpService and the base activity.
 */
public class StartUpActivity  extends BaseActivity  {


	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorStartUpService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}
}
