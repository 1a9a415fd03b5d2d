/*
 * Entry activity that shows a MapView and stores the open and close node bitmaps in NodeService.
 * It then builds a DefaultEventService and a MapService with the screen's display metrics. Map
 * loading starts last, from the URL held in the pelteriaDemoMap string resource, after the view
 * and the bitmaps are in place.
 */
package com.pelteria;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.base.utils.UIUtils;

/**
 * 入口
 */
public class MainActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapView view = new MapView(this);
		setContentView(view);
		Resources res = getResources();
		NodeService.close = BitmapFactory.decodeResource(res, R.drawable.common_node_close);
		NodeService.open = BitmapFactory.decodeResource(res, R.drawable.common_node_open);
		DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
		DefaultEventService eventService = new DefaultEventService();
		MapService mapService = new MapService(view,eventService,dm);
		String url = getString(R.string.pelteriaDemoMap);
		// Loads the map over the network from the address set in the string pelteriaDemoMap.
		mapService.startEngineFromUrl(url);
	}
}
