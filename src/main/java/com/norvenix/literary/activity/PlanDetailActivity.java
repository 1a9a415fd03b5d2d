/*
 * Thin activity that pairs ZenvaDorPlanDetailService with MessageServiceCustom; the base class
 * supplies the remaining behavior.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPlanDetailService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Plan detail screen with Integer data, backed by ZenvaDorPlanDetailService.
 */
public class PlanDetailActivity extends BaseDataUpdateActivity<Integer> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorPlanDetailService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}

}
