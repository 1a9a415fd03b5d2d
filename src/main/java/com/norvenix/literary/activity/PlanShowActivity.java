/*
 * Thin activity that pairs ZenvaDorPlanShowService with MessageServiceCustom; the base class
 * supplies the remaining behavior.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorPlanShowService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Plan display screen with Integer data, backed by ZenvaDorPlanShowService.
 */
public class PlanShowActivity extends BaseDataUpdateActivity<Integer> {

    @Override
    public UIService newUIServiceInstance() {
        return new ZenvaDorPlanShowService();
    }
    
    @Override
    public MessageService getMessageService() {
        return new MessageServiceCustom(this);
    }

}
