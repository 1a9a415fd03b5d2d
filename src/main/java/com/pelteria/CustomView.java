/*
 * Interface for a view that is handed a MapDrawer and an EventService and can be asked to render
 * again.
 */
package com.pelteria;

import com.android.base.view.custom.EventService;

/**
 * 自定义视图接口
 * 
 * 依赖:绘画器 MapDrawer
 * 
 * @Title: CustomView.java
 *
 */
public interface CustomView {
	public void setDrawer(MapDrawer mapDrawer);
	public void setEventService(EventService eventService);
	public void requestRender();
}
