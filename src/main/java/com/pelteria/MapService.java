/*
 * Sets up the map engine on a CustomView. It binds an event service, picks the MapConfig keyed by
 * screen size, initialises NodeService, installs a MapDrawer and creates a parser. The start
 * methods parse the map data, set the action to Paint_Root and request a render, which makes
 * MapDrawer lay out the root.
 */
package com.pelteria;

import android.util.DisplayMetrics;

import com.android.base.view.custom.CustomView;
import com.android.base.view.custom.Drawer;
import com.android.base.view.custom.EventService;
import com.common.parser.DataParser;

/**
 * 知识点图谱引擎
 */
public class MapService {
	private CustomView customView;
	private DataParser dataParser;

	public MapService(CustomView customView, EventService customEventService, DisplayMetrics dm) {
		this.customView = customView;
		if (customEventService == null) {
			customEventService = new DefaultEventService();
		}
		init(customView, customEventService, dm);
	}

	private void init(CustomView view, EventService customEventService, DisplayMetrics dm) {
		customEventService.setCustomView(view);
		customView.setEventService(customEventService);

		// The key has the form "heightxwidth", e.g. "1920x1080"; a size with no entry passes a
		// null config to NodeService.init.
		String key = new StringBuilder().append(dm.heightPixels).append("x").append(dm.widthPixels).toString();
		MapConfig config = NodeService.configs.get(key);
		NodeService.init(dm, config);

		// Reads NodeService.open, so it must come after NodeService.init; the icon height becomes
		// the sibling gap.
		Drawer drawer = new MapDrawer(view, NodeService.config, NodeService.open.getHeight());
		view.setDrawer(drawer);

		dataParser = new DefaultDataParser(NodeService.config);
	}

	/**
	 * 通过url启动知识点图谱
	 * 
	 * @param url
	 */
	public void startEngineFromUrl(final String url) {
		// Parses on a background thread; the render request is issued from that thread once
		// parsing returns.
		new Thread() {
			@Override
			public void run() {
				dataParser.parseFromUrl(url);
				requestRender();
			}
		}.start();
	}

	/**
	 * 通过字符串内容启动知识点图谱
	 * 
	 * @param content
	 */
	public void startEngineFromString(String content) {
		dataParser.parseFromString(content);
		requestRender();
	}

	private void requestRender() {
		NodeService.action = PaintAction.Paint_Root;
		customView.requestRender();
	}

	public void startEngine(String url) {
	}
}
