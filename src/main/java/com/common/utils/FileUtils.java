package com.common.utils;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtils {

	/**
	 * Creates the directory and its parents.
	 *
	 * @return whether the directory exists afterwards
	 */
	public static boolean makeDirectory(String path) {
		File dir = new File(path);
		// mkdirs returns false for an existing directory, so that case is checked first. A plain
		// file at path gives false.
		return dir.isDirectory() || dir.mkdirs();
	}
}
