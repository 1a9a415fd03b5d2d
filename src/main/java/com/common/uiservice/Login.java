/*
 * Login screen update codes, each paired with a fixed int from 0 to 5 that getValue returns.
 */
package com.common.uiservice;

/**
 * 
 * @Description: 登录界面更新常量
 */
public enum Login {
	
	LOGIN(0),
	REGISTER(1),
	SHOW_PROGRESS(2),
	STOP_PROGRESS(3),
	FINISH(4),
	ERROR(5);
	
	private int value;
	
	private Login(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
