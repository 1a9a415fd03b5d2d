/*
 * Thin activity that pairs ZenvaDorPlanChooseClassService with MessageServiceCustom; the base
 * class supplies the rest of the behavior.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPlanChooseClassService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Screen for choosing a class for a plan, backed by ZenvaDorPlanChooseClassService.
 */
public class PlanChooseClassActivity extends BaseDataUpdateActivity<Integer> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorPlanChooseClassService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
