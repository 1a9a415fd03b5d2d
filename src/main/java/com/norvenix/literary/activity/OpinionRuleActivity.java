/*
 * Thin activity that pairs ZenvaDorOpinionRuleService with MessageServiceCustom, leaving the
 * screen logic to those two services.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionRuleService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Opinion rule screen; all of its behavior comes from ZenvaDorOpinionRuleService.
 */
public class OpinionRuleActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {		
		return new ZenvaDorOpinionRuleService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
