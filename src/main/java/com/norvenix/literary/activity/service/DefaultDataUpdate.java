/*
 * Activity service that passes each updateData call to the UI service cast to DataUpdateUIService.
 * onCreate must run before updateData, because the cast field is set only there and is null until
 * then.
 */
package com.norvenix.literary.activity.service;

import android.app.Activity;
import android.os.Bundle;

import com.android.base.view.BaseActivityService;
import com.common.uiservice.DataUpdateUIService;

public class DefaultDataUpdate<T> extends BaseActivityService implements DataUpdate<T> {
    private DataUpdateUIService<T> dataUpdateService;

    public DefaultDataUpdate(Activity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked for T, so a mismatched element type only shows up later, inside
        // the UI service.
        dataUpdateService = (DataUpdateUIService<T>) uiService;
    }

    @Override
    public void updateData(T resourceEntity) {
        dataUpdateService.updateData(resourceEntity);
    }
}
