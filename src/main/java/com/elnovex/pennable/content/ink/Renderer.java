package com.elnovex.pennable.content.ink;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Draws strokes and holds the view transform of an ink view.
 */
public interface Renderer {
    void draw(Canvas canvas, Stroke stroke);

    void draw(Canvas canvas, Strokes strokes);

    void draw(Canvas canvas, Stroke stroke, DrawingAttributes da);

    void draw(Canvas canvas, Strokes strokes, DrawingAttributes da);

    RectF measure(Stroke stroke);

    RectF measure(Strokes strokes);

    RectF measure(Stroke stroke, DrawingAttributes da);

    RectF measure(Strokes strokes, DrawingAttributes da);

    /**
     * The getters return nothing, so the result comes back in the Matrix passed in.
     */
    void getObjectTransform(Matrix objectTransform);

    void getViewTransform(Matrix viewTransform);

    void setObjectTransform(Matrix objectTransform);

    void setViewTransform(Matrix viewTransform);

    void move(float dx, float dy);

    void rotate(float degrees, float px, float py);

    void scale(float sx, float sy);

    void scale(float sx, float sy, boolean applyOnPenWidth);
}
