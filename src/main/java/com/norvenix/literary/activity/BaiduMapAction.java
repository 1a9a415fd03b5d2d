/*
 * Declares a contract for loading map resources at string coordinates, locating and timing.
 */
package com.norvenix.literary.activity;

public interface BaiduMapAction {

	// 加载适应百度地图的各种资源
	public void loadResourcesForMap(String lat, String lon);

	// 执行定位
	public void performAddress();

	// 执行定时
	public void performTime();
}
