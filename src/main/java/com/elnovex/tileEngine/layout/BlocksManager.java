/*
 * Base layout state implementing BlocksInfo: setters record totals and dirty flags, and submit
 * applies them in one batch. submit first lets the subclass recompute the layout. Then, with the
 * cache threads paused, it either invalidates every cached item or flushes the single-block
 * invalidations and index remappings, reloads the cached range when needed, resumes the threads
 * and notifies the manager of a layout change. It also clips a region into per-block pieces for
 * drawing. setBlockManager and setThreadController must run before submit or setBackground.
 */
package com.elnovex.tileEngine.layout;

import android.graphics.RectF;
import android.util.SparseIntArray;

import com.elnovex.tileEngine.BlocksInfo;
import com.elnovex.tileEngine.ThreadController;

import java.util.HashSet;
import java.util.List;

public abstract class BlocksManager implements BlocksInfo {

	protected AbstractBlockManager blockManager;

	protected AbstractBlockController blockController;

	/**
	 * Block indexes marked by invalidateBlock, applied and cleared by submit.
	 */
	protected HashSet<Integer> invalidBlocks = new HashSet<>();

	/**
	 * Pending old-to-new block index moves for cached items; a negative target recycles the item.
	 */
	protected SparseIntArray blockIdMap = new SparseIntArray();

	protected int totalWidth;
	protected int totalHeight;

	/**
	 * allDirty means every cached item is to be invalidated, cacheDirty that the cached range is
	 * to be reloaded, and needsNotify that listeners are to hear of a layout change.
	 */
	protected boolean allDirty;
	protected boolean cacheDirty;
	protected boolean pendingSubmit;

	protected boolean needsNotify;

	protected ThreadController threadController;

	private int blocksCount;
	@Override
	public void setBackground(Background background) {
		blockController.setBackground(background);
	}

	@Override
	public int getBlocksCount() {
		return blocksCount;
	}

	@Override
	public int getTotalWidth() {
		return totalWidth;
	}

	@Override
	public int getTotalHeight() {
		return totalHeight;
	}
	
	@Override
	public void invalidateBlock(int block) {
		// cached blocks will be refreshed later
		if (allDirty) {
			return;
		}
		if (block != ALL_BLOCK) {
			invalidBlocks.add(block);
		} else {
			allDirty = true;
		}
	}

	@Override
	public void setCacheBlockCount(int count) {
		// Setting cacheDirty makes the next submit reload the cache with the new count.
		cacheDirty = true;
		blockController.setCacheCount(count);
	}

	@Override
	public void insertBlock(int block) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeBlock(int block) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean submit() {
		// Nothing is applied while the layout is incomplete; the pending flags stay set for a
		// later submit.
		if (!updateLayout()) {
			return false;
		}
		if (allDirty || !invalidBlocks.isEmpty() || (blockIdMap.size() != 0) || cacheDirty) {
			// Pause and resume bracket every cache change below.
			threadController.pause();
			// A full invalidation supersedes the single-block invalidations and the index map,
			// which are then cleared without being applied.
			if (allDirty) {
				blockController.clearCache();
				allDirty = false;
			} else {
				flushInvalidBlocks();
				applyBlockIdMap();
			}
			invalidBlocks.clear();
			blockIdMap.clear();
			// Reloading comes after invalidation and remapping, so items are created for blocks
			// that still lack one.
			if (cacheDirty) {
				blockController.reloadBlocks();
				cacheDirty = false;
			}
			threadController.resume();
			if (needsNotify) {
				blockManager.notifyChanged();
				needsNotify = false;
			}
		}
		return true;
	}

	@Override
	public void setTotalWidth(int totalWidth) {
		// A new total forces full invalidation, a reload and a notification on the next submit; an
		// unchanged value is ignored.
		if (this.totalWidth == totalWidth) {
			return;
		}
		this.totalWidth = totalWidth;
		allDirty = true;
		needsNotify = true;
		cacheDirty = true;
	}

	@Override
	public void setTotalHeight(int totalHeight) {
		if (this.totalHeight == totalHeight) {
			return;
		}
		this.totalHeight = totalHeight;
		allDirty = true;
		needsNotify = true;
		cacheDirty = true;
	}

	/**
	 * For each block that truly overlaps region, appends the block index, the overlap in block
	 * coordinates and the overlap in region coordinates, keeping the three lists aligned.
	 */
	void collectIntersectingBlocks(RectF region, List<Integer> blocks, List<RectF> regionInBlocks,
			List<RectF> regionInRect) {
		RectF rc = new RectF();
		RectF tmp = new RectF();
		int[] intersectBlocks = getIntersectingBlocks(region);
		for (int i = 0; i < intersectBlocks.length; i++) {
			int block = intersectBlocks[i];
			if (intersectBlock(block, region, rc, tmp)) {
				blocks.add(block);
				regionInBlocks.add(new RectF(tmp));
				regionInRect.add(new RectF(rc));
			}
		}
	}

	/**
	 * Example: block 100..200 by 0..100 and src 150..250 by 0..100 overlap at 150..200, which is
	 * 50..100 in block coordinates and 0..50 in src coordinates. When there is no overlap,
	 * setIntersect returns false and the outputs are not used.
	 */
	private boolean intersectBlock(int block, RectF src, RectF clipped, RectF clipInBlcok) {
		RectF rcBlock = new RectF();
		getBlockRect(block, rcBlock);
		boolean result = clipped.setIntersect(rcBlock, src);
		if (result) {
			clipInBlcok.set(clipped);
			clipInBlcok.offset(-rcBlock.left, -rcBlock.top);
			clipped.offset(-src.left, -src.top);
		}
		return result;
	}

	void setBlockManager(AbstractBlockManager blockManager) {
		this.blockManager = blockManager;
		this.blockController = blockManager.getBlockController();
	}

	protected void flushInvalidBlocks() {
		if (!invalidBlocks.isEmpty()) {
			int size = invalidBlocks.size();
			int[] blocks = new int[size];
			int n = 0;
			for (Integer block : invalidBlocks) {
				blocks[n++] = block;
			}
			blockController.invalidateBlocks(blocks);
		}
	}

	protected void applyBlockIdMap() {
		if (blockIdMap != null) {
			blockController.setBlockMapping(blockIdMap);
		}
	}

	void setThreadController(ThreadController threadController) {
		this.threadController = threadController;
	}

	abstract int getCentralBlock(RectF viewport);

	abstract int[] getIntersectingBlocks(RectF viewport);

	protected abstract int[] getBlockLoadOrder(int count, int center);

	protected abstract boolean isValidBlock(int block);

	protected abstract boolean updateLayout();

	/**
	 * Returns whether the count changed, which updateLayout uses to decide whether to reload the
	 * cache.
	 */
	boolean setBlocksCount(int count) {
		if (count == blocksCount) {
			return false;
		}
		blocksCount = count;
		return true;
	}
	
	/**
	 * Drops references to the controller, the thread controller and the pending sets;
	 * AbstractBlockManager.refresh calls it.
	 */
	void release(){
		blockController = null;	
		threadController = null;		
		invalidBlocks = null;		
		blockIdMap = null;
	}

}
