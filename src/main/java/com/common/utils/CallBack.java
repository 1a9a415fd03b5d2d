/*
 * Declares a single callback method that takes no arguments and returns nothing.
 */
package com.common.utils;

public interface CallBack {
	void callBack();
}
