/*
 * Draws a dashed gray insertion caret as one horizontal segment, or as two segments when it wraps
 * past the right edge of clipBounds onto the next row. The points array holds the caret in
 * document coordinates. setCaretPosition and setLine map view coordinates through the inverse view
 * matrix when asked, build 2 or 4 points, and call updateBounds, which maps the extent into view
 * space, invalidates it and sets the drawable bounds. draw applies viewMatrix again so the stored
 * points render in view space. A visibility change adds the caret to, or removes it from, layer 3
 * of the LayerManager.
 */
package com.elnovex.widget.ink;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;
import com.elnovex.widget.editor.canvas.LayerManager;

/**
 * 插入符Drawable
 * 
 */
public class CaretDrawable extends Drawable {
	/**
	 * Used both to compare coordinates in setLine and to pad the invalidated bounds by 3.1 units
	 * on every side.
	 */
	private static final float TOLERANCE = 3.1f;
	private static final int COLOR_GRAY = 0xff888888; // 光标的颜色
	public final static float STROKE_WIDTH = 2.0f; // 光标的宽度

	Paint paint;
	/**
	 * Reset to twice the line height whenever setLineHeight runs, through updateCaretWidth.
	 */
	private float caretWidth = 50; // 光标中水平线的长度
	private float lineHeight = 20; // 行高
	/**
	 * After updateBounds this holds the caret extent in view coordinates, and clear and the
	 * setters invalidate it before replacing the caret.
	 */
	private RectF dirtyBounds = new RectF(); // 污点区域
	private LayerManager inkCanvas;
	/**
	 * Null when no caret is set; otherwise 2 points (one segment) or 4 points (segments 0-1 and
	 * 2-3), in the same coordinates as clipBounds.
	 */
	private PointF[] points;
	private PointF tmpPoint = new PointF();
	private PointF startPoint = new PointF();
	/**
	 * Also the object returned by getLastPoint, so a caller holding it sees it change on the next
	 * setLine.
	 */
	private PointF endPoint = new PointF();
	/**
	 * Compared directly with points, so it must be in document coordinates; its left and right
	 * edges decide wrapping and its bottom hides rows in draw.
	 */
	private RectF clipBounds = new RectF();

