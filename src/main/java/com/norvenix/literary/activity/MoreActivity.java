package com.norvenix.literary.activity;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorMoreService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * The main screen's "more" tab: the list of further functions, backed by ZenvaDorMoreService.
 */
public class MoreActivity extends BaseActivity {

	@Override
	public UIService newUIServiceInstance() {
		// Each call returns a new service instance; ZenvaDorMoreService provides this tab's list.
		return new ZenvaDorMoreService();
	}

	@Override
	public MessageService getMessageService() {
		// Each call builds a new MessageServiceCustom bound to this activity.
		return new MessageServiceCustom(this);
	}

}
