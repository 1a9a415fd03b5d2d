package com.elnovex.widget.ink;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

/**
 * Static scratch fields are shared, so these helpers are not reentrant across threads and returned
 * points are overwritten by the next call.
 */
public class ShapeUtils {

    static final PointF tmpPoint = new PointF();
    static final float[] tmpPoints = new float[2];

    /**
     * Find the first operator module that can accept the specified shape
     * 
     * @return operator module or null if not found
     */
    public static ElementTool findShapeModule(EditorContext context, AbstractGraphicsNode shape) {
        if (shape != null) {
            final HashSet<ElementTool> modules = context.getModules();
            // HashSet order is not defined, so with several accepting modules the one returned can
            // vary.
            for (final ElementTool module : modules) {
                // onSelect is called on each module in turn until one returns true.
                if (module.onSelect(shape)) {
                    return module;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Compute the angle vector of starting point vector and ending point vector
     * based on the center point.
     * 
     * @param centerPoint
     * @param startPoint
     * @param endPoint
     * @return a vector denoting the angle vector of starting point and ending point
     *         (x holds the sine, y the cosine); shared, overwritten on each call
     */
    public static PointF computeAngleVector(
        final PointF centerPoint,
        final PointF startPoint,
        final PointF endPoint) {
        
        final float centerX = centerPoint.x;
        final float centerY = centerPoint.y;
        final float startX = startPoint.x;
        final float startY = startPoint.y;
        final float endX = endPoint.x;
        final float endY = endPoint.y;

        float x0 = startX - centerX;
        float y0 = startY - centerY;
        float x1 = endX - centerX;
        float y1 = endY - centerY;

        float sq0 = x0 * x0 + y0 * y0;
        float sq1 = x1 * x1 + y1 * y1;

        // Zero if either point equals the center, making both results NaN.
        float sq = FloatMath.sqrt(sq0 * sq1);

        float cos = x0 * x1 + y0 * y1;
        // Cross product of the two vectors; positive when the end is counterclockwise from the
        // start in standard axes.
        float sin = x0 * y1 - y0 * x1;

        // cos / sqrt(sq0 * sq1) should always result in a unified vector
        // even if the coordinates are NOT unified.
        tmpPoint.x = sin / sq;
        tmpPoint.y = cos / sq;

        return tmpPoint;
    }
    
    /**
     * Creates an EditAction that reuses executeRunnable for redo
     * @param desc
     * @param executeRunnable
     * @param undoRunnable
     * @param dirtyRegion
     * @return a complete EditAction
     */
    public static EditAction createAction(
        final String desc,
        final Runnable executeRunnable,
        final Runnable undoRunnable,
        final HashSet<AbstractGraphicsNode> dirtyRegion) {
        
        // executeRunnable is passed as both execute and redo, so redo repeats the original action.
        final EditAction action = new EditAction(desc, executeRunnable, undoRunnable, executeRunnable, dirtyRegion);
        return action;
    }
    
    /**
     * Creates an EditAction with a separate redo runnable
     * @param desc
     * @param executeRunnable
     * @param undoRunnable
     * @param redoRunnable
     * @param dirtyRegion
     * @return a complete EditAction
     */
    public static EditAction createActionWithRedo(
        final String desc,
        final Runnable executeRunnable,
        final Runnable undoRunnable,
        final Runnable redoRunnable,
        final HashSet<AbstractGraphicsNode> dirtyRegion) {
        
        final EditAction action = new EditAction(desc, executeRunnable, undoRunnable, redoRunnable, dirtyRegion);
        return action;
    }
    
    public static void mapPoint(float x, float y, Matrix mat, PointF result) {
        tmpPoints[0] = x;
        tmpPoints[1] = y;
        // Uses the shared tmpPoints, so result may safely be a caller object but concurrent calls
        // interfere.
        mat.mapPoints(tmpPoints);
        result.set(
            tmpPoints[0],
            tmpPoints[1]
            );
    }

    public static RectF getTransformedBounds(LayerManager svgCanvas, AbstractGraphicsNode shape) {
        // Copied so mapping into view space leaves the node's own bounds unchanged.
        RectF bounds = new RectF(ShapeUtils.getShapeBounds(shape));
        svgCanvas.viewMatrix.mapRect(bounds);
        return bounds;
    }
    
    public static RectF getShapeBounds(AbstractGraphicsNode shape) {
        RectF bounds = shape.getGlobalBounds();
        return bounds;
    }

    public static RectF getTransformedGeometryBounds(LayerManager svgCanvas, AbstractGraphicsNode node) {
        // Null when the node has no geometry bounds.
        RectF bounds = null;
        RectF orgBoundsF= ShapeUtils.getGeometryBounds(node);
        if(orgBoundsF != null){
            // Copied so mapRect does not change the node's own bounds.
            bounds = new RectF(ShapeUtils.getGeometryBounds(node));
            svgCanvas.viewMatrix.mapRect(bounds);
        }
        return bounds;
    }

    public static RectF getGeometryBounds(AbstractGraphicsNode shape) {
        RectF bounds = null;
        if (shape != null) {
            bounds = shape.getGlobalGeometryBounds();
        }
        return bounds;
    }

    public static Path getOutline(AbstractGraphicsNode shape) {
        Path outline = null;
        if (shape != null) {
            outline = shape.getGlobalOutline();
        }
        return outline;
    }
    
}
