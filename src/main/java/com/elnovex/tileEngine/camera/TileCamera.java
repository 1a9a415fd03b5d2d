package com.elnovex.tileEngine.camera;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.tileEngine.BlocksInfo;
import com.elnovex.tileEngine.Camera;
import com.elnovex.tileEngine.CameraNotInstalledException;
import com.elnovex.tileEngine.TileEngineException;
import com.elnovex.tileEngine.layout.TileEngine2;
import com.elnovex.tileEngine.layout.TileLayer;
import com.elnovex.tileEngine.layout.TileViewport;
import com.elnovex.util.Helper;

/**
 * A simple implementation to the Camera interface.
 */
public class TileCamera implements Camera {
	
	// 4 edges
	private static final int FRAME_COUNT = 4;
	
	// a small value to express almost equals.
	private static final float EPSILON = 0.01f;
	
	// referenced tile engine helper
	private TileLayer zoomRules;
	private TileViewport renderer;
	private BlocksInfo blocksInfo;
	// callback to trigger drawing
	private Callback callback;
	
	// view window in unzoomed tile coordinates
	private RectF scaledWindow = new RectF();
	// view window in zoomed coordinates
	private RectF viewWindow = new RectF();
	// visible tiles region relative to the tile engine
	private RectF visibleTiles = new RectF();
	// not tiles region relative to the tile engine
	private RectF[] borderRects = new RectF[FRAME_COUNT];
	{
		for (int i = 0; i < FRAME_COUNT; i++) {
			borderRects[i] = new RectF();
		}
	}
	
	// current zoom value
	private float zoom = 1;

	private RectF frameRegion;
	// region as the limit of view window motion, also reused for invalidated regions
	private RectF bounds = new RectF();
	
	// view window transform
	private Matrix viewTransform;
	// if transformDirty,then recompute matrix viewTransform
	private boolean transformDirty = true;
	
	/**
	 * Rebinding to a new engine drops the old callback and resets zoom to 1 and the view window to
	 * empty, so capture draws nothing until setViewWindow is called again.
	 */
	@Override
	public void setBlockManager(TileEngine2 manager) {
		this.zoomRules = manager.getLayer();
		this.renderer = manager.getViewport();
		this.blocksInfo = manager.getBlocksInfo();
		this.callback = null;
		this.zoom = 1;
		this.viewWindow.setEmpty();
	}

	@Override
	public void setFrame(Camera.Frame frame)
	{
		this.frame = frame;
	}	
	private Camera.Frame frame;
	
	
	@Override
	public void setFrameRegion(RectF r) {
		if (r != null) {
			// Copied so later changes to the caller's rect do not move the motion limits.
			frameRegion = new RectF(r);
		} else {
			frameRegion = null;
		}
	}

