/*
 * Forwards updateData to the UI service, viewed as a DataUpdateUIService.
 */
package com.common.activity.service;

import android.os.Bundle;

import com.common.uiservice.DataUpdateUIService;

public class DefaultDataUpdate<T> extends BaseActivityService implements
		DataUpdate<T> {

	private DataUpdateUIService<T> dataUpdateService = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast runs only here, so updateData before onCreate meets a null field, and a UI
		// service of another type throws ClassCastException.
		dataUpdateService = (DataUpdateUIService<T>) uiService;
	}

	@Override
	public void updateData(T data) {
		dataUpdateService.updateData(data);
	}

}