	public CaretDrawable(LayerManager inkCanvas) {
		this.inkCanvas = inkCanvas;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(COLOR_GRAY);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		// A Drawable starts visible, so this is a real change and takes the caret out of layer 3;
		// a later setShown(true) then adds it.
		setShown(false);
		// Dash pattern of 10 on, 5 off, 5 on, 5 off, starting 1 unit into the pattern.
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 5, 5, 5 }, 1));
	}

	public void setClipBounds(float x1, float y1, float x2, float y2) {
		clipBounds.set(x1, y1, x2, y2);
	}

	/**
	 * 设置行高
	 * 
	 * @param height
	 *            行高
	 */
	public void setLineHeight(float height) {
		lineHeight = height;
		updateCaretWidth();
	}

	/**
	 * 获取行高
	 * 
	 * @return 行高
	 */
	public float getLineHeight() {
		return lineHeight;
	}

	/**
	 * 获取最后一个点
	 * 
	 * @return 最后一个点的坐标
	 */
	public PointF getLastPoint() {
		// Requires a caret to be set; points must not be null.
		endPoint.set(points[points.length - 1]);
		return endPoint;
	}

	/**
	 * 清除插入符
	 */
	public void clear() {
		// The old area is invalidated before points are dropped so the previous caret is erased on
		// the next redraw.
		if (points != null) {
			inkCanvas.invalidateRegion(dirtyBounds);
			dirtyBounds.setEmpty();
		}
		points = null;
	}

	/**
	 * 设置一条直线作为插入符<br>
	 * 起点必须在终点左上<br>
	 * 当两个点位于同一个位置时，绘制一个点
	 * 
	 * @param start
	 *            起点的坐标
	 * @param end
	 *            终点的坐标
	 * @param isView
	 *            坐标值是否在viewCoord下
	 */
	public void setLine(PointF start, PointF end, boolean isView) {
		// Rejects a start below the end, or a start to the right of the end on the same row; e.g.
		// start (100,50) and end (20,51) are one row within 3.1, and 100 > 20, so the caret stays
		// unchanged.
		if (Helper.larger(start.y, end.y, TOLERANCE)
				|| (Helper.equals(start.y, end.y, TOLERANCE) && Helper.larger(start.x, end.x, TOLERANCE))) {
			return;
		}
		startPoint.set(start);
		endPoint.set(end);
		// Erases the previous caret area before new points replace it.
		if (points != null) {
			inkCanvas.invalidateRegion(dirtyBounds);
		}
		if (isView) {
			final Matrix inverseViewMatrix = inkCanvas.inverseViewMatrix;
			ShapeUtils.mapPoint(startPoint.x, startPoint.y, inverseViewMatrix, startPoint);
			ShapeUtils.mapPoint(endPoint.x, endPoint.y, inverseViewMatrix, endPoint);
		}
		float right = clipBounds.right;
		// On one row the end is cut at the right clip edge; otherwise the caret runs from start to
		// the right edge, then from the left edge to the end on the end's row.
		if (Helper.equals(startPoint.y, endPoint.y, TOLERANCE)) {
			points = new PointF[2];
			points[0] = new PointF();
			points[0].x = startPoint.x;
			points[0].y = startPoint.y;

			points[1] = new PointF();
			points[1].x = Math.min(endPoint.x, right);
			points[1].y = endPoint.y;
		}
		else {
			points = new PointF[4];
			points[0] = new PointF();
			points[0].x = startPoint.x;
			points[0].y = startPoint.y;

			points[1] = new PointF();
			points[1].x = right;
			points[1].y = startPoint.y;

			points[2] = new PointF();
			points[2].x = clipBounds.left;
			points[2].y = endPoint.y;

			points[3] = new PointF();
			points[3].x = endPoint.x;
			points[3].y = endPoint.y;
		}
		updateBounds();
	}

	/**
	 * 以左下方坐标设置光标
	 * 
	 * @param lineLeftX
	 *            文字的左下角x坐标
	 * @param lineBottomY
	 *            文字的左下角y坐标
	 * @param isView
	 *            坐标值是否在viewCoord下
	 */
	public void setCaretPosition(float lineLeftX, float lineBottomY, boolean isView) {
		if (isView) {
			final Matrix inverseViewMatrix = inkCanvas.inverseViewMatrix;
			ShapeUtils.mapPoint(lineLeftX, lineBottomY, inverseViewMatrix, tmpPoint);
			lineLeftX = tmpPoint.x;
			lineBottomY = tmpPoint.y;
		}
		if (points != null) {
			inkCanvas.invalidateRegion(dirtyBounds);
		}
		float lineHight = getLineHeight();
		float width = getCaretWidth();
		float right = clipBounds.right;
		float lineRightX = lineLeftX + width;
		// A pen within a third of a line height of the right edge starts the caret on the next
		// row; e.g. right 600, line height 30, x 595 ≥ 590 wraps. The second point uses x = width
		// itself, not left + width.
		if (lineLeftX >= right - lineHight / 3) {
			// 如果笔头就在右边界
			points = new PointF[2];
			lineBottomY = lineBottomY + lineHight;
			points[0] = new PointF(clipBounds.left, lineBottomY); // 光标出现在最左边
			points[1] = new PointF(width, lineBottomY);

		}
		else if (lineRightX - right > lineHight / 2) { // 超出右边界则折叠
			// Reached when the caret overshoots the right edge by more than half a line height.
			points = new PointF[4];
			points[0] = new PointF(lineLeftX, lineBottomY);
			points[1] = new PointF(right, lineBottomY);
			lineBottomY = lineBottomY + lineHight;
			points[2] = new PointF(clipBounds.left, lineBottomY);

			// The overshoot, kept between half a line height and the caret width, becomes the
			// absolute x of the second row's end; e.g. x 560, width 60, right 600, height 30 gives
			// 620 − 600 = 20.
			lineRightX = Math.min(Math.max(lineHight / 2, lineRightX - right), width);
			points[3] = new PointF(lineRightX, lineBottomY);
		}
		else { // 没有折叠的情况
			// A small overshoot, at most half a line height, is cut at the right edge instead of
			// wrapping.
			points = new PointF[2];
			points[0] = new PointF(lineLeftX, lineBottomY);
			lineRightX = Math.min(lineRightX, right);
			points[1] = new PointF(lineRightX, lineBottomY);
		}
		updateBounds();
	}

	public void setCaretPosition(PointF lineLeftBottom, boolean isView) {
		setCaretPosition(lineLeftBottom.x, lineLeftBottom.y, isView);
	}

	/**
	 * Returns a new copy, so callers may change it; it requires points to be non-null.
	 */
	public PointF getFirstPoint(boolean isView) {
		PointF p = new PointF();
		p.set(points[0]);
		if (isView) {
			Helper.transform(inkCanvas.viewMatrix, p, p);
		}
		return p;
	}

	/**
	 * 设置光标中水平线的长度
	 * 
	 * @param width
	 *            水平线的长度
	 */
	public void setCaretWidth(float width) {
		// A changed width rebuilds the caret from its first point, which is already in document
		// coordinates, hence false.
		if (width != caretWidth) {
			caretWidth = width;
			if (points != null && points.length > 0) {
				setCaretPosition(points[0].x, points[0].y, false);
			}
		}
	}

	/**
	 * E.g. a line height of 20 gives a caret width of 40.
	 */
	public void updateCaretWidth() {
		setCaretWidth(2 * getLineHeight());
	}

	/**
	 * 获取光标中水平线的长度
	 * 
	 * @return 水平线的长度
	 */
	public float getCaretWidth() {
		return caretWidth;
	}

	private static boolean contains(PointF point, float left, float top, float right, float bottom) {
		return (left <= point.x && point.x <= right) && (top <= point.y && point.y <= bottom);
	}

	/**
	 * Tests each segment's box, grown by a quarter line height on the left, right and bottom and
	 * by 1.3 line heights upward; e.g. height 20 and segment (100,200)-(140,200) give x 95..145, y
	 * 174..205.
	 */
	public boolean hitTest(PointF point) {
		final float adjust = getLineHeight();
		return contains(point, points[0].x - adjust / 4, points[0].y - adjust * 1.3f, points[1].x
				+ adjust / 4, points[1].y + adjust / 4)
				|| (points.length == 4 && contains(point, points[2].x - adjust / 4, points[2].y
						- adjust * 1.3f, points[3].x + adjust / 4, points[3].y + adjust / 4));
	}

	@Override
	public void draw(Canvas canvas) {
		if (!isVisible() || points == null) {
			return;
		}
		canvas.save();
		// preConcat runs viewMatrix on the document-space points first, then the canvas's own
		// transform.
		Matrix matrix = canvas.getMatrix();
		matrix.preConcat(inkCanvas.viewMatrix);
		canvas.setMatrix(matrix);
		float bottom = clipBounds.bottom;
		// A segment whose row lies below the clip bottom is not drawn.
		if (bottom >= points[0].y) {
			canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, paint);
		}
		if (points.length == 4 && bottom >= points[2].y) {
			canvas.drawLine(points[2].x, points[2].y, points[3].x, points[3].y, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		// super.setVisible reports only real changes, so repeated calls never add the caret to
		// layer 3 twice.
		boolean change = super.setVisible(visible, restart);
		if (change) {
			if (visible) {
				inkCanvas.addDrawable(3, this);
			}
			else {
				inkCanvas.removeDrawableFromLayer(3, this);
			}

		}
		return change;
	}

	public void setShown(boolean visible) {
		setVisible(visible, true);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	/**
	 * Pads both segments by TOLERANCE, maps the union to view space, invalidates the new area and
	 * rounds it outward into the drawable bounds.
	 */
	private void updateBounds() {
		dirtyBounds.set(points[0].x - TOLERANCE, points[0].y - TOLERANCE, points[1].x + TOLERANCE,
				points[1].y + TOLERANCE);
		if (points.length == 4) {
			dirtyBounds.union(points[2].x - TOLERANCE, points[2].y - TOLERANCE, points[3].x + TOLERANCE,
					points[3].y + TOLERANCE);
		}
		inkCanvas.viewMatrix.mapRect(dirtyBounds);
		inkCanvas.invalidateRegion(dirtyBounds);
		Rect bound = new Rect();
		dirtyBounds.roundOut(bound);
		super.setBounds(bound);
	}
}
