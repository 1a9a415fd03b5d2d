package com.norvenix.literary.web;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages.
 */
public class ToastUtils {

	/**
	 * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(Context context, String message, int duration) {
		// Must run on a thread with a Looper, usually the main thread.
		Toast.makeText(context, message, duration).show();
	}
}
