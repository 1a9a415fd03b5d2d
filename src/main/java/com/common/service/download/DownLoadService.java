/*
 * Prepares and runs a block-split HTTP download for one DownLoadInfo, persisting it through
 * DownDBService. initDownloadInfos probes the URL for size and file name, divides the size into
 * threadNum blocks and saves one thread record per block. initDownloadThreads does the same when
 * startDownLoadThreads finds no block records. startDownLoadThreads then starts a DownloadThread
 * for each unfinished block, passing this service along, and appendDownLoadSize adds to the shared
 * byte count.
 */
package com.common.service.download;

import android.util.Log;

import com.common.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadService {

	private DownLoadInfo downLoadInfo;
	private DownDBService downDBService;
	/**
	 * Sized from threadNum in the constructor, so threadNum must be set before construction; slots
	 * fill in the order threads start, not by block number.
	 */
	private DownloadThread downloadThreads[];
	public DownloadThread[] getDownloadThreads() {
		return downloadThreads;
	}
	public DownLoadService(DownDBService downDBService,DownLoadInfo downLoadInfo) {
		this.downLoadInfo = downLoadInfo;
		this.downDBService = downDBService;
		downloadThreads = new DownloadThread[downLoadInfo.threadNum];
	}
	public synchronized void appendDownLoadSize(int size){
		downLoadInfo.downLoadSize.addAndGet(size);
	}
	public  void pause(){
		downLoadInfo.status.set(DownLoad.PAUSE.getValue());
	}
	/**
	 * Thread rows are deleted before the download row, both keyed by id; on disk only the file at
	 * savePath/saveFileName is removed.
	 */
	public void destroy(){
		downDBService.deleteDownLoadThreadInfo("downloadId=?", new String[]{String.valueOf(downLoadInfo.id)});
		downDBService.deleteDownLoadInfo("id=?", new String[]{String.valueOf(downLoadInfo.id)});
		if(downLoadInfo.savePath!=null && downLoadInfo.saveFileName != null){
			File file = new File(downLoadInfo.savePath, downLoadInfo.saveFileName);
			if(file.exists()){
				file.delete();
			}
		}
	}
	public boolean updateDownLoadThreadInfo(DownloadThreadInfo downloadThreadInfo){
		return downDBService.updateDownLoadThreadInfo(downloadThreadInfo, null, null);
	}
	/**
	 * Probes the server unless a stored record for this download exists and has not failed. In
	 * that case it reuses the stored id and thread records and only sets error. A failure opening
	 * the connection marks FAILURE and is rethrown; a bad response code, unknown size or missing
	 * name is recorded in status and error without throwing.
	 */
	public void initDownloadInfos() throws IOException{
		String strUrl = downLoadInfo.url;
		DownLoadInfo d = downDBService.loadDownLoadInfo(downLoadInfo);
		if(!(d != null&& d.status.get() != DownLoad.FAILURE.getValue())){
			HttpURLConnection conn;
			URL url = Utils.getURL(strUrl);
			System.out.println("下载地址"+url);
			try {
				conn = Utils.downloadRequest(strUrl,url);
			} catch (IOException e1) {
				downLoadInfo.status.set(DownLoad.FAILURE.getValue());
				throw e1;
			}
			try {
				if (conn != null) {
					if(conn.getResponseCode() == 200){
						downLoadInfo.totalSize = conn.getContentLength();
						if (downLoadInfo.totalSize <= 0) {
							throw new Exception("无法获知文件大小 !!");
						}
						downLoadInfo.saveFileName = getFileName(conn, url);
						if(downLoadInfo.saveFileName == null){
							throw new Exception("文件名获取失败,下载失败　!!");
						}
						downLoadInfo.status.set(DownLoad.WAITING.getValue());
					}else{
						throw new Exception("服务器响应错误 , 服务器响应返回码："+conn.getResponseCode());
					}
				} else {
					throw new Exception("Download connection is null !!");
				}
			} catch (Exception e) {
				downLoadInfo.status.set(DownLoad.FAILURE.getValue());
				downLoadInfo.error = e.getMessage();
			}
			downLoadInfo.times = new Timestamp(System.currentTimeMillis());
			if(d == null){
				downDBService.saveDownLoadInfo(downLoadInfo);
			}
			if(downLoadInfo.status.get() != DownLoad.FAILURE.getValue()){
				List<DownloadThreadInfo> downloadThreadInfos = new ArrayList<DownloadThreadInfo>();
				downLoadInfo.setDownloadThreadInfos(downloadThreadInfos);
				// Reloaded because saveDownLoadInfo returns nothing, so the stored record supplies
				// the id written into the thread records.
				d = downDBService.loadDownLoadInfo(downLoadInfo);
				if(d != null){
					downLoadInfo.id = d.id;
				}
				// Adding 1 makes the blocks cover the whole file when the division truncates:
				// totalSize 1000 with 3 threads gives blockSize 334 and start positions 0, 334 and
				// 668.
				downLoadInfo.blockSize = downLoadInfo.totalSize/downLoadInfo.threadNum + 1;
				downDBService.updateDownloadInfo(downLoadInfo, null, null);
				for (int i = 0; i < downLoadInfo.threadNum; i++) {
					DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo();
					downloadThreadInfo.startPos = downLoadInfo.blockSize * i;
					downloadThreadInfo.downloadId = downLoadInfo.id;
					downloadThreadInfo.id = i+1;
					downDBService.saveDownloadThreadInfo(downloadThreadInfo);
					downloadThreadInfos.add(downloadThreadInfo);
				}
				makeSaveDir();
			}
		}else{
			downLoadInfo.error = "已经存在下载列表中了";
			downLoadInfo.id = d.id;
			downLoadInfo.setDownloadThreadInfos(downDBService.loadThreadInfoByDownloadId(downLoadInfo.id));
		}
	}
	
	public void clearDownLoadInfo(){
		downDBService.deleteDownLoadInfo("url = ?  and user=?", new String[]{downLoadInfo.url,downLoadInfo.user});
		downDBService.deleteDownLoadThreadInfo("downloadId = ?", new String[]{String.valueOf(downLoadInfo.id)});
	}
	public boolean updateDownLoadInfo(DownLoadInfo downLoadInfo){
		downLoadInfo.times = new Timestamp(System.currentTimeMillis());
		boolean finish = downDBService.updateDownloadInfo(downLoadInfo,null,null);
		return finish;
	}
	/**
	 * Missing block records are created through initDownloadThreads; if that fails, the error is
	 * only printed and no thread starts.
	 */
	public void startDownLoadThreads(){
		List<DownloadThreadInfo> downloadThreadInfos = downLoadInfo.getDownloadThreadInfos();
		if(downloadThreadInfos ==null || downloadThreadInfos.size()==0){
			try {
				initDownloadThreads();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}
		downloadThreadInfos = downLoadInfo.getDownloadThreadInfos();
		URL url = Utils.getURL(downLoadInfo.url);
		int index = 0;
		// the threads may end the download before the status below is set: only the status seen
		// before they start becomes ING
		int status = downLoadInfo.status.get();
		boolean hasDownloading=false;
		for (DownloadThreadInfo dltInfo: downloadThreadInfos) {
			// A block starts only if it is short of blockSize and begins inside the file. With
			// totalSize 1 and 3 threads, blockSize is 1, so only the block at 0 qualifies and the
			// others are marked finished. The list is a copy, but its elements are the objects
			// held by downLoadInfo, so finish changes stick.
			if(dltInfo.downLength < downLoadInfo.blockSize && dltInfo.startPos < downLoadInfo.totalSize){
				dltInfo.finish = false;
				DownloadThread downloadThread = new DownloadThread(url,downLoadInfo,dltInfo,this);
				downloadThreads[index++]=downloadThread;
				downloadThread.setPriority(7);
				downloadThread.setName("downloading "+index);
				downloadThread.start();
				hasDownloading=true;
			}else{
				dltInfo.finish = true;
			}
		}
		// Checked right after the threads start. If the rename cannot happen yet and no block
		// needed a thread, FINISH is set directly.
		if(!downLoadInfo.setDownloadFinish()){
			if(hasDownloading){
				downLoadInfo.status.compareAndSet(status, DownLoad.ING.getValue());
			}else{
				downLoadInfo.status.set(DownLoad.FINISH.getValue());
			}
		}
		updateDownLoadInfo(downLoadInfo);
		
	}
	
	/**
	 * Reuses stored block records when present; otherwise it probes like initDownloadInfos but
	 * saves the record unconditionally. Any failure in the probe lands in the catch, including the
	 * specific errors thrown inside it. The catch marks FAILURE, deletes rows through
	 * clearDownLoadInfo and replaces error with a generic connection message before rethrowing.
	 */
	private  boolean initDownloadThreads() throws Exception{
		List<DownloadThreadInfo> downloadThreadInfos = downDBService.loadThreadInfoByDownloadId(downLoadInfo.id);
		if(downloadThreadInfos != null && downloadThreadInfos.size()>0){
			downLoadInfo.setDownloadThreadInfos(downloadThreadInfos);
		}else{
			String strUrl = downLoadInfo.url;
			URL url = Utils.getURL(strUrl);
			downloadThreadInfos = new ArrayList<DownloadThreadInfo>();
			try {
				HttpURLConnection conn = Utils.downloadRequest(strUrl,url);
				if(conn.getResponseCode() == 200){
					int totalSize = conn.getContentLength();
					downLoadInfo.totalSize = totalSize;
					if (totalSize <= 0) {
						downLoadInfo.error = "无法获知文件大小,下载失败\n"+"文件下载可能已失效或者网络连接失效";
						downLoadInfo.status.set(DownLoad.FAILURE.getValue());
						Log.i("initDownloadThreads", downLoadInfo.error);
						throw new Exception(downLoadInfo.error);
					}
					downLoadInfo.saveFileName=getFileName(conn, url);
					if(downLoadInfo.saveFileName == null){
						downLoadInfo.error = "文件名获取失败,下载失败\n"+"文件下载可能已失效或者网络连接失效";
						downLoadInfo.status.set(DownLoad.FAILURE.getValue());
						Log.i("initDownloadThreads", downLoadInfo.error);
						throw new Exception(downLoadInfo.error);
					}
					int threadNum = downLoadInfo.threadNum;
					downLoadInfo.blockSize = totalSize/threadNum + 1;
					downLoadInfo.times = new Timestamp(System.currentTimeMillis());
					downDBService.saveDownLoadInfo(downLoadInfo);
					DownLoadInfo d = downDBService.loadDownLoadInfo(downLoadInfo);
					if(d != null){
						downLoadInfo.id = d.id;
					}
					for (int i = 0; i < threadNum; i++) {
						DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo();
						downloadThreadInfo.startPos = downLoadInfo.blockSize * i;
						downloadThreadInfo.downloadId = downLoadInfo.id;
						downloadThreadInfo.id = i+1;
						downDBService.saveDownloadThreadInfo(downloadThreadInfo);
						downloadThreadInfos.add(downloadThreadInfo);
					}
					makeSaveDir();
				}else{
					downLoadInfo.error = "服务器响应错误,下载失败\n"+"文件下载可能已失效或者网络连接失效 ";
					downLoadInfo.status.set(DownLoad.FAILURE.getValue());
					Log.i("initDownloadThreads", downLoadInfo.error);
					throw new Exception(downLoadInfo.error);
				}
			} catch (Exception e) {
				downLoadInfo.status.set(DownLoad.FAILURE.getValue());
				clearDownLoadInfo();
				e.printStackTrace();
				downLoadInfo.error = "连接不到下载路径,下载失败\n"+"文件下载可能已失效或者网络连接失效 ";
				Log.i("initDownloadThreads", downLoadInfo.error);
				throw new Exception(downLoadInfo.error);
			}
			downLoadInfo.setDownloadThreadInfos(downloadThreadInfos);
			return true;
		}
		return true;
	}
	public void loadDownLoadThreadInfos(){
	       HashMap<Long,DownLoadInfo> downloads = null;
	       if(downloads==null || downloads.size()==0){
	          return;
	       }
	}
	private String getFileName(HttpURLConnection conn,URL url) {
		// 从路径中获取
		String filename = baseName(url.toString());

		// 获取不到
		if (filename == null || "".equals(filename.trim())) {
			// 记录文件信息
			String mine = "";
			try {
				// 遍历所有返回头字段
				for (int i = 0;; i++) {
					// 获取返回字段信息
					mine = conn.getHeaderField(i);
					if (mine == null) {
						break;
					}
					// 从content-disposition获取文件名；状态行的字段名为null
					if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
						Matcher m = Pattern.compile(".*filename=(.*)")
								.matcher(mine.toLowerCase());
						if (m.find()) {
							filename = baseName(m.group(1));
							if (filename != null) {
								return filename;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// 仍然获取不到随机生成
			filename = UUID.randomUUID() + ".tmp";// 随机生成文件名
		}
		return filename;
	}
	/**
	 * Cuts after whichever of / or \ comes last; with neither, the index is -1 and the whole
	 * string is kept. A result of . or .. gives null, which getFileName treats as no name found.
	 */
	private static String baseName(String name) {
		String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (".".equals(n.trim()) || "..".equals(n.trim())) {
			return null;
		}
		return n;
	}
	private File makeSaveDir() {
		File fileSaveDir = new File(downLoadInfo.savePath);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		return fileSaveDir;
	}

	/**
	 * Walks header indexes until getHeaderField returns null. The LinkedHashMap keeps arrival
	 * order and stores the status line under a null key, and a repeated header name keeps its
	 * first position but takes the last value.
	 */
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		for (int i = 0;; i++) {
			String mine = http.getHeaderField(i);
			if (mine == null){ 
				break;
			}
			header.put(http.getHeaderFieldKey(i), mine);
		}
		return header;
	}
}
