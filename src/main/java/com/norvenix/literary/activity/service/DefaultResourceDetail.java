/*
 * Activity service for a resource detail screen. It passes resource display, add-to-plan messages,
 * plan list refreshes and plain messages straight to a ResourceDetailService. init sets that
 * service from the inherited UI service after super.init, so init must run before any of these
 * calls; until then the field is null.
 */
package com.norvenix.literary.activity.service;

import android.app.Activity;

import com.android.base.view.BaseActivity;
import com.android.base.view.BaseActivityService;
import com.android.base.view.UIService;
import com.common.entity.ResourceEntity;
import com.common.uiservice.ResourceDetailService;

public class DefaultResourceDetail extends BaseActivityService implements ResourceDetail {

    private ResourceDetailService resourceDetailService = null;

    public DefaultResourceDetail(Activity _baseActivity) {
        super(_baseActivity);
    }

    public void init(UIService _uiService, BaseActivity _baseActivity) {
        super.init(_uiService);
        resourceDetailService = (ResourceDetailService) uiService;
    }

    @Override
    public void updateToView(ResourceEntity resourceEntity) {
        resourceDetailService.updateToView(resourceEntity);
    }

    @Override
    public void showAddToPlanMessage(String message) {
        resourceDetailService.showAddToPlanMessage(message);
    }

    @Override
    public void refreshPlanList() {
        resourceDetailService.refreshPlanList();
    }

    public void showMessage(String message) {
        resourceDetailService.showMessage(message);
    }
}
