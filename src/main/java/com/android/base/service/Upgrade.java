/*
 * Upgrade check and download states, each with a fixed integer code from 0 to 6.
 */
package com.android.base.service;

public enum Upgrade {
	YES(0),NO(1),FROM_LOCAL(2),FROM_SERVER(3),ING(4),DOWNLOAD_FAILURE(5),DOWNLOAD_SUCCESS(6);
	
	private int value;
	private Upgrade(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
