package com.norvenix.literary.activity;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPlanEditService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Screen to add or edit a personal plan, backed by ZenvaDorPlanEditService.
 */
public class PlanEditActivity extends BaseActivity {

	@Override
	public UIService newUIServiceInstance() {
		// Each call returns a new service instance; ZenvaDorPlanEditService provides the plan
		// form.
		return new ZenvaDorPlanEditService();
	}

	@Override
	public MessageService getMessageService() {
		// Each call builds a new MessageServiceCustom bound to this activity.
		return new MessageServiceCustom(this);
	}

}
