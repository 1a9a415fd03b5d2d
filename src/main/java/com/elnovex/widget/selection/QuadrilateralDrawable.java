/*
 * Keeps the four corners of a rectangle after a chain of matrices, pushes them outward by an
 * inset, and sets the drawable bounds to their rounded-out extent. Each setter (base rectangle and
 * matrix, post matrix, pre or action matrix) stores its input and calls updateCorners. That method
 * maps the corners, adjusts them for the inset, calls transformShape and then clipToRect, then
 * sets the bounds; subclasses draw the shape in transformShape and may rebuild region from it in
 * clipToRect. containsPoint answers hit tests from region.
 */
package com.elnovex.widget.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.util.Helper;

/** 根据指定的外接矩形设置QuadrilateralDrawable的位置信息(topLeft, topRight, bottomLeft和
 * bottomRight的对应关系是他们相对于矩形四边的位置), 并可以对QuadrilateralDrawable对应的旋转或尺寸变换矩阵初始化 */
public abstract class QuadrilateralDrawable extends Drawable {
    public static final int HANDLE_SIZE = 16;
    /**
     * Half a handle, 8 px: the default outward push of the corners.
     */
    public static final int DEFAULT_INSET = HANDLE_SIZE / 2;
    private static final int MIN_INSET_LEVEL = 2;
    protected PointF topLeft = new PointF(),
            topRight = new PointF(), bottomLeft = new PointF(), bottomRight = new PointF();
    protected Region region = new Region();
    protected Matrix baseMatrix = new Matrix();
    protected RectF baseRect = new RectF();
    protected Matrix postMatrix = new Matrix(), preMatrix = new Matrix();
    /**
     * Distance to push each corner outward; updateCorners applies it only when above 1.
     */
    protected int inset = 0;

    /**
     * Default hit region is just the rounded bounding rectangle of the corners.
     */
    protected void clipToRect(Rect rect) {
        region.set(rect);
    }
    
    protected int getHandleSize() { return HANDLE_SIZE; }
    
    /** 根据初始矩形和初始矩形对应的旋转或尺寸变换矩阵设置QuadrilateralDrawable的位置*/
    public void setRectWithMatrix(RectF rect, Matrix initMatrix) {
        setBoundsWithInset(rect, initMatrix, DEFAULT_INSET);
    }

    /** 根据初始矩形，inset和初始矩形对应的旋转或尺寸变换矩阵设置QuadrilateralDrawable的位置*/
    public void setBoundsWithInset(RectF bounds, Matrix initMatrix, int inset) {
        baseRect.set(bounds);
        // A null matrix keeps the previous base matrix.
        if(null != initMatrix) {
            baseMatrix.set(initMatrix);
        }
        this.inset = inset;
        updateCorners(false);
    }

    public void setPostMatrix(Matrix postMatrix) {
        // Null resets the post matrix to identity.
        if(null == postMatrix) {
            this.postMatrix.reset();
        }else {
            this.postMatrix.set(postMatrix);
        }
        updateCorners(false);
    }
    
    public void setPreMatrix(Matrix preMatrix) {
        setActionMatrix(preMatrix, true);
    }

    /** 根据操作矩阵，是preConcat还是postConcat，设置QuadrilateralDrawable的位置*/
    public void setActionMatrix(Matrix actionMatrix, boolean preMatrix) {
        if(null == actionMatrix) {
            this.preMatrix.reset();
        }else {
            this.preMatrix.set(actionMatrix);
        }
        updateCorners(preMatrix);
    }

    protected void updateCorners(boolean preMatrix) {
        // 拷贝对应的矩阵
        Matrix totalMatrix = new Matrix();
        RectF section = new RectF();
        section.set(baseRect);
        totalMatrix.set(baseMatrix);
        // preConcat applies the action to the rectangle before baseMatrix; postConcat applies it
        // after baseMatrix; postMatrix is applied last in either case.
        if(preMatrix) {
            totalMatrix.preConcat(this.preMatrix);
        }else {
            totalMatrix.postConcat(this.preMatrix);
        }
        totalMatrix.postConcat(this.postMatrix);
        // 根据baseRect得到四角坐标
        topLeft.x = section.left;
        topLeft.y = section.top;
        bottomLeft.x = section.left;
        bottomLeft.y = section.bottom;
        topRight.x = section.right;
        topRight.y = section.top;
        bottomRight.x = section.right;
        bottomRight.y = section.bottom;
        // 对得到的区域矩形四个顶点根据变换矩阵得到实际的四个顶点
        Helper.transform(totalMatrix, topLeft, topLeft);
        Helper.transform(totalMatrix, bottomLeft, bottomLeft);
        Helper.transform(totalMatrix, topRight, topRight);
        Helper.transform(totalMatrix, bottomRight, bottomRight);
        Matrix shapeMatrix = new Matrix();
        shapeMatrix.set(totalMatrix);
        // 根据inset调整四角的坐标
        if (inset > 1) {
            PointF topLeft, bottomLeft, topRight, bottomRight;
            // All four are computed before any is assigned, because each compute method reads the
            // unmoved this.* corners; assigning earlier would shift later results.
            topLeft = computeTopLeftCorner(inset);
            bottomLeft = computeBottomLeftCorner(inset);
            topRight = computeTopRightCorner(inset);
            bottomRight = computeBottomRightCorner(inset);
            this.topLeft.set(topLeft);
            this.bottomLeft.set(bottomLeft);
            this.topRight.set(topRight);
            this.bottomRight.set(bottomRight);
        }
        computeBounds(section);
        Rect rect = new Rect();
        section.roundOut(rect);
        // transformShape must run before clipToRect, since a subclass may build region from the
        // shape.
        transformShape(shapeMatrix);
        clipToRect(rect);
        final float gap = 2.0f;
        section.inset(-gap, -gap);
        invalidateSelf();
        setBounds(rect);
        invalidateSelf();
    }

