/*
 * Draws a gray outline with round joins around one graphics node, padded by a fixed number of view
 * pixels whatever the zoom. The constructor maps three corners of the node through its global
 * transform and the view matrix. From them it measures the on-screen edge lengths and a
 * view-pixels-per-unit scale for each axis, then widens the rectangle by the margin in node units.
 * transform then places the padded path on screen for draw and the corner mappers. Bounds and the
 * hit region use view coordinates, and the region is taken once from the bounds at first use.
 */
package com.elnovex.widget.editor.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public class NodeOutlineDrawable extends Drawable {
	public static final float DEFAULT_SIZE = 16.0f;
	static final float UNIT_SCALE = 1.0f;
	/**
	 * Static scratch array behind mapPoint, shared by every instance.
	 */
	static float[] pointBuffer = new float[2];
	private int outlineColor = Color.GRAY;
	private float outlineWidth = 2.0f;
	public AbstractGraphicsNode node = null;
	private Paint paint = null;
	private Matrix transform = null;
	protected float width = 1.0f;
	protected float height = 1.0f;
	protected float left = 0.0f;
	protected float top = 0.0f;
	private Region clipRegion = null;
	protected LayerManager editor;
	/**
	 * The node's own size before padding. width and height are later overwritten with the padded
	 * values.
	 */
	protected float baseWidth;
	protected float baseHeight;
	private Path path;

	public NodeOutlineDrawable(AbstractGraphicsNode n, LayerManager editor) {
		// Uses a default margin of 5 view pixels.
		this(n, editor, 5.0f);
	}

	public NodeOutlineDrawable(AbstractGraphicsNode n, LayerManager editor,
			float margin) {
		node = n;
		transform = new Matrix();

		this.editor = editor;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(outlineColor);
		paint.setStrokeWidth(outlineWidth);

		// A zero-width or zero-height node has no scale along that edge, so ux or uy falls back to
		// the other edge's scale, or to UNIT_SCALE, below.
		RectF bounds = new RectF(n.getPrimitiveBounds());
		this.width = this.baseWidth = bounds.width();
		this.height = this.baseHeight = bounds.height();
		this.left = bounds.left;
		this.top = bounds.top;

		Matrix genMat = new Matrix();
		Matrix otfm = n.getGlobalTransform(false);
		if (otfm != null) {
			genMat.set(otfm);
		}
		// The node transform runs first, then viewMatrix, so genMat maps node coordinates to view
		// pixels.
		genMat.postConcat(editor.viewMatrix);

		PointF quad = new PointF(left + width, top + height);
		PointF lb = new PointF(left, top + height);
		PointF tl = new PointF(left, top);

		mapPoint(genMat, tl);
		mapPoint(genMat, lb);
		mapPoint(genMat, quad);

		// l1 is the on-screen length of the bottom edge and l2 that of the left edge. For example,
		// a 100x50 node under a 2x view scale gives l1 200 and l2 100, so ux = uy = 2.
		float l1 = (quad.x - lb.x) * (quad.x - lb.x) + (quad.y - lb.y)
				* (quad.y - lb.y);
		float l2 = (tl.x - lb.x) * (tl.x - lb.x) + (tl.y - lb.y)
				* (tl.y - lb.y);
		l1 = (float) Math.sqrt(l1);
		l2 = (float) Math.sqrt(l2);
		float ux = width != 0 ? l1 / width : (height != 0 ? l2 / height : UNIT_SCALE);
		float uy = height != 0 ? l2 / height : ux;
		// margin is in view pixels, so it is divided by the scale. In the example with margin 5,
		// width = (10 + 200) / 2 = 105 node units.
		width = (2 * margin + l1) / ux;
		height = (2 * margin + l2) / uy;
		path = new Path();
		path.addRect(left, top, left + width, top + height, Path.Direction.CW);

		transform.set(genMat);
		// Moves the rectangle back one margin in node units so the padding falls evenly on both
		// sides. With ux 2, that is -2.5 units, or -5 pixels.
		transform.preTranslate(-margin / ux, -margin / uy);
		bounds.set(left, top, left + width, top + height);
		transform.mapRect(bounds);
		Rect bnds = new Rect();
		// The mapped rectangle gets another margin of slack and is rounded out to whole pixels.
		bounds.inset(-margin, -margin);
		bounds.roundOut(bnds);
		setBounds(bnds);
		invalidateSelf();
	}

	public AbstractGraphicsNode getNode() {
		return node;
	}

	public Matrix getMatrix() {
		return transform;
	}

	/**
	 * Cached after the first call, so later setBounds calls, such as those from
	 * NodeBitmapDrawable, leave it unchanged.
	 */
	private Region getClipRegion() {
		if (clipRegion == null && path != null) {
			clipRegion = new Region();
			Rect rb = getBounds();
			clipRegion.set(rb);
		}
		return clipRegion;
	}

	/**
	 * Corners come from the padded rectangle mapped by transform, so they fall on the drawn
	 * outline in view coordinates.
	 */
	public void mapTopLeft(PointF p) {
		p.x = left;
		p.y = top;
		mapPoint(transform, p);
	}

	public void mapBottomRight(PointF p) {
		p.x = left + width;
		p.y = top + height;
		mapPoint(transform, p);
	}

	public void mapTopRight(PointF p) {
		p.x = left + width;
		p.y = top;
		mapPoint(transform, p);
	}

	/**
	 * The point is tested against the cached bounds rectangle, not against the outline's exact
	 * shape.
	 */
	public boolean containsPoint(int x, int y) {
		Region reg = getClipRegion();
		return reg != null ? reg.contains(x, y) : false;
	}

	public void mapBottomLeft(PointF p) {
		p.x = left;
		p.y = top + height;
		mapPoint(transform, p);
	}

	/**
	 * p can serve as both input and output because the values pass through the static buffer.
	 */
	private static void mapPoint(Matrix matrix, PointF p) {
		pointBuffer[0] = p.x;
		pointBuffer[1] = p.y;
		matrix.mapPoints(pointBuffer);
		p.x = pointBuffer[0];
		p.y = pointBuffer[1];
	}

	@Override
	public void draw(Canvas canvas) {
		if (path != null) {
			// path is in node units. Concatenating transform puts it on screen, and restore undoes
			// this for later drawables.
			canvas.save();
			canvas.concat(transform);
			canvas.drawPath(path, paint);
			canvas.restore();
		}
	}

	@Override
	public int getOpacity() {
		// Reports TRANSLUCENT, so the drawable is not treated as covering what lies beneath it.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