	@Override
	public void capture(Canvas canvas) throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		} else if (!viewWindow.isEmpty()) {
			// Border rects are kept in zoomed coordinates, so they only need the view-window
			// origin removed and no scaling.
			canvas.save();
			canvas.translate(-viewWindow.left, -viewWindow.top);
			if (frame != null) {
				// draw non tiles region
				RectF[] list = borderRects;
				for(int i = 0; i < FRAME_COUNT; i++) {
					RectF rc = list[i];
					if (!rc.isEmpty()) {
						// A copy is inset so the stored border rect stays exact for the next
						// frame.
						RectF rcl = new RectF(rc);
						// expand each border rect by half a pixel
						rcl.inset(-0.5f, -0.5f);
						frame.draw(rcl, canvas);
					}
				}
			}
			canvas.restore();
			
			// Tiles are drawn in unzoomed tile units, so scale first and then translate in those
			// units. For example, with zoom 2, scaledWindow.left 100 and visibleTiles.left 120,
			// the offset is 20 units, which is 40 pixels.
			canvas.save();
			
			// zoom canvas
			canvas.scale(zoom, zoom);
			
			// translate
			RectF dataRect = visibleTiles;
			// translate offset of the visible tiles rect
			float offsetX = -scaledWindow.left + dataRect.left;
			float offsetY = -scaledWindow.top + dataRect.top;
			
			// drawing
			canvas.translate(offsetX, offsetY);
			// Only the clipped visible part of the tile area is requested from the viewport.
			renderer.drawViewport(dataRect, canvas);
			
			canvas.restore();
		}
	}

	@Override
	public void setCallback(Callback callback) throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		this.callback = callback;
		// The listener reads the zoom and view window at call time, so it always uses the current
		// camera state.
		renderer.setListener(new TileViewport.ViewportListener() {

			@Override
			public void onViewportChanged(RectF region) {
				// The region comes in unzoomed tile units. It is scaled to zoomed units, clipped
				// to the view window and shifted to view-local coordinates. The shared bounds rect
				// is overwritten here.
				scaleRect(bounds, region, zoom);
				if (bounds.intersect(viewWindow)) {
					bounds.offset(-viewWindow.left, -viewWindow.top);
					TileCamera.this.callback.invalidate(bounds);
				}
			}

			@Override
			public void onLayoutChanged() {
				
				refreshView();
			}
			
		});
	}

	@Override
	public void setViewWindow(RectF window) throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		// Changes smaller than EPSILON on every edge are ignored, which avoids a refresh and a
		// full invalidate.
		if (!Helper.equals(viewWindow, window, EPSILON)) {
			viewWindow.set(window);
			refreshView();
		}
	}

	@Override
	public RectF getViewWindow() throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		// The live internal rect is returned, so callers that change it bypass refreshView.
		return viewWindow;
	}
	
	@Override
	public Matrix getViewTransform() throws CameraNotInstalledException {
		if (viewTransform == null) {
			viewTransform = new Matrix();
		}
		// The cache is rebuilt only after refreshView marks it dirty. Every move and zoom goes
		// through refreshView.
		if (transformDirty) {
			viewTransform.setScale(zoom, zoom);
			viewTransform.postTranslate(-viewWindow.left, -viewWindow.top);
			transformDirty = false;
		}
		return viewTransform;
	}
	
	@Override
	public void moveTo(float x, float y) throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		// Exact float compare. Any nonzero shift refreshes.
		if (x != viewWindow.left || y != viewWindow.top) {
			viewWindow.offsetTo(x, y);
			refreshView();
		}
	}

	@Override
	public void move(float dx, float dy) throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		if (dx != 0 || dy != 0) {
			viewWindow.offset(dx, dy);
			refreshView();
		}
	}

	@Override
	public float getZoom() throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		return zoom;
	}

	@Override
	public void setZoom(float newZoom, PointF focalPoint)
			throws CameraNotInstalledException, TileEngineException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		} else if (newZoom <= 0 || !zoomRules.zoomTo(newZoom)) {
			throw new TileEngineException("Unsupported zoom " + newZoom);
		}
		// calculate new view window position so that the focal point
		// stays at the same place in the view window
		float newOffsetX = focalPoint.x;
		// The focal point is view-local. Adding the window origin gives a zoomed-world position,
		// which is rescaled by newZoom / zoom. For example, zoom 1 to 2, left 100, focal x 50: (50
		// + 100) * 2 = 300, and the new left is 300 - 50 = 250, so the point stays at x 50.
		newOffsetX += viewWindow.left;
		newOffsetX *= newZoom / zoom;
		float newOffsetY = focalPoint.y;
		newOffsetY += viewWindow.top;
		newOffsetY *= newZoom / zoom;
		viewWindow.offsetTo(newOffsetX - focalPoint.x, newOffsetY - focalPoint.y);
		// Zoom is updated only after the offset math, because the math needs the old zoom as the
		// divisor.
		zoom = newZoom;
		refreshView();
	}

	@Override
	public boolean isZoomSupported(float zoom) throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		return zoomRules.applyScale(zoom);
	}
	
	@Override
	public boolean isZoomSupported() throws CameraNotInstalledException {
		if (renderer == null) {
			throw new CameraNotInstalledException();
		}
		return zoomRules.isReady();
	}

	@Override
	public void dispose() {
		// The listener is detached before the renderer is dropped, so viewport events no longer
		// reach this camera.
		if (renderer != null) {
			renderer.setListener((TileViewport.ViewportListener) null);
			renderer = null;
		}
		zoomRules = null;
		blocksInfo = null;
		borderRects = null;
		visibleTiles = null;
		viewWindow = null;
		scaledWindow = null;
		bounds = null;
		frame = null;
		callback = null;
	}
	
	/**
	 * refresh view,boundary detection is valid when the frame region is set.
	 */
	protected void refreshView() {
		RectF vWindowA = viewWindow;
		RectF vWindowB = scaledWindow;
		RectF[] frameList = borderRects;
		float blocks_width = blocksInfo.getTotalWidth();
		float blocks_height = blocksInfo.getTotalHeight();
		// frameRegion edges are margins allowed outside the tile area at the current zoom. For
		// example, 500 tile units wide at zoom 2 with right margin 10 gives bounds.right 1010.
		// Window size is kept; only its position is shifted.
		if (frameRegion != null) {
			// shift overhanging view window back inside the bounds
			bounds.set(-frameRegion.left, -frameRegion.top, zoom * blocks_width + frameRegion.right,
					zoom * blocks_height + frameRegion.bottom);
	
			if(vWindowA.left < bounds.left) {
				vWindowA.right += bounds.left - vWindowA.left;
				vWindowA.left = bounds.left;
			} else if (vWindowA.right > bounds.right) {
				vWindowA.left -= vWindowA.right - bounds.right;
				vWindowA.right = bounds.right;
			}
			
			if(vWindowA.top < bounds.top) {
				vWindowA.bottom += bounds.top - vWindowA.top;
				vWindowA.top = bounds.top;
			} else if (vWindowA.bottom > bounds.bottom) {
				vWindowA.top -= vWindowA.bottom - bounds.bottom;
				vWindowA.bottom = bounds.bottom;
			}
		}

		// update scaled view window and view
		scaleRect(vWindowB, vWindowA, 1 / zoom);
		renderer.updateViewport(vWindowB);

		transformDirty = true;
		// After a refresh, the whole view (in view-local coordinates) is invalidated. bounds is
		// reused as scratch.
		bounds.set(0, 0, vWindowA.width(), vWindowA.height());
		if (callback != null) {
			callback.invalidate(bounds);
		}
		
		// clear border rects
		clearBorders();
		// clip visible tiles and compute non tiles region
		visibleTiles.set(0, 0, blocks_width, blocks_height);
		if (visibleTiles.intersect(vWindowB)) {
			// transform data window to tile engine region
			blocks_width *= zoom;
			blocks_height *= zoom;
			
			// Each strip trims temp, so the following strips do not overlap it. The left strip
			// takes the full height, and the top strip starts at x 0.
			RectF temp = new RectF(vWindowA);

			// avoid non tiles region
			// in 4 directions, insert border rect to left,top,right,bottom order
			// clip data window by new view window.
			if (temp.left < 0) {
				frameList[0].set(temp.left, temp.top, 0, temp.bottom);
				temp.left = 0;
			}
			if (temp.top < 0) {
				frameList[1].set(temp.left, temp.top, temp.right, 0);
				temp.top = 0;
			}
			if (temp.right > blocks_width) {
				frameList[2].set(blocks_width, temp.top, temp.right, temp.bottom);
				temp.right = blocks_width;
			}
			if (temp.bottom > blocks_height) {
				frameList[3].set(temp.left, blocks_height, temp.right, temp.bottom);
			}
			
		} else {
			// not visible region
			visibleTiles.setEmpty();
			// Nothing overlaps the tiles, so the whole view window is one border rect.
			frameList[0].set(vWindowA);
		}
	}
	
	protected void clearBorders() {
		for(int i = 0; i < FRAME_COUNT; i++) {
			borderRects[i].setEmpty();
		}
	}
	
	/**
	 * Writes the four edges of r1 directly. r1 may be the same object as sc.
	 */
	protected void scaleRect(RectF r1, RectF sc, float factor) {
		r1.left = sc.left * factor;
		r1.right = sc.right * factor;
		r1.top = sc.top * factor;
		r1.bottom = sc.bottom * factor;
	}
	
}
