/*
 * Keeps a view matrix from document to screen coordinates and tells registered listeners whenever
 * a transform call changes it. The stroke drawing, measuring and object-transform methods throw
 * UnsupportedTextQueryException. The screen-to-document matrix is computed on demand into a reused
 * Matrix. After dispose all fields are null, so any further call fails with NullPointerException.
 */
package com.elnovex.pennable.content.ink.impl;

import shared.common.text.query.errors.unsupported.UnsupportedTextQueryException;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.ArrayList;

public class RendererImpl implements Renderer {
    /**
     * Scratch buffer shared by every copyScale call.
     */
    private float[] matrixValues = new float[9];
    private Matrix viewMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    public RendererImpl() {
    }

    @Override
    public void draw(Canvas canvas, Stroke stroke) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public void draw(Canvas canvas, Strokes strokes) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public void draw(Canvas canvas, Stroke stroke, DrawingAttributes da) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public void draw(Canvas canvas, Strokes strokes, DrawingAttributes da) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public RectF measure(Stroke stroke) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public RectF measure(Strokes strokes) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public RectF measure(Stroke stroke, DrawingAttributes da) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public RectF measure(Strokes strokes, DrawingAttributes da) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public void getObjectTransform(Matrix objectTransform) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public void getViewTransform(Matrix viewTransform) {
        // Copies into the caller's matrix, so later changes to either matrix do not affect the
        // other.
        viewTransform.set(viewMatrix);
    }

    @Override
    public void setObjectTransform(Matrix objectTransform) {
    	throw new UnsupportedTextQueryException();
    }

    @Override
    public void setViewTransform(Matrix viewTransform) {
        // Setting an equal matrix causes no notification.
        if (!viewMatrix.equals(viewTransform)) {
            viewMatrix.set(viewTransform);
            notifyTransformChanged();
        }
    }

    @Override
    public void move(float dx, float dy) {
        if (dx != 0 || dy != 0) {
            // postTranslate applies after the existing transform, so the shift is in screen units.
            // Under a 2x scale, move(10, 0) still shifts the view by 10 screen pixels, not 20.
            viewMatrix.postTranslate(dx, dy);
            notifyTransformChanged();
        }
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        // A zero angle leaves the matrix alone and sends no notification.
        if (degrees != 0) {
            viewMatrix.postRotate(degrees, px, py);
            notifyTransformChanged();
        }
    }

    @Override
    public void scale(float sx, float sy) {
        // The two-argument form always applies the scale to the matrix.
        scale(sx, sy, true);
    }

    @Override
    public void scale(float sx, float sy, boolean applyOnPenWidth) {
        // preScale applies before the existing transform, in document units. When applyOnPenWidth
        // is false the matrix stays unchanged, yet listeners are still notified.
        if (applyOnPenWidth) {
            viewMatrix.preScale(sx, sy);
        }
        notifyTransformChanged();
    }

    public void copyScale(PointF scale) {
        viewMatrix.getValues(matrixValues);
        // These are the raw matrix scale entries. After a 90 degree rotation of the identity they
        // are both 0, so they equal the zoom factor only when no rotation is present.
        scale.x = matrixValues[Matrix.MSCALE_X];
        scale.y = matrixValues[Matrix.MSCALE_Y];
    }

    public Matrix getDoc2ScreenTransform() {
        // Returns the live matrix, so a caller that edits it changes the view without notifying
        // listeners.
        return viewMatrix;
    }

    public Matrix getScreen2DocTransform() {
        // The same inverse matrix object is returned on every call. If the view matrix cannot be
        // inverted, for example at zero scale, invert returns false and the matrix keeps its
        // previous contents.
        viewMatrix.invert(inverseMatrix);
        return inverseMatrix;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void dispose() {
        viewMatrix = null;
        inverseMatrix = null;
        listeners = null;
    }

    private void notifyTransformChanged() {
        // ArrayList iteration is fail-fast, so a listener must not add or remove listeners during
        // onTransformChanged, or a ConcurrentModificationException follows.
        for (Listener listener : listeners) {
            listener.onTransformChanged();
        }
    }

    public interface Listener {
        void onTransformChanged();
    }
}
