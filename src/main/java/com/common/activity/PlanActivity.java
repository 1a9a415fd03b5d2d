/*
 * Runs the base data-update screen, typed to Integer, with ZenvaDorPlanService as its UI service
 * and no message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPlanService;

public class PlanActivity extends BaseDataUpdateActivity<Integer> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorPlanService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
