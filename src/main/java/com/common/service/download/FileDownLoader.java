/*
 * Wraps one download. The constructor builds a DownLoadService over the given DownLoadInfo and
 * DownDBService, and init, download and pause forward to it, passing its exceptions through.
 */
package com.common.service.download;

import java.io.IOException;

public class FileDownLoader {

	public static final String TAG = "cn.android.common.download.FileDownLoader";
	private DownLoadInfo downLoadInfo;
	private DownDBService downDBService;
	private DownLoadService service;

	public FileDownLoader(DownLoadInfo downLoadEntity, DownDBService downDBService) {
		downLoadInfo = downLoadEntity;
		this.downDBService = downDBService;
		// The service receives the same info and DB objects that the getters return, so both sides
		// share state.
		service = new DownLoadService(this.downDBService, downLoadInfo);
	}

	public void init() throws IOException {
		service.initDownloadInfos();
	}

	public void download() throws Exception {
		service.startDownLoadThreads();
	}

	public void pause() {
		service.pause();
	}

	public DownLoadInfo getDownLoadInfo() {
		return downLoadInfo;
	}

	public DownDBService getDownDBService() {
		return downDBService;
	}

}
