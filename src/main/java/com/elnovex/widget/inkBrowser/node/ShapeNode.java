/*
 * A graphics node that draws an android Path with one shared anti-aliased Paint. It keeps the Path
 * and an int handle to native path data in step lazily: setShape only marks the handle stale,
 * getPathData refreshes it on demand, and setPathData loads the Path from a handle the node does
 * not own. Geometry bounds and primitive bounds are cached under two dirty bits that markDirty
 * sets and the getters clear, and primitive bounds are derived from geometry bounds. Each mutator
 * wraps its change in fireGraphicsNodeChangeStarted, fireAttrChangedEvent and
 * fireGraphicsNodeChangeCompleted.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Stroke;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

/**
 * An AbstractGraphicsNode that represents the shape or geometry whose outline
 * is specified by an android.graphics.Path.
 */
public class ShapeNode extends AbstractGraphicsNode {

    public static final float DEFAULT_STROKE_WIDTH = 1.0f;
    public static final int DEFAULT_STROKE_COLOR = Color.BLACK;
    public static final Style DEFAULT_PAINT_STYLE = Style.FILL;

	/**
	 * Bits 16 and 17 of the inherited dirtyFlags word; FLAG_ALL_DIRTY sets both at once.
	 */
	private static final int FLAG_PRIMITIVE_DIRTY = 1 << 16;
    private static final int FLAG_GEOMETRY_DIRTY = 1 << 17;
    private static final int FLAG_ALL_DIRTY = FLAG_PRIMITIVE_DIRTY | FLAG_GEOMETRY_DIRTY;
	protected float strokeWidth = DEFAULT_STROKE_WIDTH;
	protected int strokeColor = DEFAULT_STROKE_COLOR;
	protected Style style = DEFAULT_PAINT_STYLE;
	
	/**
	 * Shared by every ShapeNode; paintContent locks it and sets color, width and style before each
	 * draw.
	 */
	private static Paint s_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
     * The Shape of this node
     */
    protected Path path;

    /**
     * The bounds of this GraphicsNode's Primitive paint.
     */
    private RectF primitiveBounds;

    /**
     * The bounds of this GraphicsNode's Geometry paint.
     */
    private RectF geometryBounds;
	/**
	 * Native path-data handle, where 0 means none. A handle that getPathData creates is owned and
	 * released by this node; one passed to setPathData is borrowed.
	 */
	private int pathDataHandle;
	private boolean ownsPathData;
	/**
	 * True when path has changed since the handle last matched it.
	 */
	private boolean pathDirty;

	/**
     * Constructs a new empty <tt>ShapeNode</tt>.
     */
    public ShapeNode() {
    }

    /**
     * Constructs a new <tt>ShapeNode</tt> with the specified geometry.
     */
    public ShapeNode(Path shape) {
    	setShape(shape);
    }

    @Override
    public int getNodeType() {
        return 1;
    }

    /**
     * 修改内部的 path；pathData 不立即更新，内部仅设置一个 flag，
     * 寻求惰性更新。
     * 
     * @param shape
     */
    public void setShape(Path shape) {
        fireGraphicsNodeChangeStarted(3);
        if (shape != null) {
            // The first shape is copied into a new Path, and later shapes are copied into the
            // existing object, so a Path returned earlier by getShape or getOutline shows the new
            // geometry. A null shape empties the existing path rather than dropping it.
            if (this.path == null) {
                this.path = new Path(shape);
            } else {
	            this.path.set(shape);
            }
        } else {
            if (this.path != null) {
	            this.path.reset();
            }
        }
        pathDirty = true;
        
        markDirty();
        fireAttrChangedEvent(3);
        fireGraphicsNodeChangeCompleted();
    }
    
    public void setPathData(int pathData) {
        fireGraphicsNodeChangeStarted(3);
        
        // Only a handle this node created is released; a borrowed handle is left to its owner.
        if (ownsPathData) {
            if (pathDataHandle != 0) {
                Stroke.releasePathData(pathDataHandle);
            }
        }
        pathDataHandle = pathData;
        // The new handle is borrowed and is never released here, and it is not stale because the
        // path is loaded from it below.
        ownsPathData = false;
        pathDirty = false;
        
        if (pathData != 0) {
            if (path == null) {
            	path = new Path();
            }
        	Stroke.setPathData(path, pathData);
        } else {
            if (path != null) {
            	path.reset();
            }
        }

        markDirty();
        fireAttrChangedEvent(3);
        fireGraphicsNodeChangeCompleted();
    }
    
