/*
 * Holds an original path with its reference rectangle (left, top, standard size) and redraws it
 * after combining a translation or scale with originMatrix and userMatrix into totalMatrix,
 * writing the mapped copy into transformedPath. A caller first supplies the path through initPath,
 * setPath, setPathWithBounds or setPathWithMatrix, then moves or resizes it with translateTo,
 * setScaledBounds or applyTransform. Each of these rebuilds transformedPath and widens the
 * drawable bounds by stroke width plus one, so the stroke is not clipped.
 * prevCanvasLeft/prevCanvasTop record the last offset from the original top-left; translateTo and
 * setScaledBounds do nothing when the change is under one unit. draw strokes transformedPath, or
 * the bounds rectangle when there is no path.
 */
package com.elnovex.widget.editor.canvas;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.util.Helper;

/**
 * <b>这个类的作用主要是把一个指定路径（不一定是形状的真正路径）经过若干次的transform得到最终的路径矩形，并在最终矩形里绘制一个同等大小的形状</b>
 */
public class CanvasView extends Drawable {
    /**
     * Threshold in pixels: translateTo and setScaledBounds ignore moves or size changes smaller
     * than this.
     */
    static final float UNIT_SCALE = 1.0f;
    private Path path;          //就是形状的原始路径
    private float left, top;
    private float stdWidth, stdHeight; // 图标的标准大小,当前大小 = 标准大小 * scale
    /**
     * Current size, compared against the target in setScaledBounds and reported by fillBounds; it
     * starts equal to the standard size.
     */
    private float width, height;
    private int intrinsicWidth;
    private int intrinsicHeight;
    /**
     * Offset of the shape from its original (left, top) at the last rebuild; it starts at (0, 0),
     * so a first translateTo to the original position is skipped.
     */
    private float prevCanvasLeft, prevCanvasTop;
    /**
     * Applied after originMatrix in translateTo and applyTransform; setStrokeWidth also uses it to
     * scale the painted stroke.
     */
    private Matrix userMatrix = new Matrix();
    /**
     * Set by setPathWithMatrix and reset to identity by initPath.
     */
    private Matrix originMatrix = new Matrix();
    private Path transformedPath = new Path();
    private int strokeColor = 0xff888888;
    private float strokeWidth = 2.0f;
    private RectF boundsF = new RectF();
    private Rect boundsRect = new Rect();
    private Matrix totalMatrix = new Matrix();
    private float[] locationPoints = new float[2];
    private PointF anchorPoint = new PointF();
    private Paint strokePaint;

    public CanvasView() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Stores the path and its reference rectangle and resets the origin transform; transformedPath
     * becomes an untransformed copy, while the offset and the drawable bounds are left unchanged.
     */
    public void initPath(Path path, float left, float top, float width, float height) {
        this.path = path;
        this.left = left;
        this.top = top;
        this.stdWidth = width;
        this.width = width;
        this.stdHeight = height;
        this.height = height;
        transformedPath.set(this.path);
        originMatrix.reset();
    }
    
    /** 根据外接矩形设置path，假定path的bounds就是rect*/
    public void setPathWithBounds(Path path, RectF rect) {
        initPath(path, rect.left, rect.top, rect.width(), rect.height());
    }
    
    /** 设置path，根据path的外接矩形设置形状的初始矩形和尺寸*/
    public void setPath(Path path) {
        if (path != null) {
            // Exact bounds (true) become the reference rectangle, so the shape's own top-left is
            // its (0, 0) for translateTo.
            path.computeBounds(boundsF, true);
            setPathWithBounds(path, boundsF);
        } else {
            // With no path, draw falls back to stroking the bounds rectangle; the other fields
            // keep their old values.
            this.path = null;
        }
    }

    /** 设置path和初始变换，根据path的外接矩形设置形状的初始矩形和尺寸*/
    public void setPathWithMatrix(Path path, Matrix matrix) {
        // Unlike setPath, this needs a non-null path, because computeBounds is called on it
        // directly.
        this.path = path;
        path.computeBounds(boundsF, true);
        left = boundsF.left;
        top = boundsF.top;
        width = stdWidth = boundsF.width();
        height = stdHeight = boundsF.height();
        originMatrix.set(matrix);
        // The origin-only transform is written first; translateTo then rebuilds the path with the
        // offset only if it differs by at least one unit from the stored one.
        path.transform(originMatrix, transformedPath);
        translateTo(left, top);
    }

