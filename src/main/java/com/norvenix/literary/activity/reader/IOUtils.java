/*
 * Saves, lists, loads and deletes per-page ink notes in a webdoc folder under the download path.
 * Each note is a pair of files named from the same epId and baseUrl.hashCode(). The f_ file holds
 * the raw ink bytes, and the t_ file holds four text lines: epId, title, url and save time in
 * milliseconds. saveWebdocData writes both files, loadWebdocData reads the f_ file onto a
 * PennableLayout, getWebdocList reads one book's t_ files sorted newest first, and delWebdocData
 * removes both.
 */
package com.norvenix.literary.activity.reader;

import android.content.Context;
import android.util.Log;

import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.elnovex.pennable.widget.PennableLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IOUtils {
	
	/**
	 * Returns null when the download path cannot be resolved or the folder is not writable; mkdir
	 * creates only the last path level.
	 */
	public static File getApplicationFolder(Context context) {
		
		File res = null;
		
		try {
			res = new File(InfoUtils.getDownLoadPath(context));
		} catch (DeviceException e1) {
			e1.printStackTrace();
		}
		
		if (res != null && !res.exists()) {
			res.mkdir();
		}
		if (res == null || !res.canWrite()) {
			return null;
		}
		
		return res;
	}

	
	private static File getWebdocDir(Context context) {
		File res = new File(getApplicationFolder(context), "webdoc");
		if (!res.exists()) {
			res.mkdir();
		}
		return res;
	}
	
	public static void loadWebdocData(Context context, PennableLayout mScrawlLayout, String epId, String baseUrl) {
		
		if (baseUrl == null) {
			return;
		}
		
		String name = "f_" + epId + "_" + baseUrl.hashCode();
		
		File file = new File(getWebdocDir(context), name);
		
		// 先删除画布上原有的笔迹
		mScrawlLayout.getInk().deleteStrokes();
		// Strokes are cleared first, so a page with no saved note shows an empty canvas after the
		// redraw.
		if (!file.exists()) {
			mScrawlLayout.invalidate();
			return;
		}

		FileInputStream in = null;
		
		try {
			in = new FileInputStream(file);
			int length = (int)file.length();
			byte[] buffer = new byte[length];
			in.read(buffer);
			// 将笔迹数据加载到画布上
			mScrawlLayout.getInk().load(buffer);
			mScrawlLayout.invalidate();
		} catch (Exception e) {
			Log.e("IOUtils", "加载笔记失败。" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public static class WebdocComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			Webdoc wd1 = (Webdoc) arg0;
			Webdoc wd2 = (Webdoc) arg1;

			// Dates are compared as decimal strings with the arguments swapped, so the larger
			// string sorts first; for millisecond timestamps with the same number of digits that
			// is newest first.
			return String.valueOf(wd2.getmDate()).compareTo(
					String.valueOf(wd1.getmDate()));
		}

	}
	
	
	public static List<Webdoc> getWebdocList(Context context, String bookId) {
		List<Webdoc> res = new ArrayList<Webdoc>();
		File[] rootFiles = getWebdocDir(context).listFiles();
		BufferedReader in = null;
		if (rootFiles == null) {
			return res;
		}
		
		for (File f : rootFiles) {
			// Only metadata files whose names begin with "t_" plus the bookId and "_" are read.
			if (!f.exists() || !f.getName().startsWith("t_" + bookId + "_") ) {
				continue;
			}
			
			// Fields are read in the order saveWebdocData writes them. An exception skips only the
			// rest of that file, and the entry is already in the list before its date line is
			// parsed.
			try {
				Webdoc wd = new Webdoc();
				in = new BufferedReader(new FileReader(f));
				
				wd.setId(in.readLine());
				wd.setmTitle(in.readLine());
				wd.setmUrl(in.readLine());
				res.add(wd);
				wd.setmDate(Long.parseLong(in.readLine()));
				
			} catch (Exception e) {
				
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}


		if (res.size() > 0) {
			WebdocComparator wc = new WebdocComparator();
			Collections.sort(res, wc);
		}
		return res;
	}
	
	public static void saveWebdocData(Context context, byte[] noteData, String epId, String baseUrl, String title) {
		
		if (baseUrl == null) {
			return;
		}
		
		// Two URLs with the same hashCode under one epId share the same pair of files.
		String name = "f_" + epId + "_" + baseUrl.hashCode();
		
		File file = new File(getWebdocDir(context), name);
		
		FileOutputStream out = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			out = new FileOutputStream(file);
			out.write(noteData);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Title and url must contain no line breaks, since getWebdocList reads the fields back one
		// line each.
		String data = epId + "\n" + title + "\n" + baseUrl + "\n" + System.currentTimeMillis();
		
		name = "t_" + epId + "_" + baseUrl.hashCode();
		file = new File(getWebdocDir(context), name);
		
		out = null;
		
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			out = new FileOutputStream(file);
			out.write(data.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	public static void delWebdocData(Context context, String epId, String baseUrl) {

		if (baseUrl != null) {
			String name = "f_" + epId + "_" + baseUrl.hashCode();
			File file = new File(getWebdocDir(context), name);
			
			if (file.exists()) {
				file.delete();
			}
			
			name = "t_" + epId + "_" + baseUrl.hashCode();
			File dataFile = new File(getWebdocDir(context), name);

			if (dataFile.exists()) {
				dataFile.delete();
			}
		}
	}

}
