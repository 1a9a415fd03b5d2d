/*
 * Renders ink through a tile engine. A data source paints each 768x1024 document block from the
 * GVT tree at the requested scale, and draw has the camera capture the blocks that cover the clip
 * after mapping it to document coordinates. The engine is created once an ink object with a tree
 * is attached, or when a GVT switch completes. Node-close events regrow the block grid when the
 * ink bounding box changes, and region changes go to the engine as invalidations.
 */
package com.elnovex.widget.inkBrowser.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.tileEngine.Average2DTileEngine;
import com.elnovex.tileEngine.BlocksInfo;
import com.elnovex.tileEngine.Camera;
import com.elnovex.tileEngine.DataSource;
import com.elnovex.tileEngine.TileEngine;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.event.NodeEvent;
import com.elnovex.widget.inkBrowser.event.NodeListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class TileLayer extends InkLayerBase implements NodeListener {
	private static final int BLOCK_WIDTH = 768;

	private static final int BLOCK_HEIGHT = 1024;

	private static final int CACHE_BLOCK_COUNT = 16;

	private static final int CACHE_SIZE = 6 * 1024 * 1024;

	private TileEngine tileEngine;

	private BlocksInfo blocksInfo;

	private Camera camera;

	/**
	 * Ink bounding box at the last block update; while it is empty, updateBlocks sets the total
	 * size instead of inserting blocks.
	 */
	private RectF lastBounds = new RectF();

	/**
	 * Block-aligned grid extent from the last update, used to find which columns and rows to
	 * append.
	 */
	private Rect lastRect = new Rect();

	/**
	 * Shared by draw and updateBlocks, so its content is only meaningful within one call.
	 */
	private Rect scratchRect = new Rect();

	private RectF mappedRect = new RectF();

	@Override
	public void onRegionChanged(RectF docRegion) {
		if (tileEngine != null) {
			tileEngine.invalidateRect(docRegion);
		}
	}

	@Override
	public void onPageChanged(AbstractGraphicsNode page) {
	}

	@Override
	public void onTransformChanged() {
	}

	@Override
	public void onSwitchStarted() {
		super.onSwitchStarted();

		if (tileEngine != null) {
			inkObject.getGVTTree().removeListener(this);
		}
	}

	@Override
	public void onSwitchCompleted() {
		if (tileEngine != null) {
			inkObject.getGVTTree().addListener(this);
			// onNodeClosed ignores its event, so passing null just reruns the bounds check against
			// the new tree.
			onNodeClosed(null);
		} else {
			createTileEngine();
		}

		super.onSwitchCompleted();
	}

	@Override
	public void draw(Canvas canvas) {
		if (camera != null) {
			canvas.getClipBounds(scratchRect);
			mappedRect.set(scratchRect);
			// The camera works in document coordinates, so the screen clip is mapped through the
			// screen-to-document transform first.
			renderer.getScreen2DocTransform().mapRect(mappedRect);
			camera.setViewWindow(mappedRect);
			camera.capture(canvas);
		}
	}

	@Override
	public void setVisibleContent(Rect visibleRect) {
	}

	@Override
	public Bitmap snapshot(Rect region) {
		return null;
	}

	@Override
	public void release() {
		// The tree listener exists only alongside an engine, and it is removed here before
		// super.release clears inkObject.
		if (tileEngine != null) {
			inkObject.getGVTTree().removeListener(this);
			tileEngine.dispose();
			tileEngine = null;
			camera = null;
		}
		super.release();
	}

	@Override
	public void attachInkObject(InkObject inkObject) {
		super.attachInkObject(inkObject);
		// createTileEngine does nothing when an engine already exists or the tree is null.
		createTileEngine();
	}

	@Override
	public void onNodeOpened(NodeEvent gnce) {
		// We needn't do anything
	}

	@Override
	public void onNodeClosed(NodeEvent gnce) {
		RectF bounds = inkObject.getBoundingBox();

		// Update all blocks if the content has been changed
		if (!Helper.equals(lastBounds, bounds, Float.MIN_NORMAL)) {
			updateBlocks(bounds);
		}
	}

	protected void createTileEngine() {
		if (inkObject != null && inkObject.getGVTTree() != null && tileEngine == null) {
			tileEngine = new Average2DTileEngine();

			tileEngine.setDataSource(new DataSource() {
				// Reload the block when the scale changed
				@Override
				public int NeedReload(int blockNo, float oldScale, float newScale) {
					return 1;
				}

				@Override
				public int Load(int blockNo, float scale, int loadState,
						Canvas canvas, AtomicBoolean cancelSign) {
					canvas.save();
					canvas.scale(scale, scale);
					// Move the block to the origin
					RectF rect = new RectF();
					blocksInfo.getBlockRect(blockNo, rect);
					// Scaling first and then translating by the block's document origin puts that
					// block's top-left corner at the canvas origin, drawn at the requested scale.
					canvas.translate(-rect.left, -rect.top);
					inkObject.getGVTTree().paint(canvas);
					canvas.restore();
					return 1;
				}
			});

			blocksInfo = tileEngine.getBlocksInfo();

			blocksInfo.setBlockWidth(-1, BLOCK_WIDTH);
			blocksInfo.setBlockHeight(-1, BLOCK_HEIGHT);

			blocksInfo.setCacheBlockCount(CACHE_BLOCK_COUNT);

			updateBlocks(inkObject.getBoundingBox());

			camera = tileEngine.installBasicCamera();
			camera.setCallback(new Camera.Callback() {
				@Override
				public void invalidate(RectF region) {
					invalidateRegion(region);
				}
			});
			tileEngine.setCacheSize(CACHE_SIZE);

			inkObject.getGVTTree().addListener(this);
		}
	}

	/**
	 * Update the blocks according to a new content size.
	 */
	private void updateBlocks(RectF bounds) {
		Rect newBoundsRect = scratchRect;
		bounds.roundOut(newBoundsRect);
		// The blocks start at the origin, so the bounds are extended to
		// include the left-top corner of the number 0 block.
		if (newBoundsRect.left > 0) {
			newBoundsRect.left = 0;
		}
		if (newBoundsRect.top > 0) {
			newBoundsRect.top = 0;
		}

		// Single side alignment
		newBoundsRect.right = (newBoundsRect.right + BLOCK_WIDTH - 1)
				/ BLOCK_WIDTH * BLOCK_WIDTH;
		// Right and bottom round up to whole blocks: a right edge of 1000 becomes
		// (1000+767)/768*768 = 1536, and a bottom of 1500 becomes 2048.
		newBoundsRect.bottom = (newBoundsRect.bottom + BLOCK_HEIGHT - 1)
				/ BLOCK_HEIGHT * BLOCK_HEIGHT;

		if (lastBounds.isEmpty()) {
			blocksInfo.setTotalWidth(newBoundsRect.right);
			blocksInfo.setTotalHeight(newBoundsRect.bottom);
		} else {
			// Append new blocks if it is large
			if (newBoundsRect.right > lastRect.right) {
				// Columns from the old right edge up to the new one are inserted: an old edge of
				// 1536 and a new one of 3072 insert columns 2 and 3. Shrinking inserts nothing.
				int left = lastRect.right / BLOCK_WIDTH;
				int right = newBoundsRect.right / BLOCK_WIDTH;
				for (int i = left; i < right; ++i) {
					blocksInfo.insertColumn(i);
				}
			}

			if (newBoundsRect.bottom > lastRect.bottom) {
				int top = lastRect.bottom / BLOCK_HEIGHT;
				int bottom = newBoundsRect.bottom / BLOCK_HEIGHT;
				for (int i = top; i < bottom; ++i) {
					blocksInfo.insertRow(i);
				}
			}
		}

		// All changes will be submitted now
		blocksInfo.submit();

		// Save the data for the next update
		lastBounds.set(bounds);
		lastRect.set(newBoundsRect);
	}
}
