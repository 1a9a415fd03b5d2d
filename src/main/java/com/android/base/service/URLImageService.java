/*
 * Downloads an image from a URL into the app's download folder and then runs a Service, either on
 * a new thread or directly on the caller's thread. loadLatestImageFromUrl chooses between the two
 * by comparing the URL with one stored in shared preferences.
 */
package com.android.base.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.SharedPrefsUtils;
import com.common.service.Service;
import com.common.utils.Utils;

import java.io.File;
import java.io.IOException;

public class URLImageService extends AbstractService {

	private final String tag = this.getClass().getName();

	public URLImageService(Activity activity) {
		super(activity);
	}

	/**
	 * 正在loadUrlImageToLocal方法里面使用的非主线程的service 执行可以不是在主线程
	 */
	public void loadLatestImageFromUrl(String localStoreUrlKey, String newUrl,
			Service service) {
		// Both a null URL and the literal text "null" end the call without running the Service.
		if (newUrl == null || "null".equals(newUrl)) {
			return;
		}
		String localStoreUrl = SharedPrefsUtils.getValue(activity,
				localStoreUrlKey, null);
		// A missing stored URL, or a different one, starts a background download; only an equal
		// URL runs the Service at once on the calling thread.
		if (localStoreUrl == null) {
			asynchronousLoadUrlImageToLocal(newUrl, service);
		} else if (!localStoreUrl.equals(newUrl)) {
			asynchronousLoadUrlImageToLocal(newUrl, service);
		} else {
			try {
				service.service(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 同步加载数据
	 */
	public String synchronousLoadUrlImageToLocal(String url) throws IOException,
			DeviceException {
		String downLoadPath = InfoUtils.getDownLoadPath(activity);
		String fileName = Utils.getFileNameFromAddress(url);
		// The directory and the file name are joined with no separator between them.
		File file = new File(downLoadPath + fileName);
		urlImageToFile(url, file);
		return file.getAbsolutePath();
	}

	public void urlImageToFile(String url, File file) throws IOException {
		BitmapService bitmapService = new BitmapService();
		Bitmap bitmap = bitmapService.loadBitmap(url);
		// When no bitmap loads, nothing is written, yet the synchronous caller still returns the
		// path.
		if (bitmap == null) {
			Log.i(tag, "bitmap = " + bitmap + " filePath = "
					+ file.getAbsolutePath());
			return;
		}
		bitmapService.saveBitmapToFile(bitmap, file);
		Log.i(tag, " urlImageToFile file length = " + file.length());
		bitmap.recycle();
	}

	/*
	 * 异步加载数据
	 */
	public void asynchronousLoadUrlImageToLocal(final String url,
			final Service service) {
		new Thread() {

			@Override
			public void run() {
				try {
					synchronousLoadUrlImageToLocal(url);
					// The Service runs on the worker thread and only after the download returns
					// without an exception.
					service.service(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

}
