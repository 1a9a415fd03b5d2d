/*
 * Thin activity whose only job is to pair ZenvaDorOpinionResourcesService with
 * MessageServiceCustom; BaseDataUpdateActivity drives the rest.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionResourcesService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Opinion resources screen; all of its behavior comes from ZenvaDorOpinionResourcesService.
 */
public class OpinionResourcesActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionResourcesService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
