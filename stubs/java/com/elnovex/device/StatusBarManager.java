package com.elnovex.device;

import android.graphics.Color;

/**
 * Stand-in for the pen device's status bar service. On the device, android.app.StatusBarManager
 * (a ROM class) also holds the pen the user picked in the status bar for each app (its colour and
 * width) and shows or hides the pen button for an app. android-all's StatusBarManager has none of
 * these methods, so callers use this class instead of the system service: the pen is black and
 * 3 px wide, and there is no pen button to show.
 */
public class StatusBarManager {

	public int getCurrentPenColor(String packageName) {
		return Color.BLACK;
	}

	public float getCurrentPenWidth(String packageName) {
		return 3f;
	}

	public void requestPen(String packageName, boolean show) {
	}
}
