/*
 * Supplies BaseActivity with a ZenvaDorFeedbackService as its UI service and a
 * MessageServiceCustom built for this activity as its message service.
 */
package com.norvenix.literary.activity;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorFeedbackService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

public class FeedbackActivity extends BaseActivity {
	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorFeedbackService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

	

}
