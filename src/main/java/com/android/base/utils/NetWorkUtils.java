package com.android.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the device has a network connection, as last checked by setNetworkState.
 */
public class NetWorkUtils {

	public static final AtomicBoolean IS_AVAILABLE_NETWORK = new AtomicBoolean(false);

	public static void setNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		IS_AVAILABLE_NETWORK.set(info != null && info.isConnected());
	}
}
