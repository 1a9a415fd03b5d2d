/*
 * Maps block indexes to cache item ids and drives the loading and drawing of cached block bitmaps.
 * When the centre block or the zoom changes, reloadBlocks asks the BlocksManager for a load order
 * around the centre, gets or creates one cache item per block and hands them to the CacheManager.
 * drawBlock paints a ready item, otherwise the background painter. setBlockManager and
 * setCacheManager must both run before any method that touches the layout, the cache or the thread
 * controller.
 */
package com.elnovex.tileEngine.layout;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseIntArray;

import com.elnovex.tileEngine.BlocksInfo;
import com.elnovex.tileEngine.ThreadController;
import com.elnovex.tileEngine.cache.CacheItem;
import com.elnovex.tileEngine.cache.CacheManager;

class AbstractBlockController implements TileLayer {

	private static final int DEFAULT_CACHE_COUNT = 5;
	
	private static final String TAG = "AbstractBlockController";

	protected BlocksInfo.Background background;

	protected BlocksManager blockManager;

	/**
	 * Number of blocks reloadBlocks asks to keep cached around the centre; the 1D layout caps it
	 * at the block count.
	 */
	protected int cacheCount = DEFAULT_CACHE_COUNT;
	/**
	 * Index of the block the cache is centred on; getCentreBlock returns it as the centre passed to
	 * getBlockLoadOrder.
	 */
	protected int currentBlock;

	/**
	 * Stays false until the first valid centre is set, so the first setCentreBlock call reloads
	 * even when cen equals the default 0.
	 */
	private boolean centreSet;

	protected ThreadController threadController;

	protected CacheManager cacheManager;
	
	/**
	 * Block index to cache item id; a lookup that returns -1 means the block has no item.
	 */
	protected SparseIntArray blockCacheIds = new SparseIntArray();

	protected float scale = 1.0f;

	protected TileLayer.LayerListener callback;

	AbstractBlockController() {
	}

	void setBlockManager(AbstractBlockManager blockManager) {
		this.blockManager = blockManager.getBlocks();
	}

	@Override
	public void setListener(LayerListener callback) {
		this.callback = callback;
	}

	@Override
	public void setCentreBlock(int cen) {
		if (centreSet && currentBlock == cen) {
			return;
		}
		// Invalid indexes are ignored, leaving the previous centre and the cache untouched.
		if (!blockManager.isValidBlock(cen)) {
			return;
		}
		currentBlock = cen;
		centreSet = true;
		reloadBlocks();
	}

	@Override
	public int getCentreBlock() {
		return currentBlock;
	}
	
	@Override
	public void invalidateBlocks(int[] blocks) {
		for (int block : blocks) {
			CacheItem item = getCachedItem(block);
			if (item != null) {
				item.invalidate();
			}
		}
		// Resumes the cache manager's threads; submit pauses them before calling this and resumes
		// them again afterwards.
		threadController.resume();
	}

	@Override
	public void setBlockMapping(SparseIntArray adjustBlockNumber) {
		int adjustCount = adjustBlockNumber.size();
		// New entries are collected apart and added after the loop so that a chain such as 3→4,
		// 4→5 does not find the just-moved item under key 4 and move it twice.
		SparseIntArray modifiedIds = new SparseIntArray(adjustCount);
		for (int i = 0; i < adjustCount; i++) {
			int old = adjustBlockNumber.keyAt(i);
			CacheItem item = getCachedItem(old);
			// Blocks with no cached item need no remapping.
			if (item == null) {
				continue;
			}
			blockCacheIds.delete(old);
			int block= adjustBlockNumber.valueAt(i);
			if (block >= 0) {
				item.setBlock(block);
				modifiedIds.put(block, item.getId());
			} else {
				item.recycle();
			}
		}
		adjustCount = modifiedIds.size();
		for (int i = 0; i < adjustCount; i++) {
			blockCacheIds.put(modifiedIds.keyAt(i), modifiedIds.valueAt(i));
		}
	}

	@Override
	public void clearCache() {
		// Marks every cached item invalid but keeps the items and the index-to-id mapping.
		for (int i = 0; i < blockCacheIds.size(); i++) {
			CacheItem item = cacheManager.getItem(blockCacheIds.valueAt(i));
			if (item != null) {
				item.invalidate();
			}
		}
		threadController.resume();
	}

