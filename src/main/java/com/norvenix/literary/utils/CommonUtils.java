package com.norvenix.literary.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {

	/**
	 * Copies the asset named like the destination file (e.g. hwxk.ttf, the handwriting font) to
	 * destPath, once: an existing file is kept. Without such an asset nothing is copied.
	 */
	public static void copyBigDataToSD(Context context, String destPath) throws IOException {
		File dest = new File(destPath);
		if (dest.exists()) {
			// An existing file is never overwritten, even when it differs from the asset.
			return;
		}
		InputStream in;
		try {
			in = context.getAssets().open(dest.getName());
		} catch (FileNotFoundException e) {
			// A missing asset is not an error; the method simply returns.
			return;
		}
		try {
			File dir = dest.getParentFile();
			// getParentFile is null for a bare file name.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
