package com.common.service.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one thread's block of the file with a ranged GET, from where it stopped last time,
 * into the temporary file; the thread's progress is saved as it goes. The last thread to finish
 * renames the file and marks the download finished. A pause (or another thread's failure) stops it.
 */
public class DownloadThread extends Thread {

	private URL url;
	private DownLoadInfo downLoadInfo;
	private DownloadThreadInfo threadInfo;
	private DownLoadService downLoadService;

	public DownloadThread(URL url, DownLoadInfo downLoadInfo, DownloadThreadInfo threadInfo, DownLoadService downLoadService) {
		this.url = url;
		this.downLoadInfo = downLoadInfo;
		this.threadInfo = threadInfo;
		this.downLoadService = downLoadService;
	}

	@Override
	public void run() {
		// Resumes after the bytes already saved. For example, startPos 0 with downLength 4096
		// gives start 4096.
		long start = threadInfo.startPos + threadInfo.downLength;
		// Inclusive end; the last block is clipped to the file. For example, blockSize 1000,
		// totalSize 2500 and startPos 2000 give end 2499.
		long end = Math.min(threadInfo.startPos + downLoadInfo.blockSize, downLoadInfo.totalSize) - 1;
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile file = null;
		try {
			// A block that is already complete sends no request and goes straight to the finished
			// check.
			if (start <= end) {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Only 206 is accepted. A 200 would send the whole file from byte 0 into this
				// block's range.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("服务器不支持分段下载 , 服务器响应返回码：" + conn.getResponseCode());
				}
				in = conn.getInputStream();
				file = new RandomAccessFile(downLoadInfo.getsaveTempFileName(), "rw");
				// Each thread writes only its own range of the shared temporary file.
				file.seek(start);
				byte[] buffer = new byte[8192];
				long saved = System.currentTimeMillis();
				int n;
				// Status is checked before every read, so a pause or failure stops within one
				// buffer.
				while (!isStopped() && (n = in.read(buffer)) != -1) {
					file.write(buffer, 0, n);
					threadInfo.downLength += n;
					downLoadService.appendDownLoadSize(n);
					// Progress is saved at most once a second, plus once more after the loop.
					if (System.currentTimeMillis() - saved >= 1000) {
						downLoadService.updateDownLoadThreadInfo(threadInfo);
						saved = System.currentTimeMillis();
					}
				}
			}
			// Finished only when the whole range is written. A pause leaves it false.
			threadInfo.finish = threadInfo.startPos + threadInfo.downLength > end;
			downLoadService.updateDownLoadThreadInfo(threadInfo);
			if (threadInfo.finish) {
				downLoadInfo.setDownloadFinish();
			}
		} catch (IOException e) {
			e.printStackTrace();
			downLoadInfo.status.set(DownLoad.FAILURE.getValue());
			downLoadInfo.error = e.getMessage();
			downLoadService.updateDownLoadThreadInfo(threadInfo);
		} finally {
			close(file);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs after success, pause and failure alike.
		downLoadService.updateDownLoadInfo(downLoadInfo);
	}

	private boolean isStopped() {
		int status = downLoadInfo.status.get();
		return status == DownLoad.PAUSE.getValue() || status == DownLoad.FAILURE.getValue();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
