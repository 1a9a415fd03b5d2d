package com.android.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.common.service.Service;

/**
 * Broadcast receiver that hands every intent it receives to a service.
 */
public class Receiver extends BroadcastReceiver {

	private Service service;

	public Receiver(Handler handler, Service service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (service != null) {
			try {
				service.service(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
