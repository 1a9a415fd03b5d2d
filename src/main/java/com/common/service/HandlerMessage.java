/*
 * Names four handler message kinds, each with a fixed int code from 0 to 3 read through getValue.
 */
package com.common.service;

enum HandlerMessage{
    //展示提示消息
    showMessage(0),
    //登录超时
    loginError(1),
    //展示等待界面
    showLoginWait(2),
    //关闭等待界面
    stopLoginWait(3);
    
    private int value;
    
    private HandlerMessage(int value){
    	this.value = value;
    }
    
	public int getValue() {
		return value;
	}
}
