/*
 * Draws a selection outline as a stroked closed polygon through the four corners that
 * QuadrilateralDrawable computes, and makes hit testing follow that polygon. When the base class
 * updates its corners, transformShape rebuilds the path from the already-transformed corner
 * points, and then clipToRect fills region with that path limited to the rounded bounding
 * rectangle. containsPoint, used by HandleItem at position 9, reads that region.
 */
package com.elnovex.widget.selection;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public class BoundsPainter extends QuadrilateralDrawable {
    private int strokeColor = 0xff888888;
    private float strokeWidth = 2.0f;
    private Paint paint = null;
    private Path path = new Path();
    /**
     * Package-visible so HandleItem can take the node this outline belongs to.
     */
    AbstractGraphicsNode node;

    public BoundsPainter(AbstractGraphicsNode node) {
        this.node = node;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
    }
    
    @Override
    protected void transformShape(Matrix totalMatrix) {
        // The matrix argument is not used: the corner fields are already transformed by
        // updateCorners.
        path.reset();
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(topRight.x, topRight.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(topLeft.x, topLeft.y);
        path.close();
    }
    
    @Override
    protected void clipToRect(Rect rect) {
        // The region becomes the filled interior of the polygon within rect, so a point inside the
        // outline hits, not only one on the stroke.
        region.setPath(path, new Region(rect));
    }


    @Override
    public void draw(Canvas canvas) {
        if(path != null) {
            canvas.drawPath(path, paint);
        }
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
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    
    
    /**
     * Changes only the paint; the strokeColor field keeps its initial value.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }
}
