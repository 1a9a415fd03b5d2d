/*
 * Activity service contract adding plan-list refresh, an add-to-plan message and display of a
 * ResourceEntity.
 */
package com.common.activity.service;

import com.common.entity.ResourceEntity;

public interface ResourceDetail extends ActivityService {

	void refreshPlanList();

	void showAddToPlanMessage(String message);

	void updateToView(ResourceEntity resource);
}