    public int getPathData() {
    	if (pathDirty) {
    	    // A fresh owned handle is allocated when there is none or when the current one is
    	    // borrowed, so the following Stroke.getPathData call never works on a handle someone
    	    // else owns.
    	    if (!ownsPathData || pathDataHandle == 0) {
                pathDataHandle = Stroke.newPathData();
                ownsPathData = true;
            }
            Stroke.getPathData(path, pathDataHandle);
            pathDirty = true;
    	}
        return pathDataHandle;
    }

    /**
     * @return <tt>null</tt> if no shape has been set.
     */
    public Path getShape() {
        return path;
    }

    public void move(float dx, float dy) {
        fireGraphicsNodeChangeStarted(3);
        
        if (path != null) {
        	path.offset(dx, dy);
        }
        
        // A handle still in step with the path is offset by the same amount; a stale one is
        // rebuilt later from the moved path.
        if (!pathDirty && pathDataHandle != 0) {
            Parser.offsetPathData(pathDataHandle, dx, dy);
        }
        
        markDirty();
        fireAttrChangedEvent(3);
        fireGraphicsNodeChangeCompleted();
    }

    public void setStrokeWidth(float strokeWidth) {
        fireGraphicsNodeChangeStarted(113);

        this.strokeWidth = strokeWidth;
        
        int keepFlags = dirtyFlags & FLAG_GEOMETRY_DIRTY;
        markDirty();
        dirtyFlags |= keepFlags;
        
        fireAttrChangedEvent(113);
        fireGraphicsNodeChangeCompleted();
    }
    
    public float getStrokeWidth() {
    	return strokeWidth;
    }
    
    public void setStrokeColor(int strokeColor) {
        fireGraphicsNodeChangeStarted(48);
        
        this.strokeColor = strokeColor;
        
        fireAttrChangedEvent(48);
        fireGraphicsNodeChangeCompleted();
    }
    
    public int getStrokeColor() {
    	return strokeColor;
    }
    
    public void setStyle(Style mStyle) {
        fireGraphicsNodeChangeStarted(111);
        
        style = mStyle;
        
        fireAttrChangedEvent(111);
        fireGraphicsNodeChangeCompleted();
    }
    
    public Style getStyle() {
    	return style;
    }

    /** 直接画内部的 path 而不做变换。 */
    @Override
    protected void paintContent(Canvas g) {
        if (path == null) {
            return;
        }
        // The lock is needed because s_paint is static; all three attributes are set each time
        // because another node may have changed them.
        synchronized (s_paint) {
            s_paint.setColor(strokeColor);
            s_paint.setStrokeWidth(strokeWidth);
            s_paint.setStyle(style);
            g.drawPath(path, s_paint);
        }
    }

    @Override
    protected void markDirty() {
        super.markDirty();
        dirtyFlags |= FLAG_ALL_DIRTY;
    }

    /** 获取内部的 path 的 bound，所以作坐标变换后的 bound 需要重新算。 */
    @Override
    public RectF getGeometryBounds() {
        if (path == null) {
            return null;
        }
        if ((dirtyFlags & FLAG_GEOMETRY_DIRTY) != 0) {
            if (geometryBounds == null) {
	            this.geometryBounds = new RectF();
            }
            // The same RectF is reused, so every caller gets one shared object whose values change
            // on the next recompute.
            path.computeBounds(this.geometryBounds, true);
            dirtyFlags &= ~FLAG_GEOMETRY_DIRTY;
        }
        return geometryBounds;
    }

    @Override
    public Path getOutline() {
        return path;
    }

    /**
     * 在 GeometryBounds 的基础上，四边各向外扩展 strokeWidth + 1。
     * strokeWidth 变了，调用 markDirty()。
     */
    @Override
    public RectF getPrimitiveBounds() {
    	if (path == null) {
    		return null;
    	}
        if ((dirtyFlags & FLAG_PRIMITIVE_DIRTY) != 0) {
            RectF r = getGeometryBounds();

            if (primitiveBounds == null) {
                primitiveBounds = new RectF(r);
            } else {
                primitiveBounds.set(r);
            }
            // A negative inset expands the rectangle: geometry 10,10,20,20 with stroke width 1
            // becomes 8,8,22,22.
            primitiveBounds.inset(-strokeWidth -1, -strokeWidth - 1);
            dirtyFlags &= ~FLAG_PRIMITIVE_DIRTY;
        }
        return primitiveBounds;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Only an owned handle is released; borrowed handles stay with their owner.
        if (ownsPathData && pathDataHandle != 0) {
            Stroke.releasePathData(pathDataHandle);
        }
        super.finalize();
    }
}
