/*
 * Casts uiService to SuperMarketService on each call and forwards list updates and item clicks; a
 * UI service of another type throws ClassCastException.
 */
package com.common.activity.service;

import com.common.uiservice.SuperMarketService;

public class DefaultSuperMarket extends BaseActivityService implements
		SuperMarket {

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
