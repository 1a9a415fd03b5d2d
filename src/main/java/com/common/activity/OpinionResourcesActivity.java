/*
 * Runs the base data-update screen with ZenvaDorOpinionResourcesService as its UI service and no
 * message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionResourcesService;

public class OpinionResourcesActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionResourcesService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
