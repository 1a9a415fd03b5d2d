/*
 * Holds the state of one download: source URL, target path, total and downloaded byte counts,
 * status and per-thread block records. status and downLoadSize are atomic holders so they can be
 * read and changed from several threads. The finished file is produced by renaming a .temp file
 * once the downloaded count reaches the total.
 */
package com.common.service.download;

import com.common.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownLoadInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public long id = -1;
	public String user;
	public String url;// 文件下载地址
	public String savePath;// 文件保存路径目录
	public String saveFileName;// 文件保存名称
	public long totalSize = 0; // 文件总大小
	public String from="new";
	public int threadNum; // 下载线程数
	public long blockSize;//每个线程下载的数据大小
	public String error;
	public String coursewareId;
	public String imageUrl;
	public String fileName;
	public String type;
	public Timestamp times;
	/**
	 * Holds a DownLoad value; the starting 0 matches no constant until a constructor or caller
	 * sets one.
	 */
	public AtomicInteger status = new AtomicInteger(0);
	public AtomicLong downLoadSize = new AtomicLong(0);
	private String saveTempFileName;
	private String filePathName;
	private List<DownloadThreadInfo> downloadThreadInfos;
	public DownLoadInfo(){}
	public DownLoadInfo(String url,String savePath,String saveFile,int blockSize) {
		status.set(DownLoad.ING.getValue());
		this.url = url;
		this.savePath = savePath;
		this.saveFileName = saveFile;
		this.threadNum = 1;
		this.blockSize = blockSize;
		this.saveTempFileName = Utils.pathAppendFileName(savePath,this.saveFileName + ".temp");
		this.filePathName = Utils.pathAppendFileName(savePath, this.saveFileName);
	}
	/**
	 * Computed once and cached, so a later change to savePath or saveFileName does not change the
	 * returned path.
	 */
	public String getFilePathName(){
		if(filePathName == null){
			filePathName = Utils.pathAppendFileName(savePath, saveFileName);
		}
		return filePathName;
	}
	protected String getsaveTempFileName(){
		if(saveTempFileName == null){
			saveTempFileName = Utils.pathAppendFileName(savePath,saveFileName + ".temp");
		}
		return saveTempFileName;
	}
	/**
	 * Example: totalSize 1000 and downLoadSize 250 give 25. FINISH always reports 100, and a size
	 * of 0 reports 0 rather than dividing by zero.
	 */
	public int getPercentage(){
		if(totalSize == 0){
			return 0;
		}
		return status.get() == DownLoad.FINISH.getValue()?100:(int)(downLoadSize.get()*100/totalSize);
	}
	/**
	 * Returns a new list copied under the list's lock, so callers can iterate while the list
	 * changes; the elements are shared, not copied.
	 */
	public List<DownloadThreadInfo> getDownloadThreadInfos() {
		if(downloadThreadInfos != null){
			List<DownloadThreadInfo> list = new ArrayList<DownloadThreadInfo>();
			synchronized(downloadThreadInfos){
				for (DownloadThreadInfo info : downloadThreadInfos) {
					list.add(info);
				}
			}
			return list;
		}
		return null;
	}
	public void setDownloadThreadInfos(List<DownloadThreadInfo> downloadThreadInfos) {
		this.downloadThreadInfos = downloadThreadInfos;
	}
	/**
	 * Marks FINISH only when the .temp file is renamed; a short count or a failed rename leaves
	 * status unchanged.
	 */
	public boolean setDownloadFinish(){
		if(downLoadSize.longValue() >= totalSize){
			File file = new File(this.getFilePathName());
			File tempFile = new File(this.getsaveTempFileName());
			if(tempFile.renameTo(file)){
				status.set(DownLoad.FINISH.getValue());
				return true;
			}
		}
		return false;
	}
}
