/*
 * Draws an ImageNode's bitmap through currentMatrix and then the view matrix, while keeping the
 * outline geometry of the base class. baseMatrix is the node's global transform taken at
 * construction. applyMatrix and translateTo always rebuild currentMatrix from baseMatrix, so
 * transforms never pile up. Each of them invalidates the previous dirtyArea, computes the new one
 * from the bitmap size plus a margin, and invalidates that as well.
 */
package com.elnovex.widget.editor.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.node.ImageNode;

public class NodeBitmapDrawable extends NodeOutlineDrawable {
	/**
	 * Added around the mapped rectangle before the view transform, so its on-screen size scales
	 * with the view.
	 */
	private static float dirtyMargin = 20.0f;
	/**
	 * One Paint shared by every instance. Filtering smooths bitmaps that are scaled or rotated.
	 */
	private static final Paint bitmapPaint = new Paint();
	Bitmap bitmap = null;
	private Matrix baseMatrix = new Matrix();
	private Rect bitmapBounds = new Rect();
	protected Matrix currentMatrix = new Matrix();
	private RectF dirtyArea = new RectF();
	static {
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
	}

	public NodeBitmapDrawable(ImageNode n, LayerManager editor) {
		super(n, editor);
		bitmap = n.getBitmap();
		baseMatrix.set(n.getGlobalTransform(false));
		currentMatrix.set(baseMatrix);
	}

	/**
	 * isPreAction picks preConcat, which applies matrix to points before the node transform, or
	 * postConcat, which applies it after.
	 */
	public void applyMatrix(Matrix matrix, boolean isPreAction) {
		currentMatrix.set(baseMatrix);
		if (matrix != null) {
			if (!isPreAction) {
				currentMatrix.postConcat(matrix);
			} else {
				currentMatrix.preConcat(matrix);
			}
		}
		// The previous dirtyArea, already in view coordinates, is repainted so the old image is
		// erased. On the first call it is the empty RectF.
		editor.invalidateRegion(dirtyArea);
		dirtyArea.set(0, 0, baseWidth, baseHeight);
		currentMatrix.mapRect(dirtyArea);
		dirtyArea.inset(-dirtyMargin, -dirtyMargin);
		dirtyArea.roundOut(bitmapBounds);
		// Bounds take the padded rectangle before the view transform, and only dirtyArea is then
		// mapped into view coordinates.
		super.setBounds(bitmapBounds);
		editor.viewMatrix.mapRect(dirtyArea);
		editor.invalidateRegion(dirtyArea);
	}

	public void translateTo(float x, float y) {
		// Returns early only when the position matches and no extra transform is applied.
		// Otherwise it shifts by the offset from the node's left and top; for example, left 10 and
		// x 25 give a translation of 15.
		if (left == x && top == y && currentMatrix.equals(baseMatrix))
			return;
		editor.invalidateRegion(dirtyArea);
		currentMatrix.set(baseMatrix);
		currentMatrix.postTranslate(x - left, y - top);
		dirtyArea.set(0, 0, baseWidth, baseHeight);
		currentMatrix.mapRect(dirtyArea);
		dirtyArea.inset(-dirtyMargin, -dirtyMargin);
		dirtyArea.roundOut(bitmapBounds);
		super.setBounds(bitmapBounds);
		editor.viewMatrix.mapRect(dirtyArea);
		editor.invalidateRegion(dirtyArea);
	}

	@Override
	public void mapBottomLeft(PointF p) {
		// The corner goes through currentMatrix and then viewMatrix, unlike the base class, which
		// uses its own transform.
		p.x = left;
		p.y = top + height;
		Helper.transform(currentMatrix, p, p);
		Helper.transform(editor.viewMatrix, p, p);
	}

	@Override
	public void draw(Canvas canvas) {
		// A node without a bitmap draws nothing. restoreToCount removes the view concat before the
		// next drawable in drawLayers.
		if (bitmap != null) {
			int saveCount = canvas.save();
			canvas.concat(editor.viewMatrix);
			canvas.drawBitmap(bitmap, currentMatrix, bitmapPaint);
			canvas.restoreToCount(saveCount);
		}
	}
}
