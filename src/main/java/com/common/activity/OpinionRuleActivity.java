/*
 * Runs the base data-update screen with ZenvaDorOpinionRuleService as its UI service and no
 * message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionRuleService;

public class OpinionRuleActivity extends BaseDataUpdateActivity<Object>{

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionRuleService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