    /** 设置用户变换矩阵*/
    public void setMatrix(Matrix matrix) {
        if (null != matrix) {
            userMatrix.set(matrix);
        }
        // Re-applying the stroke width rescales the painted stroke by the new userMatrix;
        // applyMatrix(null) then rebuilds the path at the current offset.
        setStrokeWidth(strokeWidth);
        applyMatrix(null);
    }
    
    /** translate到(x1, y1)位置，注意这里x1和y1使用的不是设备坐标，而是相对于原始路径形状的坐标，所以(0, 0)坐标应该是形状原始的左上位置*/
    public void translateTo(float x1, float y1) {
        // Example: left=10, top=20, stored offset (0, 0); translateTo(15, 20) gives x=5, y=0, so
        // dx=5 ≥ 1 and the path is rebuilt with translate(5, 0).
        float ox = this.prevCanvasLeft, oy = this.prevCanvasTop;
        float x = x1 - this.left, y = y1 - this.top;
        float dx = x - ox, dy = y - oy;
        if (Math.abs(dx) >= UNIT_SCALE || Math.abs(dy) >= UNIT_SCALE) {
            invalidateSelf();
            // 矩阵中加上(x, y)相对于原始位置的位移的变换
            Matrix totalMatrix = this.totalMatrix;
            // Order of the product: a point is offset by (x, y), then mapped by originMatrix, then
            // by userMatrix.
            totalMatrix.setTranslate(x, y);
            totalMatrix.postConcat(originMatrix);
            totalMatrix.postConcat(userMatrix);
            // 绘制路径也变换一样这样的位移得到transformedPath
            if (path != null) {
                path.transform(totalMatrix, transformedPath);
            }
            this.prevCanvasLeft = x;
            this.prevCanvasTop = y;
            Rect b = boundsRect;
            copyBounds(b);
            // Margin around the shape, e.g. stroke 2 gives 3 px, so the round caps stay inside the
            // bounds.
            float s = strokeWidth + 1.0f;
            // 把(x1, y1)根据用户定义的矩阵变换，并把绘制区域移动到相应的位置
            float[] b1 = locationPoints;
            b1[0] = x1;
            b1[1] = y1;
            userMatrix.mapPoints(b1);
            // The bounds keep their previous size from copyBounds; only their top-left moves, to
            // the user-mapped (x1, y1) minus the margin.
            b.offsetTo((int) (b1[0] - s), (int) (b1[1] - s));
            super.setBounds(b);
            invalidateSelf();
        }
    }
    
