/*
 * Runs the base data-update screen with ZenvaDorOpinionRuleDetailService as its UI service and no
 * message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionRuleDetailService;

public class OpinionRuleDetailActivity  extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionRuleDetailService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
