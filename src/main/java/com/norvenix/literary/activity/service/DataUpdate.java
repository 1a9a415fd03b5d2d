/*
 * Activity service contract that takes one value of type T through updateData.
 */
package com.norvenix.literary.activity.service;

import com.android.base.view.ActivityService;

public interface DataUpdate<T> extends ActivityService {
    public void updateData(T data);
}
