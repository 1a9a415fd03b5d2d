/*
 * Keeps four ordered lists of Drawables, drawn from background to overlay on top of a
 * PennableLayout. It also holds the browser's view transform, its inverse and its scale.
 * initEditor creates the EditorContext and SelectionController, and refresh, setCanvasSize2 and
 * prepareDraw all need it to have run first. Repaints go through invalidateArea or
 * invalidateRegion, and runAndInvalidate repaints the union of node bounds from before and after a
 * change, mapped to view coordinates. release detaches the editor and layout, after which methods
 * that use layout fail.
 */
package com.elnovex.widget.editor.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.SwingUtilities;
import com.elnovex.widget.action.UndoRedoManager;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.ink.ShapeUtils;
import com.elnovex.widget.selection.SelectionController;
import com.elnovex.widget.selection.SelectionTouchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class LayerManager {

	/**
	 * 默认图层，显示在所有图层的最底部
	 */
	public static final int LAYER_BACKGROUND = 0;
	public static final int LAYER_CONTENT = 1;
	public static final int LAYER_SELECTION = 2;
	/**
	 * 覆盖图层，显示在所有图层的最表层
	 */
	public static final int LAYER_OVERLAY = 3;
	/**
	 * Its length sizes the layers array and bounds the loops in drawLayers and hasDrawables. The
	 * LAYER_ constants are indexes into it.
	 */
	protected static int[] layerIds = new int[] { 0, LAYER_CONTENT,
			LAYER_SELECTION, LAYER_OVERLAY };

	private static int creationCount = 0;
	/**
	 * Copied from the browser in updateViewTransform. It keeps its default value until that runs.
	 */
	public float scaleX;
	public float scaleY;
	/**
	 * 视图变换矩阵
	 */
	public Matrix viewMatrix = new Matrix();
	/**
	 * 当前视图的反转视图变换矩阵
	 */
	public Matrix inverseViewMatrix = new Matrix();
	public boolean needsRedraw = false;
	/**
	 * Built with this manager. refresh clears it, and release releases it and drops the reference.
	 */
	protected UndoRedoManager dirtyRegions = new UndoRedoManager(this);

	protected InkObject ink;

	/**
	 * Holds one list per layer. Within a layer, insertion order is draw order.
	 */
	private ArrayList<Drawable>[] layers;

	protected SelectionController selectionManager;

	protected EditorContext editor;

	/**
	 * Reused by every updateViewTransform call to receive the browser's scale.
	 */
	private PointF scaleBuffer = new PointF();

	/**
	 * Reused by invalidateRect, so its contents are overwritten on each call.
	 */
	private RectF dirtyBuffer = new RectF();

	private PennableLayout layout;

	public LayerManager(PennableLayout svgEditor) {
		layout = svgEditor;
		// Sized from layerIds, so every LAYER_ constant must stay below that length.
		layers = new ArrayList[layerIds.length];
		layers[LAYER_BACKGROUND] = new ArrayList<Drawable>();
		layers[LAYER_CONTENT] = new ArrayList<Drawable>();
		layers[LAYER_SELECTION] = new ArrayList<Drawable>();
		layers[LAYER_OVERLAY] = new ArrayList<Drawable>();
	}

	/**
	 * Order matters: the EditorContext builds its first tool with this manager, the
	 * SelectionController is made next, and only then is the current tool started.
	 */
	public void initEditor() {
		editor = new EditorContext(this);
		selectionManager = new SelectionController(this);
		editor.currentModule.startEditing();
	}

	/**
	 * Recomputes the view transform, then empties dirtyRegions and resets the selection.
	 */
	public void refresh() {
		prepareDraw();
		dirtyRegions.clear();
		selectionManager.resetSelection();
	}

	/**
	 * 清除所有图层，移除所有View
	 */
	public void clearLayers() {
		layers[LAYER_BACKGROUND].clear();
		layers[LAYER_CONTENT].clear();
		layers[LAYER_SELECTION].clear();
		layers[LAYER_OVERLAY].clear();
		// This also removes views added through addView and addViewInArea, along with every other
		// child of the layout.
		layout.removeAllViews();
	}

	public void updateInk() {
		ink = (InkObject) layout.getInk();
	}

	/**
	 * @return 返回正在显示在让视图上的{@link PennableLayout}
	 */
	public PennableLayout getLayout() {
		return layout;
	}

	public InkObject getInk() {
		return ink;
	}

	/**
	 * A second call skips the editor and dirtyRegions because both are null. After it, methods
	 * that use layout throw NullPointerException, while getBrowser returns null.
	 */
	public void release() {
		if (editor != null) {
			editor.destroy();
			editor = null;
		}
		if (dirtyRegions != null) {
			dirtyRegions.release();
		}
		layout = null;
		dirtyRegions = null;
	}

	/**
	 * 设置视图大小
	 */
	public void setCanvasSize2(int width, int height) {
		// The size is set before prepareDraw, so the transform it copies from the browser is the
		// one after resizing.
		layout.getBrowser().setCanvasSize(width, height);
		prepareDraw();
		layout.getBrowser().flush();
		selectionManager.refreshSelection(false);
	}

	public void drawLayers(Canvas canvas) {
		int i, count = layerIds.length;
		// Layers are drawn from index 0 upward, so overlay drawables cover background ones.
		for (i = 0; i < count; i++) {
			Iterator<Drawable> iter = layers[i].iterator();
			while (iter.hasNext()) {
				Drawable drawable = iter.next();
				drawable.draw(canvas);
			}
		}
	}

	public boolean hasDrawables() {
		int i, count = layerIds.length;
		for (i = 0; i < count; i++) {
			if (layers[i].size() > 0) {
				return true;
			}
		}
		return false;
	}

	public UndoRedoManager getDirtyRegions() {
		return dirtyRegions;
	}

	/**
	 * @return 返回选择控制器
	 */
	public SelectionController getSelectionManager() {
		return selectionManager;
	}

	public Context getContext() {
		return layout.getContext();
	}

	public EditorContext getEditor() {
		return editor;
	}

	public InkBrowser getBrowser() {
		return layout == null ? null : layout.getBrowser();
	}

	/**
	 * 设置选择事件监听器
	 */
	public void setSelectionListener(SelectionTouchListener selectionListener) {
		layout.setOnTouchListener(selectionListener);
		layout.setOnHoverListener(selectionListener);
	}

	/**
	 * 在某个区域添加一个view，View的大小和位置由区域决定
	 * 
	 * @param view
	 *            要添加的view
	 * @param area
	 *            view的所占区域
	 */
	public void addViewInArea(View view, RectF area) {
		// round gives the nearest whole pixels, and the rounded width, height, left and top become
		// the FrameLayout size and margins.
		Rect rect = new Rect();
		area.round(rect);
		int w = rect.width();
		int h = rect.height();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h,
				Gravity.TOP | Gravity.LEFT);
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		layout.addView(view, params);
	}

	/**
	 * 添加一个view
	 */
	public void addView(View view) {
		layout.addView(view);
	}

	/**
	 * 移除一个view
	 */
	public void removeView(View view) {
		layout.removeView(view);
	}

	/**
	 * 往layer里面添加drawable，被添加的drawable在每次重绘时都会执行相应
	 */
	public void addDrawable(int layer, Drawable dw) {
		// A null drawable is ignored. A drawable already in this layer is not added again but is
		// still invalidated. Only this layer is checked, so the same drawable can sit in two
		// layers. The layout becomes its callback, so invalidateSelf reaches the view.
		if (dw != null) {
			ArrayList<Drawable> collection = layers[layer];
			if (collection != null && !collection.contains(dw)) {
				collection.add(dw);
				dw.setCallback(layout);
			}
			dw.invalidateSelf();
		}
	}

	/**
	 * 从图层中移除指定的Drawable
	 * 
	 * @param dw
	 *            要移除的Drawable
	 */
	public void removeDrawable(Drawable dw) {
		if (dw != null) {
			// It is invalidated before the callback is cleared so that its old area still gets
			// redrawn. It is then removed from every layer, since it may be in any of them.
			dw.invalidateSelf();
			dw.setCallback(null);
			try {
				layers[LAYER_BACKGROUND].remove(dw);
				layers[LAYER_CONTENT].remove(dw);
				layers[LAYER_SELECTION].remove(dw);
				layers[LAYER_OVERLAY].remove(dw);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 从指定图层中移除指定的Drawable
	 * 
	 * @param layer
	 *            指定的图层
	 * @param dw
	 *            要移除的Drawable
	 */
	public void removeDrawableFromLayer(int layer, Drawable dw) {
		if (dw != null) {
			dw.invalidateSelf();
			dw.setCallback(null);
			try {
				// An out-of-range layer index ends in the empty catch, so nothing is removed and
				// no error is raised.
				layers[layer].remove(dw);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 重绘指定的区域
	 * 
	 * @param dirty
	 *            要重绘的区域大小
	 */
	public void invalidateArea(RectF dirty) {
		// null means the whole view. When isEventDispatchThread is true, invalidate runs directly;
		// otherwise postInvalidate queues the request.
		if (dirty == null) {
			if (SwingUtilities.isEventDispatchThread()) {
				layout.invalidate();
			} else {
				layout.postInvalidate();
			}
		} else {
			Rect rc = new Rect();
			// roundOut floors the left and top and ceils the right and bottom, so partly covered
			// pixels are included. For example, (1.2, 1.7, 3.1, 4.0) becomes (1, 1, 4, 4).
			dirty.roundOut(rc);
			if (SwingUtilities.isEventDispatchThread()) {
				layout.invalidate(rc);
			} else {
				layout.postInvalidate(rc.left, rc.top, rc.right, rc.bottom);
			}
		}
	}

	/**
	 * 重绘指定的区域
	 * 
	 * @param left
	 *            区域的left值
	 * @param top
	 *            区域的top值
	 * @param right
	 *            区域的right值
	 * @param bottom
	 *            区域的bottom值
	 */
	public void invalidateRect(float left, float top, float right, float bottom) {
		// Writes into the shared dirtyBuffer. invalidateRegion is finished with it before
		// returning.
		dirtyBuffer.set(left, top, right, bottom);
		invalidateRegion(dirtyBuffer);
	}

	/**
	 * 重绘指定的区域
	 * 
	 * @param dirty
	 *            要重绘的区域
	 */
	public void invalidateRegion(RectF dirty) {
		// Unlike invalidateArea, this calls invalidate without checking the thread, so callers
		// must already be on the thread that invalidateArea treats as the event thread.
		if (dirty == null) {
			layout.invalidate();
		} else {
			Rect rc = new Rect();
			dirty.roundOut(rc);
			layout.invalidate(rc);
		}
	}

	/**
	 * 执行runnable，并重绘给定{@link AbstractGraphicsNode}集合在执行前后所占的区域
	 */
	public void runAndInvalidate(final Runnable runnable,
			final Set<AbstractGraphicsNode> elements, boolean inUIThread) {
		// A null runnable does nothing. If inUIThread is requested from another thread, the work
		// is posted through invokeLater. On the event thread it runs at once and invalidates
		// directly. Otherwise it runs on the calling thread and invalidateArea posts the repaint.
		if (runnable != null) {
			boolean currentInUIThread = SwingUtilities.isEventDispatchThread();
			if (inUIThread && !currentInUIThread) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						invalidateRegion(runAndComputeDirty(runnable, elements));
					}
				});
			} else if (currentInUIThread) {
				invalidateRegion(runAndComputeDirty(runnable, elements));
			} else {
				invalidateArea(runAndComputeDirty(runnable, elements));
			}
		}
	}

	// 合并元素在runnable执行前后的区域，并映射到视图坐标
	private RectF runAndComputeDirty(Runnable runnable,
			Set<AbstractGraphicsNode> elements) {
		// The union starts empty. RectF.union on an empty receiver just takes the other rectangle,
		// so the first non-null bounds seed it.
		RectF dirtyRectF = new RectF();

		Iterator<AbstractGraphicsNode> allIter = elements.iterator();
		while (allIter.hasNext()) {
			AbstractGraphicsNode gen = allIter.next();
			// invalidate is called on each node before its bounds are read. Bounds are read again
			// after the runnable, so the area covers both old and new positions. For example, a
			// shape moved from (0,0,10,10) to (20,0,30,10) gives (0,0,30,10).
			gen.invalidate();
			RectF es2 = ShapeUtils.getShapeBounds(gen);
			if (es2 != null) {
				dirtyRectF.union(es2);
			}
		}

		runnable.run();

		Iterator<AbstractGraphicsNode> finalIter = elements.iterator();
		while (finalIter.hasNext()) {
			AbstractGraphicsNode gen = finalIter.next();
			RectF rect = ShapeUtils.getShapeBounds(gen);
			if (rect != null) {
				dirtyRectF.union(rect);
			}
		}

		// The union of node bounds is mapped through viewMatrix into the view's coordinates before
		// it is invalidated.
		viewMatrix.mapRect(dirtyRectF);
		return dirtyRectF;
	}

	/**
	 * If viewMatrix cannot be inverted, Matrix.invert returns false and leaves inverseViewMatrix
	 * as it was.
	 */
	public void updateViewTransform() {
		layout.getBrowser().copyScale(scaleBuffer);
		scaleX = scaleBuffer.x;
		scaleY = scaleBuffer.y;
		layout.getBrowser().copyViewTransform(viewMatrix);
		viewMatrix.invert(inverseViewMatrix);
	}

	protected void prepareDraw() {
		updateViewTransform();
		// Only a selected SpannedTextShape has its text layer updated. editor must already exist
		// from initEditor.
		if (editor.hasLineSelection()) {
			editor.getSelectedLine().updateTextLayer();
		}
	}
}
