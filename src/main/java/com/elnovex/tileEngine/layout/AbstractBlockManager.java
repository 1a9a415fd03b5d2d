/*
 * Base for layout managers that pair a BlocksManager, which holds the geometry, with an
 * AbstractBlockController, which holds the cache items; the manager also serves as its own
 * viewport. setBitmapCache must run before use: it shares the CacheManager and its thread
 * controller with both parts, and routes cache block changes to the layer listener, or else to the
 * viewport listener as a block rectangle. drawViewport splits a region into per-block pieces and
 * has the controller draw each one.
 */
package com.elnovex.tileEngine.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.tileEngine.BlocksInfo;
import com.elnovex.tileEngine.cache.BitmapCache;
import com.elnovex.tileEngine.cache.CacheManager;

import java.util.ArrayList;

public abstract class AbstractBlockManager implements TileEngine2, TileViewport {
	
	protected CacheManager cacheManager;
	
	protected ViewportListener listener;
	
	/**
	 * Scratch lists reused across drawViewport calls; they are cleared at the start of each call.
	 */
	private ArrayList<Integer> blockIndexes = new ArrayList<>();
	private ArrayList<RectF> regionsInBlocks = new ArrayList<>();
	private ArrayList<RectF> regionsInRect = new ArrayList<>();
	private RectF tmpRect = new RectF();
	
	public abstract AbstractBlockController getBlockController();
	
	public abstract BlocksManager getBlocks();
	
	@Override
	public TileLayer getLayer() {
		return getBlockController();
	}
	
	@Override
	public BlocksInfo getBlocksInfo() {
		return getBlocks();
	}
	
	@Override
	public void setBitmapCache(CacheManager cache) {
		cacheManager = cache;
		getBlockController().setCacheManager(cache);
		getBlocks().setThreadController(cache.getThreadController());
		cacheManager.setCallback(new BitmapCache.CacheListener() {
			@Override
			public void onBlockChanged(int block) {
				// The layer listener takes precedence; the viewport listener only hears of block
				// changes when no layer listener is set.
				TileLayer.LayerListener listener = getBlockController().getBlockCallback();
				if(listener != null){
					listener.onBlockLoaded(block);
				}else{
					notifyBlockInvalidated(block);
				}
			}
		});
	}

	@Override
	public TileViewport getViewport() {
		return this;
	}
	
	@Override
	public void setListener(ViewportListener callback) {
		 listener = callback;
	}

	@Override
	public void updateViewport(RectF rcFrame) {
		// The block under the frame's centre decides which blocks the controller keeps cached.
		getBlockController().setCentreBlock(getBlocks().getCentralBlock(rcFrame));
	}
	
	@Override
	public void setViewport(RectF viewport) {
		// A non-null viewport invalidates only the intersecting cached blocks; null invalidates
		// every cached block.
		if(viewport != null){
			int[] blocks = getBlocks().getIntersectingBlocks(viewport);
			if(blocks != null){
				getBlockController().invalidateBlocks(blocks);
			}
		}else{
			getBlockController().clearCache();
		}
		
	}
	
	@Override
	public void refresh(){
		// Releases both parts and drops every reference, so the manager cannot be used afterwards.
		getBlockController().release();
		getBlocks().release();
		blockIndexes = null;
		regionsInRect = null;
		regionsInBlocks = null;
		tmpRect = null;
		listener = null;
		cacheManager = null;
	}

	@Override
	public void drawViewport(RectF r, Canvas c) {
		blockIndexes.clear();
		regionsInRect.clear();
		regionsInBlocks.clear();

		// The three lists stay index-aligned: block i, its piece in block coordinates, and its
		// offset within r.
		getBlocks().collectIntersectingBlocks(r, blockIndexes, regionsInBlocks, regionsInRect);
		TileLayer blockLayer = getBlockController();
		for (int i = 0; i < blockIndexes.size(); i++) {
			RectF region = regionsInRect.get(i);
			c.save();
			// Moves the origin to where this block's piece sits inside r before the controller
			// draws it.
			c.translate(region.left, region.top);
			blockLayer.drawBlockInRect(blockIndexes.get(i), regionsInBlocks.get(i), c);
			c.restore();
		}
	}
	
	void notifyChanged() {
		TileLayer.LayerListener callback = getBlockController().getBlockCallback();
		if(callback != null){
			callback.onLayerChanged();
		}else if(listener != null){
			listener.onLayoutChanged();
		}
	}
	
	protected void notifyBlockInvalidated(int block){
		if(listener != null){
			// Reports the block's full rectangle in layout coordinates through the shared tmpRect,
			// so listeners get the same RectF object on every call.
			getBlocks().getBlockRect(block, tmpRect);
			listener.onViewportChanged(tmpRect);
		}
	}

}
