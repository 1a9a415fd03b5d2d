package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One pen stroke of an Ink.
 */
public interface Stroke {
    long getDownTime();

    long getUpTime();

    DrawingAttributes getDrawingAttributes();

    void setDrawingAttributes(DrawingAttributes value);

    Ink getInk();

    /**
     * True when the stroke no longer belongs to its ink.
     */
    boolean isDeleted();

    RectF getBoundingBox();

    /**
     * The size here is named a diameter, while Strokes.hitTest names its size a radius.
     */
    boolean hitTest(float x, float y, float diameter);

    void move(float dx, float dy);

    void rotate(float degrees, float px, float py);

    void scale(float sx, float sy);

    void scaleToRect(RectF rect);

    void transform(Matrix transform);

    void transform(Matrix transform, boolean applyPen);

    int getId();

    /**
     * The pen points as x, y pairs.
     */
    float[] getPoints();
}
