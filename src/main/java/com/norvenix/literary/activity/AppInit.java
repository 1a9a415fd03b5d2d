package com.norvenix.literary.activity;

import com.android.base.service.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

/**
 * The application: keeps the application context (getContext) and sets up the Universal Image
 * Loader that the resource lists and detail screens display their images with.
 */
public class AppInit extends App {

	/**
	 * Set when a history row was deleted, so the history list reloads; the list clears it.
	 */
	public static boolean notify;

	/**
	 * Rows chosen on the choose-lesson screen; null while that screen is not open.
	 */
	public static List<Integer> position_list;

	@Override
	public void onCreate() {
		super.onCreate();
		// Below normal priority, loading yields to the UI thread; LIFO loads the most recently
		// requested images first; only one size of each image is kept in the memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// ImageLoader must be initialised before any image is displayed, so it is done at
		// application start.
		ImageLoader.getInstance().init(config);
	}
}
