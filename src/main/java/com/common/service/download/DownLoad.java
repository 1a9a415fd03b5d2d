package com.common.service.download;

/**
 * getValue() is the number kept in DownLoadInfo.status. Values start at 1, so the initial 0
 * matches none of them.
 */
public enum DownLoad {
	WAITING/*等待下载*/(1), PAUSE/*暂停下载*/(2), ING/*正在下载*/(3), FINISH/*下载成功*/(4),FAILURE/*下载失败*/(5);
	private DownLoad(int value){
		this.value = value;
	}
	private int value;
	public int getValue() {
		return value;
	}
}
