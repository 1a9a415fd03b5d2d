/*
 * Activity service contract adding resource-list refresh and list-item click handling.
 */
package com.common.activity.service;

public interface SuperMarket extends ActivityService {

	void updateResourceList();

	void resourceListItemClick();

}
