package com.android.base.graphics;

import android.graphics.RectF;

/**
 * Geometry tests on coordinates.
 */
public class CoordinateService {

	/**
	 * @return whether the coordinate lies in the rectangle, edges included
	 */
	public boolean isInRect(Coordinate c, RectF rect) {
		return c.x >= rect.left && c.x <= rect.right && c.y >= rect.top && c.y <= rect.bottom;
	}
}
