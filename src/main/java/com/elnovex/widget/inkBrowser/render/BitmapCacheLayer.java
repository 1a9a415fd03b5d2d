package com.elnovex.widget.inkBrowser.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.Log;

import com.elnovex.util.TempCache;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

/**
 * Caches rendered ink in a bitmap no larger than MAX_CACHE_SIZE per side, shifting it to follow
 * the visible clip and redrawing only dirty document areas.
 */
public class BitmapCacheLayer extends InkLayerBase {
	/**
	 * Maximum value of cache size
	 */
	private static final int MAX_CACHE_SIZE = 1024;

	private static final String LOG_TAG = "Cache";

	private Bitmap bitmap;

	private Canvas bitmapCanvas;

	private int saveCount;

	// The dirty region of the document that should be redrawn
	private Region dirtyRegion;

	/**
	 * The intermediate matrix to be reused in order to avoid allocating a new one.
	 */
	private Matrix matrix;

	/**
	 * The offset of the cache, as the left-top point of the window mapping to
	 * the page.
	 */
	private int offsetX;

	private int offsetY;

	// The size of the cache, initially zero, i.e. constraints to the view size.
	private int cacheWidth;

	private int cacheHeight;

	// The last size passed to resize, used to limit the cache offset
	private int docWidth;

	private int docHeight;

	// The extremeties of visible region of the view
	private Rect clipRect;

	// The cached visible region provided by the view class
	private Rect visibleRect;

	// intersect rect of the the cached content and the new region to reuse an invalidated region.
	private Rect intersectRect;

	// The paint that copies pixels without blending (SRC mode) while shifting the buffer
	private Paint clearPaint;

	// The paint being used to draw the buffer to the canvas
	private Paint drawPaint;

	// To provide a temporary bitmap cache to swap the buffer
	private TempCache tempCache;

	public BitmapCacheLayer() {
		super();

		matrix = new Matrix();
		dirtyRegion = new Region();
		clipRect = new Rect();
		visibleRect = new Rect();
		intersectRect = new Rect();

		clearPaint = new Paint();
		// SRC mode replaces destination pixels, so shifted content is copied without blending into
		// stale pixels.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		tempCache = TempCache.getTempCache();
	}

	@Override
	public void onTransformChanged() {
		invalidateAll();
	}

	@Override
	public void setVisibleContent(Rect visibleRect) {
		this.visibleRect.set(visibleRect);
	}

	/**
	 * Recreate the cache bitmap when the view grows.
	 */
	@Override
	public void resize(int w, int h) {
	    tempCache.resetFlag();
		// The cache only grows; a smaller view keeps the existing bitmap.
		if (w > cacheWidth || h > cacheHeight) {
			if (w < 1 || h < 1) {
				return; // We cannot draw bitmap when width or height less than 1
			}

			// Make sure the new cache size is large enough to cover the
			// maximum size of all the historical screens
			cacheWidth = Math.max(cacheWidth, w);
			cacheHeight = Math.max(cacheHeight, h);

			if (bitmap != null) {
				// Release the canvas
				bitmapCanvas = null;
				bitmap.recycle();
				bitmap = null;
			}

			// Limit the cache size
			if (cacheWidth > MAX_CACHE_SIZE) {
				cacheWidth = MAX_CACHE_SIZE;
			}
			if (cacheHeight > MAX_CACHE_SIZE) {
				cacheHeight = MAX_CACHE_SIZE;
			}

			// Only updated when the cache is rebuilt, so it reflects the last size that grew the
			// cache.
			docWidth = w;
			docHeight = h;

			try {
				bitmap = Bitmap.createBitmap(cacheWidth, cacheHeight,
						Bitmap.Config.ARGB_8888);
				bitmapCanvas = new Canvas(bitmap);
				saveCount = bitmapCanvas.save();

				// Invalidate the whole cache since created or resized
				invalidateAll();
			}
			catch (OutOfMemoryError exception) {
				// With a zero size, shiftCacheWindow gets a negative gap for any non-empty clip
				// and draw falls back to painting the tree directly.
				cacheHeight = cacheWidth = 0; // Set size to zero, then no bitmap will be created.
			}
		}
	}

	@Override
	public void onRegionChanged(RectF docRegion) {
		if (docRegion == null) {
			invalidateAll();
		} else {
			Rect clipRect = new Rect();

			docRegion.roundOut(clipRect);

			markDirty(clipRect);
		}
	}

