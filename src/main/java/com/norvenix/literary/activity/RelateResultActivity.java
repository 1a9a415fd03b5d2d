/*
 * Thin activity that pairs ZenvaDorRelateService with MessageServiceCustom; the base class
 * supplies the remaining behavior.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRelateService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Related results screen, backed by ZenvaDorRelateService.
 */
public class RelateResultActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRelateService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
