/*
 * UI contract to display a ResourceEntity, show an add-to-plan message and refresh the plan list.
 */
package com.common.uiservice;

import com.android.base.view.UIService;
import com.common.entity.ResourceEntity;

public interface ResourceDetailService extends UIService {
	
	void updateToView(ResourceEntity entity);
	void showAddToPlanMessage(String message);
	void refreshPlanList();
}
