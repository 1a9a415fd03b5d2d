/*
 * Storage contract for download records and their per-block thread records, which DownLoadService
 * uses to save, reload, update and delete them. After saving, that caller reads the record back
 * through loadDownLoadInfo to learn its id, and it deletes thread rows by downloadId together with
 * the parent row.
 */
package com.common.service.download;

import java.util.List;

public interface DownDBService {
	public void open();
	public void close();
	public List<DownLoadInfo> loadDownLoads(String user);
	public DownLoadInfo loadDownLoadInfo(DownLoadInfo info);
	public void saveDownLoadInfo(DownLoadInfo dlInfo);
	public void saveDownloadThreadInfo(DownloadThreadInfo thInfo);
	public boolean updateDownLoadThreadInfo(DownloadThreadInfo downloadThreadInfo,String filed,String[] filedValue);
	public boolean updateDownloadInfo(DownLoadInfo downLoadInfo,String filed,String[] filedValue);
	public int deleteDownLoadInfo(String whereClause,String []whereArgs);
	public int deleteDownLoadThreadInfo(String whereClause,String[] whereArgs);
	public DownloadThreadInfo loadDownLoadThreadInfo(String whereClause,String[] whereArgs);
	public List<DownloadThreadInfo> loadThreadInfoByDownloadId(long downId);
	public List<DownLoadInfo> getDownLoadInfosByUser(DownLoadInfo dfo);
	public void deleteDownloadInfo(DownLoadInfo dlInfo);
	public DownLoadInfo getDownloadInfoByCoursewareId(String coursewareId, String user);
}
