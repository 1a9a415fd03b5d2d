/*
 * Resolves and creates per-type directories for pictures, videos and books, plus condense
 * subfolders for pictures and videos. Each getter builds a folder name from ROOT_DIR and passes it
 * to getDir, which picks external storage when it is mounted and the app cache directory
 * otherwise. Missing directories are created, and an empty string comes back when creation fails.
 */
package com.norvenix.literary.utils;

import android.os.Environment;

import com.norvenix.literary.activity.AppInit;

import java.io.File;

/**
 * Description 文件夹工具类
 * 
 */
public class FileDirUtils {
	
	private static final String ROOT_DIR = "StudyTianJin";
	
	public static String getPicDir() {
		String picDirName = "pic_" + ROOT_DIR;
		return getDir(picDirName);
	}
	
	public static String getPicCondenseDir() {
		// mkdirs also creates the parent pic folder if it doesn't exist yet.
		String picCondenseDirName = "pic_" + ROOT_DIR + File.separator + "condense";
		return getDir(picCondenseDirName);
	}
	
	public static String getVideoDir() {
		String videoDirName = "video_" + ROOT_DIR;
		return getDir(videoDirName);
	}
	
	public static String getVideoCondenseDir() {
		String videoCondenseDirName = "video_" + ROOT_DIR + File.separator + "condense";
		return getDir(videoCondenseDirName);
	}
	
	public static String getBookDir() {
		String bookDirName = "book_" + ROOT_DIR;
		return getDir(bookDirName);
	}

	/**
	 * Example: with storage mounted, getPicDir yields <external>/StudyTianJin/pic_StudyTianJin;
	 * without it, <cache>/pic_StudyTianJin, with no extra ROOT_DIR level.
	 */
	private static String getDir(String dirName) {
		if (isSDAvailable()) {
			return FileDirUtils.getSDDir(dirName);
		} else {
			return getDataDir(dirName);
		}
	}

	/**
	 * Only the MEDIA_MOUNTED state counts, so read-only or any other state falls back to the cache
	 * directory.
	 */
	private static boolean isSDAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

    private static String getDataDir(String dirName) {
		String dir = AppInit.getContext().getCacheDir().getAbsolutePath()+ File.separator + dirName;
		File file = new File(dir);
		if(!file.exists()){
			boolean mkdirs = file.mkdirs();
			if (mkdirs) {
				return file.getAbsolutePath();
			}else {
				return "";
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * ROOT_DIR is added here as a parent folder, on top of the ROOT_DIR already inside key_dir.
	 */
	private static String getSDDir(String key_dir) {
		StringBuilder sb = new StringBuilder();
		String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		sb.append(absolutePath);
		sb.append(File.separator + ROOT_DIR + File.separator + key_dir);
		String filePath = sb.toString();
		File file = new File(filePath);
		if (!file.exists()) {
			boolean mkdirs = file.mkdirs();
			if (mkdirs) {
				return file.getAbsolutePath();
			} else {
				return "";
			}
		} else {
			return file.getAbsolutePath();
		}
	}


}
