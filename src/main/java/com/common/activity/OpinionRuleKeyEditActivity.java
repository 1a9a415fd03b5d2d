/*
 * Runs the base data-update screen, using the raw generic type, with
 * ZenvaDorOpinionRuleKeyEditService as its UI service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionRuleKeyEditService;

public class OpinionRuleKeyEditActivity  extends BaseDataUpdateActivity {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionRuleKeyEditService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
