package com.android.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

	/**
	 * @return the decoded image file, or null if it is missing or unreadable
	 */
	public static Bitmap loadLocalImage(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
