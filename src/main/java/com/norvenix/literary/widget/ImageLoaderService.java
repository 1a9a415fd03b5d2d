package com.norvenix.literary.widget;

/**
 * Settings of an image loader: the image shown until a picture arrives (-1 for none) and how many
 * pictures load at the same time.
 */
public class ImageLoaderService {

	private int defaultImageId;
	private int threadCount;

	public ImageLoaderService(int defaultImageId, int threadCount) {
		this.defaultImageId = defaultImageId;
		this.threadCount = threadCount;
	}
}
