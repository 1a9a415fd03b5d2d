/*
 * Thin activity that pairs ZenvaDorOpinionRuleDetailService with MessageServiceCustom, leaving the
 * screen's work to those services and its base class.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionRuleDetailService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Opinion rule detail screen; all of its behavior comes from
 * ZenvaDorOpinionRuleDetailService.
 */
public class OpinionRuleDetailActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionRuleDetailService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
