/*
 * Draws its children through one matrix built by concatenating a caller-set transform with a base
 * matrix, and maps touch input back through that matrix's inverse. Child invalidation rects are
 * pushed forward through the same matrix so the right screen area is redrawn. setTransform and
 * setBaseMatrix both rebuild combinedMatrix and inverseMatrix, which drawChild,
 * invalidateChildInParent and dispatchTouchEvent all read. Only the first child is laid out and
 * hit-tested. One touch target is kept from ACTION_DOWN until UP or CANCEL.
 */
package com.elnovex.widget.ink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class TransformLayout extends ViewGroup { 
    private static final Matrix IDENTITY_MATRIX = new Matrix();
    
    /**
     * Caller transform, applied after baseMatrix; starts as identity.
     */
    private Matrix matrix = new Matrix();
    private Matrix baseMatrix = new Matrix();
    /**
     * Kept in step with inverseMatrix by both setters; if the combined matrix cannot be inverted,
     * Matrix.invert leaves inverseMatrix at its previous value.
     */
    private Matrix combinedMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    /**
     * Scratch buffer reused for every touch event so dispatch allocates nothing.
     */
    private float touchPoint[] = new float[2];
    
    private RectF dirtyRect = new RectF();
    /**
     * Child that accepted the last ACTION_DOWN; it gets the rest of the gesture and is cleared on
     * UP or CANCEL.
     */
    private View touchTarget;
    
    public TransformLayout(Context context) {
        super(context);
    }

    public TransformLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }
    
    public void setTransform(Matrix matrix) {
        // Equal matrices skip the concat and the inversion.
        if (!this.matrix.equals(matrix)) {
            this.matrix.set(matrix);
            // setConcat(matrix, baseMatrix) maps points through the base first. With base scale 2
            // and transform translate 10, point (1,1) becomes (2,2), then (12,12).
            combinedMatrix.setConcat(matrix, baseMatrix);
            combinedMatrix.invert(inverseMatrix);
        }
    }

    public void setBaseMatrix(Matrix matrix) {
        // A null base resets to identity, so only the transform remains in effect.
        if (matrix == null) {
            matrix = IDENTITY_MATRIX;
        }
        if (!baseMatrix.equals(matrix)) {
            baseMatrix.set(matrix);
            combinedMatrix.setConcat(this.matrix, matrix);
            combinedMatrix.invert(inverseMatrix);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // Map the child's dirty rect through the transform before passing it up
        final RectF dirtyInScreen = dirtyRect;
        // With dirty (0,0,10,10), location (5,5) and a scale of 2, the rect becomes (5,5,15,15),
        // then (10,10,30,30), and is rounded outward to whole pixels.
        dirtyInScreen.set(dirty);
        dirtyInScreen.offset(location[0], location[1]);
        combinedMatrix.mapRect(dirtyInScreen);
        dirtyInScreen.roundOut(dirty);
        // The offset is already inside the mapped rect, so it is zeroed before going to the
        // parent.
        location[0] = location[1] = 0;
        return super.invalidateChildInParent(location, dirty);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int actionMasked = ev.getAction();
        final float[] mappedPoint = touchPoint;
        mappedPoint[0] = ev.getX();
        mappedPoint[1] = ev.getY();
        // Screen coordinates are mapped to untransformed layout space. Under a scale of 2, (40,40)
        // becomes (20,20), and a child at left 5, top 5 then receives (15,15).
        inverseMatrix.mapPoints(mappedPoint);
        final float x = mappedPoint[0];
        final float y = mappedPoint[1];
        
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // A new gesture drops any target left over from the previous one.
            if (touchTarget != null) {
                touchTarget = null;
            }
            
            // Hit test against the first child only.
            boolean handled = false;
            final View child = getChildAt(0);
            final float xf = x - child.getLeft();
            final float yf = y - child.getTop();
            // Half-open bounds test: a point exactly on the right or bottom edge misses the child.
            if (xf >= 0 && yf >= 0 && xf < child.getWidth() && yf < child.getHeight()) {
                // Dispatch event: modify event location first
                MotionEvent ce = ev;
                ce.setLocation(xf, yf);
                handled = child.dispatchTouchEvent(ce);
                
                // If the child declines, touchTarget stays null and the method returns false
                // below.
                if (handled) {
                    touchTarget = child;
                    return true;
                }
            }
        }
        
        // Dispatch to the current touch target, if any
        boolean handled = false;
        final View target = touchTarget;
        if (target != null) {
            // Clear the target on UP / CANCEL so no further events reach it.
            final boolean handleNow = 
                actionMasked == MotionEvent.ACTION_UP ||
                actionMasked == MotionEvent.ACTION_CANCEL;
            
            // The target is cleared before dispatch, so it still receives the UP or CANCEL event
            // itself.
            if (handleNow) {
                touchTarget = null;
            }
            // Dispatch to the target in its own coordinates
            final float xf = x - target.getLeft();
            final float yf = y - target.getTop();
            MotionEvent ce = ev;
            ce.setLocation(xf, yf);
            handled = target.dispatchTouchEvent(ce);
        }
        return handled;
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Save and restore keep the matrix from leaking into later drawing on the same canvas.
        final int save = canvas.save();
        canvas.concat(combinedMatrix);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        
        // Children are measured so onLayout can use their measured sizes, but the layout's own
        // size comes only from its suggested minimums and the specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is placed at its offsets in untransformed space; the matrix moves it on screen
        // only when drawing.
        final View child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            final TransformLayoutParams lp = (TransformLayoutParams) child.getLayoutParams();
            final int left = lp.offsetX;
            final int top = lp.offsetY;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
    
    public TransformLayoutParams createLayoutParams(AttributeSet attrs) {
        return new TransformLayoutParams(getContext(), attrs);
    }
    
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new TransformLayoutParams(p);
    }
    
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new TransformLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }
    
    /**
     * Offsets are given only through the four-argument constructor; the attribute and copy
     * constructors leave them at 0.
     */
    public static class TransformLayoutParams extends ViewGroup.LayoutParams {
        public int offsetX;
        public int offsetY;
        
        public TransformLayoutParams(int width, int height, int offsetX, int offsetY) {
            super(width, height);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
        
        public TransformLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        
        public TransformLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
