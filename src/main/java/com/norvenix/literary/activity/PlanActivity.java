/*
 * Thin activity that pairs ZenvaDorPlanService with MessageServiceCustom; BaseDataUpdateActivity
 * supplies everything else.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPlanService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Plan screen with Integer data, backed by ZenvaDorPlanService.
 */
public class PlanActivity extends BaseDataUpdateActivity<Integer> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorPlanService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
