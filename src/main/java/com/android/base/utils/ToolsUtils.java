package com.android.base.utils;

/**
 * String helpers.
 */
public class ToolsUtils {

	/**
	 * @return the part of the address after its last '/'
	 */
	public static String getFileNameFromAddress(String address) {
		return address.substring(address.lastIndexOf('/') + 1);
	}
}