	@Override
	public void drawBlock(int block, Canvas c) {
		
		CacheItem item = getCachedItem(block);
		// A missing or not-yet-ready item falls back to the background painter, when one is set.
		if ((item != null) && item.isReady()) {
			item.draw(c);
		} else {
			Log.v(TAG, "Draw background of block " + block);
			if (background != null) {
				background.draw(block, getBlockScale(block), c);
			}
		}
		// Item may be null here when the block has no cache entry.
		cacheManager.releaseItem(item);
	}

	@Override
	public void drawBlockInRect(int block, RectF rcOfBlock, Canvas c) {
		c.save();
		// Shifts the canvas so that the block's sub-rectangle lands at the canvas origin.
		c.translate(-rcOfBlock.left, -rcOfBlock.top);
		// A half-pixel clip margin converted to block units; at scale 2.0 the margin is 0.25.
		float errorFactor = 0.5f / scale;
		c.clipRect(rcOfBlock.left - errorFactor, rcOfBlock.top - errorFactor, rcOfBlock.right
				+ errorFactor, rcOfBlock.bottom + errorFactor);
		drawBlock(block, c);
		c.restore();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean applyScale(float scale) {
		return true;
	}

	@Override
	public boolean zoomTo(float sc) {
		if (scale != sc) {
			scale = sc;
			reloadBlocks();
		}
		return true;
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public boolean scaleTo(float sc) {
		return false;
	}
	
	@Override
	public void setBlockScale(int block, float s) {
		zoomTo(s);
	}
	@Override
	public float getBlockScale(int block) {
		return getScale();
	}
	@Override
	public boolean isBlockCached(int block) {
		return false;
	}
	@Override
	public void prefetchBlock(int block) {
		
	}
	/**
	 * Drops references so the controller is unusable afterwards; threadController is not cleared.
	 */
	void release(){
		callback = null;
		blockCacheIds = null;
		background = null;
		blockManager = null;
		cacheManager = null;
	}
	
	
	/**
	 * Must run before invalidation, clearing or reloading, all of which use the cache manager or
	 * its thread controller.
	 */
	void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
		threadController = cacheManager.getThreadController();
	}

	void setBackground(BlocksInfo.Background background) {
		this.background = background;
	}

	void setCacheCount(int count) {
		this.cacheCount = count;
	}

	/**
	 * Creates or reuses cache items for the blocks the layout lists around the centre, sets each
	 * item to the current scale and passes the non-null ones to putItems as one array.
	 */
	void reloadBlocks() {
		int[] blocksOrder = blockManager.getBlockLoadOrder(cacheCount, getCentreBlock());
		int orderCount = blocksOrder.length;

		CacheItem[] cacheItems = new CacheItem[orderCount];
		int validCount = 0;
		for (int i = 0; i < orderCount; i++) {
			cacheItems[i] = obtainCacheItem(blocksOrder[i], true);
			if (cacheItems[i] != null) {
				validCount++;
				cacheItems[i].setScale(scale);
			}
		}
		// obtainCacheItem returns null for blocks the layout rejects, and those gaps are compacted
		// out; 5 requested with 1 rejected gives an array of 4.
		if (validCount != orderCount) {
			Log.w(TAG, "Failed to get all the requisite items.");
			CacheItem[] tmp = new CacheItem[validCount];
			int n = 0;
			for (int i = 0; i < orderCount; i++) {
				if (cacheItems[i] != null) {
					tmp[n++] = cacheItems[i];
				}
			}
			cacheItems = tmp;
		}
		cacheManager.putItems(cacheItems);
	}
	
	CacheItem getCachedItem(int block) {
		return obtainCacheItem(block, false);
	}

	/**
	 * Returns the item mapped to a valid block; with create set, a new item sized to the block is
	 * made and its id recorded when none is found. An invalid block gives null. A mapped id whose
	 * item the cache no longer returns is replaced by a fresh item.
	 */
	CacheItem obtainCacheItem(int block, boolean create) {
		CacheItem item = null;
		if (blockManager.isValidBlock(block)) {
			int id = blockCacheIds.get(block, -1);
			if (id != -1) {
				item = cacheManager.getItem(id);
			}
			if (create && item == null) {
				item = cacheManager.createItem();
				item.setBlock(block);
				item.setWidth(blockManager.getBlockWidth(block));
				item.setHeight(blockManager.getBlockHeight(block));
				blockCacheIds.put(block, item.getId());
			}
		}
		return item;
	}
	
	LayerListener getBlockCallback() {
		return callback;
	}
}