    // 获得两个角的连线向外延伸后得到的左上角点
    private PointF computeTopLeftCorner(float inset) {
        PointF baseTopleft = new PointF(), baseBottomLeft = new PointF();
        extendPoint(topRight, topLeft, inset, baseTopleft);
        extendPoint(bottomLeft, topLeft, inset, baseBottomLeft);
        PointF topleft = new PointF();
        topleft.x = (baseTopleft.x + baseBottomLeft.x) / 2;
        topleft.y = (baseTopleft.y + baseBottomLeft.y) / 2;
        float radius = distance(this.topLeft, topleft);
        extendPoint(this.topLeft, topleft, radius, topleft);
        return topleft;
    }

    // 获得两个角的连线向外延伸后得到的右上角点
    private PointF computeTopRightCorner(float inset) {
        PointF baseTopRight = new PointF(), baseBottomRight = new PointF();
        extendPoint(this.topLeft, topRight, inset, baseTopRight);
        extendPoint(bottomRight, topRight, inset, baseBottomRight);
        PointF topRight = new PointF();
        topRight.x = (baseTopRight.x + baseBottomRight.x) / 2;
        topRight.y = (baseTopRight.y + baseBottomRight.y) / 2;
        float radius = distance(this.topRight, topRight);
        extendPoint(this.topRight, topRight, radius, topRight);
        return topRight;
    }

    /**
     * Same construction as the top corners, along the left and bottom edges meeting at the
     * bottom-left corner.
     */
    private PointF computeBottomLeftCorner(float inset) {
        PointF baseTopLeft = new PointF(), baseBottomLeft = new PointF();
        extendPoint(topLeft, bottomLeft, inset, baseTopLeft);
        extendPoint(bottomRight, bottomLeft, inset, baseBottomLeft);
        PointF bottomLeft = new PointF();
        bottomLeft.x = (baseTopLeft.x + baseBottomLeft.x) / 2;
        bottomLeft.y = (baseTopLeft.y + baseBottomLeft.y) / 2;
        float radius = distance(this.bottomLeft, bottomLeft);
        extendPoint(this.bottomLeft, bottomLeft, radius, bottomLeft);
        return bottomLeft;
    }

    /**
     * Same construction along the right and bottom edges meeting at the bottom-right corner.
     */
    private PointF computeBottomRightCorner(float inset) {
        PointF baseTopRight = new PointF(), baseBottomRight = new PointF();
        extendPoint(topRight, bottomRight, inset, baseTopRight);
        extendPoint(bottomLeft, bottomRight, inset, baseBottomRight);
        PointF bottomRight = new PointF();
        bottomRight.x = (baseTopRight.x + baseBottomRight.x) / 2;
        bottomRight.y = (baseTopRight.y + baseBottomRight.y) / 2;
        float radius = distance(this.bottomRight, bottomRight);
        extendPoint(this.bottomRight, bottomRight, radius, bottomRight);
        return bottomRight;
    }
    
    /** 变换形状*/
    protected abstract void transformShape(Matrix matrix);

    public void getTopLeft(PointF pointF) {
        pointF.set(topLeft);
    }

    public void getBottomRight(PointF pointF) {
        pointF.set(bottomRight);
    }
    
    public void getTopRight(PointF pointF) { pointF.set(topRight); }

    public void getBottomLeft(PointF pointF) { pointF.set(bottomLeft); }
    
    public boolean containsPoint(int x, int y) {
        if (region == null) {
            return false;
        }
        return region.contains(x, y);
    }

    // 根据四个角点的位置得到外接矩形的区域
    private void computeBounds(RectF bounds) {
        bounds.left = minOf(topLeft.x, bottomLeft.x, topRight.x, bottomRight.x);
        bounds.top = minOf(topLeft.y, bottomLeft.y, topRight.y, bottomRight.y);
        bounds.right = maxOf(topLeft.x, bottomLeft.x, topRight.x, bottomRight.x);
        bounds.bottom = maxOf(topLeft.y, bottomLeft.y, topRight.y, bottomRight.y);
    }

    private static float minOf(float x1, float x2, float x3, float x4) {
        return Math.min(Math.min(x1, x2), Math.min(x3, x4));
    }

    private static float maxOf(float x1, float x2, float x3, float x4) {
        return Math.max(Math.max(x1, x2), Math.max(x3, x4));
    }

    // 延长线的终点
    private static PointF extendPoint(PointF a, PointF b, float distance, PointF result) {
        // atan loses the quadrant, so the step is taken as absolute values and signed by the
        // a-to-b direction; e.g. a=(100,0), b=(0,0), distance 8 gives (-8, 0).
        double k = Math.atan((b.y - a.y) / (b.x - a.x));
        float dx = Math.abs((float) (distance * Math.cos(k))), dy = Math.abs((float) (distance * Math.sin(k)));
        if (b.x < a.x) {
            dx = -dx;
        }
        if (b.y < a.y) {
            dy = -dy;
        }
        result.x = b.x + dx;
        result.y = b.y + dy;
        return result;
    }

    private static float distance(PointF a, PointF b) {
        float tmp1 = (a.x - b.x) * (a.x - b.x);
        float tmp2 = (a.y - b.y) * (a.y - b.y);
        return FloatMath.sqrt(tmp1 + tmp2);
    }

}
