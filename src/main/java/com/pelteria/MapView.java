package com.pelteria;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.base.view.custom.CustomView;
import com.android.base.view.custom.Drawer;
import com.android.base.view.custom.EventService;

/**
 * 知识点图谱视图: draws through its Drawer (MapDrawer) and hands every touch to its EventService.
 * Draws and touches stay on the UI thread; requestRender may be called from any thread.
 */
public class MapView extends View implements CustomView {

	private Drawer drawer;

	private EventService eventService;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDrawer(Drawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void setEventService(EventService eventService) {
		this.eventService = eventService;
	}

	/**
	 * Asks for a redraw on the UI thread; never draws on the caller's thread. Requests made before
	 * the view is shown are met by its first draw.
	 */
	@Override
	public void requestRender() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (eventService == null) {
			return super.onTouchEvent(event);
		}
		return eventService.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawer != null) {
			drawer.draw(canvas);
		}
	}
}
