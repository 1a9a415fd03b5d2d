/*
 * Activity service contract with two calls: handling a resource list item click and updating that
 * list.
 */
package com.norvenix.literary.activity.service;

import com.android.base.view.ActivityService;

public interface SuperMarket extends ActivityService {
    public void resourceListItemClick();
    public void updateResourceList();
}
