package com.norvenix.literary.web;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of one preferences file; the one-argument constructor uses the app's
 * file Constant.USERCHANNEL.
 */
public class SharedPreferencesUtils {

	private SharedPreferences sp;

	public SharedPreferencesUtils(Context context) {
		this(context, Constant.USERCHANNEL);
	}

	public SharedPreferencesUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	/**
	 * Reading a key stored with another type throws ClassCastException.
	 */
	public boolean getValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putValue(String key, boolean value) {
		// commit writes synchronously on the calling thread; the success flag it returns is
		// ignored.
		sp.edit().putBoolean(key, value).commit();
	}

	public void putValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
