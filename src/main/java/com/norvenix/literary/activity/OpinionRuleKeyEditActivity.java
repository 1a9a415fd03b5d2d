/*
 * Screen for editing opinion rule keys, backed by ZenvaDorOpinionRuleKeyEditService, with messages
 * handled by MessageServiceCustom; it extends the raw BaseDataUpdateActivity type.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionRuleKeyEditService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

public class OpinionRuleKeyEditActivity extends BaseDataUpdateActivity {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorOpinionRuleKeyEditService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
