/*
 * Forwards plan-list refresh, add-to-plan messages, resource display and plain messages to the UI
 * service cast as a ResourceDetailService.
 */
package com.common.activity.service;

import com.android.base.view.BaseActivity;
import com.android.base.view.UIService;
import com.common.entity.ResourceEntity;
import com.common.uiservice.ResourceDetailService;

public class DefaultResourceDetail extends BaseActivityService implements
		ResourceDetail {
	private ResourceDetailService resourceDetailService = null;

	@Override
	public void init(UIService uiService, BaseActivity activity) {
		super.init(uiService, activity);
		// Reads uiService only after super.init has set it; before init, every forwarding method
		// here sees a null field.
		resourceDetailService = (ResourceDetailService) this.uiService;
	}

	@Override
	public void refreshPlanList() {
		resourceDetailService.refreshPlanList();
	}

	@Override
	public void showAddToPlanMessage(String message) {
		resourceDetailService.showAddToPlanMessage(message);
	}

	@Override
	public void updateToView(ResourceEntity resource) {
		resourceDetailService.updateToView(resource);
	}

	@Override
	public void showMessage(String message) {
		resourceDetailService.showMessage(message);
	}

}
