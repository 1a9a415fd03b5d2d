/*
 * Runs the base data-update screen with ZenvaDorRelateService as its UI service and no message
 * service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRelateService;

public class RelateResultActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRelateService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
