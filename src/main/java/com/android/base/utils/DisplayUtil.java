package com.android.base.utils;

/**
 * Unit conversions for the screen.
 */
public class DisplayUtil {

	public static int dip2px(float dip, float density) {
		return (int) (dip * density + 0.5f);
	}
}
