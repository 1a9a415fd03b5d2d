package com.elnovex.widget.inkBrowser.node;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.Helper;

public class ImageNode extends AbstractGraphicsNode {
    /**
     * These bits sit low and do not clash with the base flags at bits 24 through 29.
     */
    private static final int BITMAP_BOUNDS_DIRTY = 0x00000002;
    private static final int BITMAP_OUTLINE_DIRTY = 0x00000004;
    private static final int BITMAP_BOUNDS_AND_OUTLINE_DIRTY = (BITMAP_BOUNDS_DIRTY | BITMAP_OUTLINE_DIRTY);
    private Bitmap bitmap;
    private RectF primitiveBounds;
    private Path outlinePath;
    private Paint bitmapPaint;
    private static final Paint DEFAULT_PAINT;
    static{
        DEFAULT_PAINT = new Paint();
        DEFAULT_PAINT.setAntiAlias(true);
        // support bitmap filter (
        // android.graphics.Paint.FILTER_BITMAP_FLAG)
        DEFAULT_PAINT.setFilterBitmap(true);
    }

    @Override
    public int getNodeType() {
        return TYPE_IMAGE;
    }

    /**
     * Constructs a new ImageNode.
     */
    public ImageNode() {
    }

    /**
     * @param bitmap The Image within this graphics node.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap=bitmap;
        markDirty();
    }
    
    /**
     * @return The Image within this graphics node.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Fit this bitmap image node to specified rect.
     */
    public void fitToRect(RectF rect){
        // Nothing happens when there is no bitmap or the rect already matches within 1.0.
        RectF viewportRect = getPrimitiveBounds();
        if(viewportRect != null // bitmap bounds are available
                && !Helper.equals(rect, viewportRect, 1.0F)) { // dest rect
                                                               // differs from
                                                               // viewport rect
            Matrix matrix = new Matrix();
            // FILL scales each axis independently, so the aspect ratio may change.
            matrix.setRectToRect(viewportRect, rect, Matrix.ScaleToFit.FILL); // scale
                                                                              // to
                                                                              // fill
            setTransform(matrix);
        }
    }

    @Override
    protected void paintContent(Canvas g) {
        if (bitmap!=null)
            g.drawBitmap(bitmap, 0, 0,
                    bitmapPaint != null ? bitmapPaint : DEFAULT_PAINT);
    }

    @Override
    public void setXfermode(Xfermode xfermode) {
        // A private paint is created lazily; until then the shared DEFAULT_PAINT is used.
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        bitmapPaint.setXfermode(xfermode);
        super.setXfermode(xfermode);
    }

    @Override
    protected void markDirty() {
        super.markDirty();
        // Every markDirty also invalidates the cached bitmap bounds and outline.
        dirtyFlags |= BITMAP_BOUNDS_AND_OUTLINE_DIRTY;
    }

    /**
     * Returns the smallest enclosing rectangle of all the contents of this
     * node's children. This may include rendering attributes associated with
     * this node if present but does not include rendering attributes inherited
     * from parents.
     */
    @Override
    public RectF getPrimitiveBounds() {
        if (bitmap==null) {
            return null;
        }
        // A new bitmap only takes effect after markDirty, which setBitmap performs.
        if ((dirtyFlags & BITMAP_BOUNDS_DIRTY) != 0) {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            if (primitiveBounds == null)
                primitiveBounds = new RectF(0, 0, bWidth, bHeight);
            else
                primitiveBounds.set(0, 0, bWidth, bHeight);
            dirtyFlags &= ~BITMAP_BOUNDS_DIRTY;
        }
        return primitiveBounds;
    }

    @Override
    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }

    @Override
    public Path getOutline() {
        if (null == bitmap) {
            return null;
        }
        if ((dirtyFlags & BITMAP_OUTLINE_DIRTY) != 0) {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            if (null == outlinePath)
                outlinePath = new Path();
            else
                outlinePath.rewind();
            outlinePath.addRect(0, 0, bWidth, bHeight, Path.Direction.CW);
            dirtyFlags &= ~BITMAP_OUTLINE_DIRTY;
        }
        return outlinePath;
    }

    /**
     * Returns whether the node region contains the given location. It is
     * assumed pt is in global coordinates.
     * 
     * @param pt
     *            The point at which to do the testing
     */
    @Override
    public boolean contains(PointF pt) {
        // Tests the global region, so transparent pixels inside the image still count as hits.
        // Coordinates are truncated to int.
        Region region = super.getRegion();
        return region != null && region.contains((int) pt.x, (int) pt.y);
    }

}
