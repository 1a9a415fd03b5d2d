/*
 * UI contract that adds a single save action to the base UIService.
 */
package com.common.uiservice;

import com.android.base.view.UIService;

/**
 * 
 * @Description: 计划更新接口
 */
public interface PlanEditService extends UIService {
	
	void save();

}
