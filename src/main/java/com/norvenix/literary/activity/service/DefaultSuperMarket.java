/*
 * Activity service that casts the inherited UI service to SuperMarketService on each call and
 * forwards resource list clicks and list updates to it. It keeps no state of its own.
 */
package com.norvenix.literary.activity.service;

import android.app.Activity;

import com.android.base.view.BaseActivityService;
import com.common.uiservice.SuperMarketService;

public class DefaultSuperMarket extends BaseActivityService implements SuperMarket {

    public DefaultSuperMarket(Activity _baseActivity) {
        super(_baseActivity);
    }

    @Override
    public void resourceListItemClick() {
        SuperMarketService superMarketService = (SuperMarketService) uiService;
        superMarketService.resourceListItemClick();
    }

    @Override
    public void updateResourceList() {
        SuperMarketService superMarketService = (SuperMarketService) uiService;
        superMarketService.updateResourceList();
    }

}
