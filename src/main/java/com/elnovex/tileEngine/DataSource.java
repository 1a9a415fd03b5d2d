package com.elnovex.tileEngine;

import android.graphics.Canvas;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Supplies block contents to the cache loader.
 */
public interface DataSource {
	
	public static final int LOAD_FAILED = 0;
	public static final int LOAD_SUCCESS = 1;
	
	public static final int RELOAD_NONEED = 0;
	public static final int RELOAD_NEED = 1;
	/**
	 * Load resource of specific block, and draw it to c.	
	 * @param block
	 * @param zoom
	 * @param cacheId
	 * @param c
	 * @param isCanceled
	 * @return LOAD_FAILED or LOAD_SUCCESS
	 */
	public int Load(int block, float zoom, int cacheId, Canvas c, AtomicBoolean isCanceled);
	
	/**
	 * @param block
	 * @param fromZoom
	 * @param toZoom
	 * @return RELOAD_NEED or RELOAD_NONEED
	 */
	public int NeedReload(int block, float fromZoom, float toZoom);

}
