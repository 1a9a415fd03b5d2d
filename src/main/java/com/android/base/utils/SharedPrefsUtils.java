package com.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app, kept in one preferences file.
 */
public class SharedPrefsUtils {

	private static final String PREFS_NAME = "com.android.base.prefs";

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
