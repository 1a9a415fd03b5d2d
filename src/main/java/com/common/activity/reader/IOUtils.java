/*
 * Keeps handwritten notes for web pages in a webdoc folder, as two files named from an id and the
 * URL's hashCode. The f_ file holds the raw ink bytes, and the t_ file holds four text lines: id,
 * title, URL and save time in milliseconds. saveWebdocData writes the ink and then the text,
 * loadWebdocData clears a PennableLayout and reloads its ink, delWebdocData removes both files,
 * and getWebdocList reads every t_ file for an id, newest first. The folder sits under the
 * download path when that path can be written, and otherwise in the app's files folder.
 */
package com.common.activity.reader;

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
	 * Returns the download folder, created if needed, or null when the path lookup fails or the
	 * folder can be neither written nor created.
	 */
	public static File getApplicationFolder(Context mContext) {
		File folder = null;
		try {
			folder = new File(InfoUtils.getDownLoadPath(mContext));
		} catch (DeviceException e) {
			e.printStackTrace();
		}
		if (folder != null && (folder.canWrite() || folder.mkdirs())) {
			if (!folder.exists()) {
				folder.mkdir();
			}
		} else {
			folder = null;
		}
		return folder;
	}

	/**
	 * 网页笔记目录
	 */
	private static File getWebdocDir(Context mContext) {
		// Without a writable download folder the notes are kept in the app's own files folder.
		File folder = getApplicationFolder(mContext);
		File webdoc = new File(folder != null ? folder : mContext.getFilesDir(), "webdoc");
		if (!webdoc.exists()) {
			webdoc.mkdir();
		}
		return webdoc;
	}

	/**
	 * 加载网页笔记
	 * 
	 * @param mScrawlLayout
	 *            手写板
	 * @param url
	 *            网页的url
	 */
	public static void loadWebdocData(Context mContext,
			PennableLayout mScrawlLayout, String id, String url) {
		if (url == null) {
			return;
		}

		// One id and URL always map to the same name; for example, id 7 with a URL hashing to -42
		// gives f_7_-42.
		String name = "f_" + id + "_" + url.hashCode();
		File file = new File(getWebdocDir(mContext), name);

		// Strokes are cleared before the existence check, so a page without notes shows an empty
		// pad instead of the previous page's ink.
		mScrawlLayout.getInk().deleteStrokes();

		if (!file.exists()) {
			mScrawlLayout.invalidate();
			return;
		}

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			// The whole file goes to the ink loader as one byte array sized by the file's length.
			int length = (int) file.length();

			byte[] contents = new byte[length];
			fis.read(contents);
			mScrawlLayout.getInk().load(contents);
			mScrawlLayout.invalidate();
		} catch (Exception e) {
			Log.e("IOUtils", "加载笔记失败。" + e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 网页笔记列表
	 */
	public static List<Webdoc> getWebdocList(Context mContext, String id) {
		List<Webdoc> list = new ArrayList<Webdoc>();
		File[] fs = getWebdocDir(mContext).listFiles();
		if (fs == null) {
			return list;
		}
		// 不考虑文件夹，仅仅找出所有符合条件的文件
		for (File f : fs) {
			if (!f.exists()) {
				continue;
			}

			// Prefix match on the id followed by its separator.
			if (!f.getName().startsWith("t_" + id + "_")) {
				continue;
			}

			BufferedReader fr = null;

			try {
				Webdoc wd = new Webdoc();
				fr = new BufferedReader(new FileReader(f));

				// Lines are read in the order saveWebdocData writes them: id, title, URL, then
				// time.
				wd.setId(fr.readLine());
				wd.setmTitle(fr.readLine());
				wd.setmUrl(fr.readLine());
				// The entry is added before the date is parsed, so a note whose date line is
				// missing or bad is still listed, with no date taken from the file.
				list.add(wd);
				wd.setmDate(Long.parseLong(fr.readLine()));

			} catch (Exception e) {
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// Only non-empty lists are sorted; an empty folder or an unknown id returns an empty list,
		// not null.
		if (list.size() > 0) {
			WebdocComparator cc = new WebdocComparator();
			Collections.sort(list, cc);
		}
		return list;
	}

	/**
	 * 保存网页笔记
	 * 
	 * @param content
	 *            内容
	 * 
	 * @param title
	 *            网页的标题
	 * @param url
	 *            网页的url
	 */
	public static void saveWebdocData(Context mContext, byte[] content,
			String id, String url, String title) {
		if (url == null) {
			return;
		}

		String name = "f_" + id + "_" + url.hashCode();
		File file = new File(getWebdocDir(mContext), name);
		// The ink is written beside the old file and replaces it only once it is complete; a
		// failed write keeps the old ink and its metadata.
		File written = new File(getWebdocDir(mContext), name + ".tmp");
		{
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(written);
				fos.write(content);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// If the rename fails, the method returns without writing the t_ metadata.
		if (!written.renameTo(file)) {
			return;
		}

		// The text matches what getWebdocList reads; for example, id 7, title News, URL u and time
		// 1000 give "7\nNews\nu\n1000".
		String t = id + "\n" + title + "\n" + url + "\n"
				+ System.currentTimeMillis();
		name = "t_" + id + "_" + url.hashCode();
		File file1 = new File(getWebdocDir(mContext), name);

		{
			FileOutputStream fos = null;
			try {
				// The old t_ file is deleted and recreated, so the new text replaces it entirely.
				if (file1.exists()) {
					file1.delete();
				}

				file1.createNewFile();
				fos = new FileOutputStream(file1);

				// Encoded with the platform default charset, which the FileReader in getWebdocList
				// also uses to decode it.
				fos.write(t.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 删除网页笔记
	 * 
	 */
	public static void delWebdocData(Context mContext, String id, String url) {
		if (url == null) {
			return;
		}

		String name = "f_" + id + "_" + url.hashCode();
		File file = new File(getWebdocDir(mContext), name);

		// Each file is deleted only if it exists, so deleting a note that was never saved does
		// nothing.
		if (file.exists()) {
			file.delete();
		}

		name = "t_" + id + "_" + url.hashCode();
		File file1 = new File(getWebdocDir(mContext), name);

		if (file1.exists()) {
			file1.delete();
		}
	}

	public static class WebdocComparator implements Comparator {
		@Override
		public int compare(Object arg1, Object arg2) {
			Webdoc w1 = (Webdoc) arg1;
			Webdoc w2 = (Webdoc) arg2;
			// Save times are compared as decimal strings in reverse, so among times with the same
			// number of digits the newest comes first: 1700 sorts before 1600.
			return String.valueOf(w2.getmDate()).compareTo(
					String.valueOf(w1.getmDate()));
		}
	}
}
