package com.android.base.utils;

import android.content.Context;
import android.os.Environment;

import com.android.base.exception.DeviceException;

import java.io.File;

/**
 * Facts about the device's storage.
 */
public class InfoUtils {

	/**
	 * @return the app's download directory on external storage, without a trailing separator
	 * @throws DeviceException when there is no external storage
	 */
	public static String getDownLoadPath(Context context) throws DeviceException {
		if (!isAvailableExternalStorage()) {
			throw new DeviceException("external storage is not available");
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			throw new DeviceException("external storage is not available");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static boolean isAvailableExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