	@Override
	public void onPageChanged(AbstractGraphicsNode page) {
	}

	@Override
	public void draw(Canvas canvas) {
		if (inkObject == null) {
			return;
		}
		if (!inkObject.isReady()) {
			return;
		}

		// Just draw the intersected part of the content
		canvas.getClipBounds(clipRect);
		// Nothing is drawn when the clip does not touch the visible content.
		if (clipRect.intersect(visibleRect)) {
			if (updateCache()) {
				canvas.drawBitmap(bitmap, offsetX, offsetY, drawPaint);
			} else {
				canvas.save();
				// use the matrix data instead of reference
				canvas.concat(renderer.getDoc2ScreenTransform());
				inkObject.getGVTTree().paint(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public Bitmap snapshot(Rect region) {
		// Before the first successful resize the bitmap is null, so there is nothing to copy.
		if (bitmap == null) {
			return null;
		}
		updateCache();

		if (region == null) {
			return Bitmap.createBitmap(bitmap);
		}
		return Bitmap.createBitmap(bitmap, region.left, region.top, region
				.width(), region.height());
	}

	@Override
	public void release() {
		// Drop the canvas before recycling the bitmap
		bitmapCanvas = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		tempCache.dispose();
		tempCache = null;
		super.release();
	}

	/**
	 * Invalidate the whole content of the cache.
	 */
	private void invalidateAll() {
		markDirty(null);
	}

	/**
	 * Mark the region in the document to indicate the content is dirty and
	 * should be redraw.
	 * 
	 * @param docRegion
	 *            The dirty region.
	 */
	private void markDirty(Rect docRegion) {
		// Locked because dirty marks may arrive from other threads while redrawDirty reads and
		// clears the region.
		synchronized (dirtyRegion) {
			if (docRegion == null) {
				// A wide finite rectangle marks every document area dirty.
				dirtyRegion.set(Short.MIN_VALUE, Short.MIN_VALUE,
						Short.MAX_VALUE, Short.MAX_VALUE);
				return;
			}

			dirtyRegion.union(docRegion);
		}
	}

	/**
	 * Add the invalidate area from the view.
	 * 
	 * @param viewRegion
	 *            The invalidate area from the view.
	 */
	private void addDirtyRegion(Region viewRegion) {
		// Mark each rectangle in the view as dirty
		RectF docRect = new RectF();
		Rect docRegionRect = new Rect();
		
		Matrix m = renderer.getScreen2DocTransform();
		RegionIterator iter = new RegionIterator(viewRegion);
		synchronized (dirtyRegion) {
			while (iter.next(docRegionRect)) {
				docRect.set(docRegionRect);
				m.mapRect(docRect);
				// Each view rectangle is mapped to document space and rounded outward so partial
				// pixels stay dirty.
				docRect.roundOut(docRegionRect);
				dirtyRegion.op(docRegionRect, Region.Op.UNION);
			}
		}
	}

	/**
	 * Gets the used canvas object.
	 * <p>
	 * Please make sure the canvas should restore to the default status before called again.
	 */
	private Canvas obtainCanvas() {
		Canvas canvas = bitmapCanvas;
		// Restores to the saved base state so clips and matrices from the previous use do not
		// carry over.
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		return canvas;
	}

	/**
	 * Shift the cache window so that it covers the clip rect, reusing the
	 * overlapping content.
	 * @return true, if the cache bitmap is available, or false, if there's no
	 *         available cache bitmap.
	 */
	private boolean shiftCacheWindow() {
		// Assume that the cache size is larger than the bound
		// Get the new offset of the cache
		int newOffsetX = offsetX;
		int newOffsetY = offsetY;

		// Half the spare room on each side, used to centre the clip in the cache when shifting; a
		// negative gap means the clip does not fit.
		int gapx = (cacheWidth - clipRect.width()) / 2;
		int gapy = (cacheHeight - clipRect.height()) / 2;

		if (gapx < 0 || gapy < 0) {
			return false;
		}

		if (newOffsetX > clipRect.left) {
			// Shifts left so the clip's left edge sits gapx pixels inside the cache, never below
			// zero.
			newOffsetX = Math.max(0, clipRect.left - gapx);
		} else if (newOffsetX + cacheWidth < clipRect.right) {
			newOffsetX = Math.min(docWidth, clipRect.right - cacheWidth + gapx);
		}

		if (newOffsetY > clipRect.top) {
			newOffsetY = Math.max(0, clipRect.top - gapy);
		} else if (newOffsetY + cacheHeight < clipRect.bottom) {
			newOffsetY = Math.min(docHeight, clipRect.bottom - cacheHeight
					+ gapy);
		}

		// After adjustment, the cache rectangle should be larger than the view
		// or equal to the whole document rect
		boolean needInvalidateAll = true;
		if (newOffsetX != offsetX || newOffsetY != offsetY) {
			intersectRect
					.set(newOffsetX, newOffsetY, newOffsetX + cacheWidth, newOffsetY
							+ cacheHeight);
			if (intersectRect.intersect(offsetX, offsetY, offsetX + cacheWidth,
					offsetY + cacheHeight)) {
				Log.v(LOG_TAG, "copy " + intersectRect + " to (" + (offsetX - newOffsetX) + ", " + 
						(offsetY - newOffsetY) + ")");

				// Copy the current content to its new position in a temporary bitmap
				Canvas tempCanvas = tempCache.prepareTempBitmap(cacheWidth, cacheHeight);
				if (tempCanvas != null) {
					tempCanvas.save();
					// The old content is translated by the offset difference, for example old
					// offset 100 and new 40 move pixels 60 to the right.
					tempCanvas.translate(offsetX - newOffsetX, offsetY - newOffsetY);
					tempCanvas.drawBitmap(bitmap, 0f, 0f, clearPaint);
					tempCanvas.restore();
	
					// Shift the cache to reuse the invalidate area
					Canvas canvas = obtainCanvas();
					// Limits the copy back to where the old cache content lands, leaving the other
					// pixels untouched.
					canvas.clipRect(offsetX - newOffsetX, offsetY - newOffsetY,
							offsetX - newOffsetX + cacheWidth, offsetY - newOffsetY + cacheHeight);
					canvas.drawBitmap(tempCache.getTempBitmap(), 0f, 0f, clearPaint);
					
					// The dirty region which cannot be reused is the complement
					// set of the intersect rect in the new view rect 
					Region invalidateRegion = new Region(newOffsetX, newOffsetY, newOffsetX + cacheWidth, newOffsetY + cacheHeight);
					// Only the newly exposed part of the cache window needs redrawing.
					invalidateRegion.op(intersectRect, Region.Op.DIFFERENCE);
					
					addDirtyRegion(invalidateRegion);
	
					needInvalidateAll = false;
				}
			}

			// Used when the old and new windows do not overlap or no temporary bitmap is
			// available.
			if (needInvalidateAll) {
				// Reset the whole dirty region to redraw the screen content
				invalidateAll();
			}

			offsetX = newOffsetX;
			offsetY = newOffsetY;
		}
		return true;
	}

	/**
	 * Draw the content of the dirty rect into the bitmap.
	 */
	private boolean updateCache() {
		boolean cacheDrawn = shiftCacheWindow();

		if (cacheDrawn) {
			Canvas canvas = obtainCanvas();
			// Use the matrix provided by the GVT tree instead of wrapping it,
			// but external translate matrix should be applied
			matrix.set(renderer.getDoc2ScreenTransform());
			// Doc-to-screen is followed by subtracting the cache offset, so screen point (offsetX,
			// offsetY) maps to bitmap pixel (0, 0).
			matrix.postTranslate(-offsetX, -offsetY);
			canvas.setMatrix(matrix);

			// Just concern the bounding box of the dirty region
			redrawDirty(canvas);
		}

		return cacheDrawn;
	}

	/**
	 * Redraw the dirty region into the cache canvas.
	 */
	private void redrawDirty(Canvas canvas) {
		Path dirtyPath = new Path();
		// The boundary is taken and the region cleared under one lock, so marks made in between
		// are not lost.
		synchronized (dirtyRegion) {
			// Get the bounding path of dirty region
			dirtyPath = dirtyRegion.getBoundaryPath();

			// Reset the dirty region after getting the boundary
			dirtyRegion.setEmpty();
		}

		// Just concern the bounding box of the dirty region
		if (!dirtyPath.isEmpty()) {
			canvas.save();
			// Clear the dirty area of the canvas
			canvas.clipPath(dirtyPath);
			// Clears the dirty area to transparent first, since the ink is drawn over whatever is
			// already there.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Just concern the bounding box of the dirty region
			inkObject.getGVTTree().paint(canvas);
			canvas.restore();
		}
	}

}
