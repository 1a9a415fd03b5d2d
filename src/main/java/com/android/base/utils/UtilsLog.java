package com.android.base.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class UtilsLog {

	private static final String TAG = "literary";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
