package com.android.base.graphics;

import android.graphics.RectF;

/**
 * RectF that can also be built around two coordinates.
 */
public class RectF_Extended extends RectF {

	public RectF_Extended() {
		super();
	}

	public RectF_Extended(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}

	/**
	 * The box from start to end, padded by space on every side.
	 */
	public RectF_Extended(Coordinate start, Coordinate end, float space) {
		super(start.x - space, start.y - space, end.x + space, end.y + space);
	}
}
