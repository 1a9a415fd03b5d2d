/*
 * UI contract for setting up a market screen and refreshing its data, recent items and resource
 * list.
 */
package com.common.uiservice;

import com.android.base.view.UIService;

public interface SuperMarketService extends UIService {
	void initSuperMarketUI();
	void updateData();
	void updateRecentlyData();
	void updateResourceList();
	void resourceListItemClick();//点击最近浏览与更新接口
}