    /** 经过尺寸变换后，指定形状矩形大小为rect*/
    public void setBoundsRect(RectF rect) {
        setScaledBounds(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    /** 经过尺寸变换后，指定形状矩形大小*/
    public void setScaledBounds(float left1, float top1, float right, float bottom) {
        // Example: stdWidth=10, left=0 and target (50, 60, 70, 80) give width1=20, a scale of 2
        // about (left, top), then a translation of 50.
        float width1 = right - left1;
        float height1 = bottom - top1;
        float left = left1 - this.left;
        float top = top1 - this.top;
        if (Math.abs(width1 - width) >= UNIT_SCALE 
            || Math.abs(height1 - height) >= UNIT_SCALE || Math.abs(left - prevCanvasLeft) >= UNIT_SCALE
            || Math.abs(top - prevCanvasTop) >= UNIT_SCALE) {
            invalidateSelf();
            this.width = width1;
            this.height = height1;
            // 变换矩阵是根据目标大小和原始大小的缩放加上相对原始位置的移动得到的
            totalMatrix.setScale(width1 / stdWidth, height1 / stdHeight, this.left, this.top);
            totalMatrix.postConcat(originMatrix);
            totalMatrix.postTranslate(left, top);
            // Requires a path to have been set, since it is used without a null check.
            path.transform(totalMatrix, transformedPath);
            this.prevCanvasLeft = left;
            this.prevCanvasTop = top;
            float s = strokeWidth + 1.0f;
            // 边界向外扩展，使stroke完整显示
            super.setBounds((int) FloatMath.floor(left1 - s), (int) FloatMath.floor(top1 - s),
                    (int) FloatMath.ceil(right + s), (int) FloatMath.ceil(bottom + s));
            invalidateSelf();
        }
    }
    
    /** 获取形状经过位移后实际的外接矩形*/
    public void fillBounds(RectF rectF) {
        // Built from the stored offset and size, not from transformedPath, so a rotation from
        // originMatrix or userMatrix does not show in this rectangle.
        float x = prevCanvasLeft + left;
        float y = prevCanvasTop + top;
        rectF.set(x, y, x + width, y + height);
    }
    
    /**
     * Returns the shared instance, which applyTransform overwrites, so callers see later changes.
     */
    public PointF getAnchorPoint() {
        return anchorPoint;
    }
    
    /** 在当前位移，缩放和变换矩阵的级联变换基础上左乘(preAction为true)或者右乘(preAction为false)action矩阵
     * 这样可以在原来的矩阵进行叠加变换操作*/
    public void applyTransform(Matrix action, boolean preAction) {
        float ox = prevCanvasLeft, oy = prevCanvasTop;
        Matrix totalMatrix = this.totalMatrix;
        // The anchor starts at the original bottom-left corner and is mapped by the same
        // totalMatrix as the path.
        anchorPoint.x = left;
        anchorPoint.y = top + stdHeight;
        totalMatrix.setTranslate(ox, oy);
        totalMatrix.postConcat(originMatrix);
        // Concat the action after originMatrix
        if (action != null) {
            // preConcat applies action to points before the offset and originMatrix; postConcat
            // applies it after originMatrix but before userMatrix.
            if (!preAction) {
                totalMatrix.postConcat(action);
            } else {
                totalMatrix.preConcat(action);
            }
        }
        totalMatrix.postConcat(userMatrix);
        invalidateSelf();
        if (path != null) {
            path.transform(totalMatrix, transformedPath);
        }
        Helper.transform(totalMatrix, anchorPoint, anchorPoint);
        RectF boundsF = this.boundsF;
        // Unlike translateTo, the bounds here come from the transformed path's own extent plus the
        // stroke margin, rounded outward.
        transformedPath.computeBounds(boundsF, true);
        float s = strokeWidth + 1.0f;
        boundsF.inset(-s, -s);
        boundsF.roundOut(boundsRect);
        super.setBounds(boundsRect);
        invalidateSelf();
    }
    
    public void applyMatrix(Matrix matrix) {
        applyTransform(matrix, false);
    }
    
    /** 设置绘制线的颜色*/
    public void setStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(color);
    }
    
    public int getStrokeColor() {
        return strokeColor;
    }
    
    /** 设置边线的宽度*/
    public void setStrokeWidth(float w) {
        strokeWidth = w;
        // mapRadius scales w by the userMatrix's scale; the field keeps the unscaled value, and
        // that value is what getStrokeWidth returns and what the bound margins use.
        w = this.userMatrix.mapRadius(w);
        strokePaint.setStrokeWidth(w);
    }
    
    public float getStrokeWidth() {
        return strokeWidth;
    }
    
    public Paint getStrokePaint() {
        return strokePaint;
    }
    
    @Override
    public void draw(Canvas canvas) {
        if(path != null) {
            canvas.save();
            canvas.drawPath(transformedPath, strokePaint);
            canvas.restore();
        }else {
            // Without a path, the bounds rectangle is stroked instead.
            canvas.drawRect(getBounds(), strokePaint);
        }
    }

    @Override
    public int getOpacity() {
        // The stroke covers only part of the bounds, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        strokePaint.setColorFilter(cf);
    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }
    
    /**
     * Intrinsic sizes are only what a caller sets, 0 until then; they are independent of the path
     * size.
     */
    public void setIntrinsicWidth(int width){
        this.intrinsicWidth = width;
    }
    
    public void setIntrinsicHeight(int height){
        this.intrinsicHeight = height;
    }
    
    @Override
    public int getIntrinsicWidth(){
        return this.intrinsicWidth;
    }
    
    @Override
    public int getIntrinsicHeight(){
        return this.intrinsicHeight;
    }
}
