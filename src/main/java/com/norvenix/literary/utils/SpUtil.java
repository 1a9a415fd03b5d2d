/*
 * Reads and writes string and boolean values in the private "dataprogress" preferences file, which
 * is opened afresh on each call through the application context.
 */
package com.norvenix.literary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norvenix.literary.activity.AppInit;

/**
 * Description sp工具类
 * 
 */
public class SpUtil {
	
	public static void put(String key, String value) {
		SharedPreferences sp = AppInit.getContext().getSharedPreferences("dataprogress", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		edit.putString(key, value).commit();
	}
	
	public static void put(String key, boolean value) {
		SharedPreferences sp = AppInit.getContext().getSharedPreferences("dataprogress", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences sp = AppInit.getContext().getSharedPreferences("dataprogress", Context.MODE_PRIVATE);
		// Reading a key that was stored under the other type throws ClassCastException, as
		// SharedPreferences does.
		return sp.getBoolean(key, defValue);
	}
	
	public static String getString(String key, String defValue) {
		SharedPreferences sp = AppInit.getContext().getSharedPreferences("dataprogress", Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

}
