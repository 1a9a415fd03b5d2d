/*
 * Facade that owns one CacheManager and forwards the data source, bitmap config and cache size
 * settings to it. It also exposes the block manager's layout info and viewport, and installs a
 * camera bound to that block manager. Subclasses must assign blockManager in their constructor and
 * hand it the cache manager. dispose tears down the cache, then the camera, then the block
 * manager, nulling each field, so the engine cannot be used afterwards.
 */
package com.elnovex.tileEngine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnovex.tileEngine.layout.TileEngine2;
import com.elnovex.tileEngine.cache.CacheManager;
import com.elnovex.tileEngine.camera.TileCamera;

public abstract class TileEngine {
	protected CacheManager cacheManager = new CacheManager();
	
	protected Camera camera;
	
	protected TileEngine2 blockManager;
	
	public void setDataSource(DataSource dataSrc) {
		cacheManager.setDataSource(dataSrc);
	}
	
	public void setCacheConfig(Bitmap.Config cfg) {
		cacheManager.setConfig(cfg);
	}
	
	public void setCacheSize(int size) {
		cacheManager.setCacheSize(size);
	}
	
	public ThreadController getThreadControler(){
		return cacheManager.getThreadController();
	}
	
	public BlocksInfo getBlocksInfo(){
		return blockManager.getBlocksInfo();
	}
	
	/**
	 * Through the viewport, invalidates the cached blocks that intersect r, or every cached block
	 * when r is null.
	 */
	public void invalidateRect(RectF r){
		blockManager.getViewport().setViewport(r);
	}
	
	public void installCamera(Camera camera) {
		camera.setBlockManager(blockManager);
		this.camera = camera;
	}
	
	public Camera installBasicCamera() {
		Camera sc = new TileCamera();
		sc.setBlockManager(blockManager);
		this.camera = sc;
		return sc;
	}
	
	public void dispose() {
		if (cacheManager != null) {
			cacheManager.destroy();
			cacheManager = null;
		}
	
		if (camera != null) {
			camera.dispose();
			camera = null;
		}
	
		// refresh releases the block manager's internal references rather than redrawing anything.
		if (blockManager != null) {
			blockManager.refresh();
			blockManager = null;
		}
	}
}
