package com.norvenix.literary.widget;

/**
 * Settings of an image loader (the image shown until a picture arrives, -1 for none, and how many
 * pictures load at the same time). The home grid makes one and never reads it: it loads its icons
 * with Glide.
 */
public class ImageLoaderService {

	public ImageLoaderService(int defaultImageId, int threadCount) {
	}
}
