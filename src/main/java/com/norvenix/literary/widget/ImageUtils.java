package com.norvenix.literary.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norvenix.literary.activity.R;

/**
 * Shows images from URLs with the Universal Image Loader (set up in AppInit), cached in memory and
 * on disk.
 */
public class ImageUtils {

	public static void setUrlImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options(0));
	}

	/**
	 * roundPx is the corner radius in pixels.
	 */
	public static void setUrlImage(String url, ImageView imageView, int roundPx) {
		ImageLoader.getInstance().displayImage(url, imageView, options(roundPx));
	}

	private static DisplayImageOptions options(int roundPx) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloading)
				.showImageForEmptyUri(R.drawable.imageloading)
				.showImageOnFail(R.drawable.imageloading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (roundPx > 0) {
			builder.displayer(new RoundedBitmapDisplayer(roundPx));
		}
		return builder.build();
	}
}
