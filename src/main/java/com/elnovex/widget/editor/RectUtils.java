/*
 * Turns two corner points into a rectangle: normalizedRect sorts them into proper left, top, right
 * and bottom order, and squareRect cuts the span down to a square.
 */
package com.elnovex.widget.editor;

import android.graphics.RectF;

public class RectUtils {

	public static RectF normalizedRect(float x1, float y1, float x2, float y2) {
		RectF rect = new RectF(x1, y1, x2, y2);
		rect.sort();
		return rect;
	}

	/**
	 * The side is min(|x2-x1|, |y2-y1|). The square keeps its corner at (x1, y1) and grows toward
	 * (x2, y2). For example, (10,10)->(0,4) gives width 10 and height 6, so x = 0 + 4 and the
	 * result is (4,4,10,10).
	 */
	public static RectF squareRect(float x1, float y1, float x2, float y2) {
		float x;
		float y;
		float width;
		float height;
		// Each branch takes the top-left point from the two corners, then shifts it so the
		// shortened side still ends at x1 or y1.
		if ((x1 > x2) && (y1 > y2)) {
			x = x2;
			y = y2;
			width = x1 - x2;
			height = y1 - y2;

			if (width < height) {
				y = y2 + (height - width);
				height = width;
			} else {
				x = x2 + (width - height);
				width = height;
			}

		} else if ((x1 > x2) && (y1 <= y2)) {
			x = x2;
			y = y1;
			width = x1 - x2;
			height = y2 - y1;

			if (width < height) {
				height = width;
			} else {
				x = x2 + (width - height);
				width = height;
			}

		} else if ((x1 <= x2) && (y1 > y2)) {
			x = x1;
			y = y2;
			width = x2 - x1;
			height = y1 - y2;

			if (width < height) {
				y = y2 + (height - width);
				height = width;
			} else {
				width = height;
			}
		} else {
			x = x1;
			y = y1;
			width = x2 - x1;
			height = y2 - y1;

			if (width < height) {
				height = width;
			} else {
				width = height;
			}

		}
		return new RectF(x, y, x + width, y + height);
	}
}
