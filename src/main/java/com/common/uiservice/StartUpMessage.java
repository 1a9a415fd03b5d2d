/*
 * Start-up screen message codes, each paired with a fixed int from 0 to 7 in declaration order,
 * returned by getValue.
 */
package com.common.uiservice;

/**
 * 
 * @Description: 启动界面的常量
 */
public enum StartUpMessage {
	
	SHOW_MESSAGE(0),
	TO_LOGIN(1),
	TO_AUTO_LOGIN(2),
	TO_DOWNLOAD_MANAGER(3),
	TO_FINISH(4),
	NO_NETWORK(5),
	SHOW_SKIP(6),
	SKIP(7);
	
	private int value;
	
	private StartUpMessage(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
