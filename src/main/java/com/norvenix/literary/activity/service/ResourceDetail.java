/*
 * Activity service contract for a resource detail screen: showing a resource entity, showing an
 * add-to-plan message and refreshing the plan list.
 */
package com.norvenix.literary.activity.service;

import com.android.base.view.ActivityService;
import com.common.entity.ResourceEntity;

public interface ResourceDetail extends ActivityService {
    public void updateToView(ResourceEntity resourceEntity);
    public void showAddToPlanMessage(String message);
    public void refreshPlanList();


}
