package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

/**
 * A set of strokes of an Ink.
 */
public interface Strokes {
    void dispose();

    /**
     * The strokes of the set; the list may be changed.
     */
    List<Stroke> getStrokeData();

    RectF getBoundingBox();

    Ink getInk();

    /**
     * setStrokesEventListener hands back the previous listener, so a caller can put it back when
     * done.
     */
    StrokesEventListener getStrokesEventListener();

    /**
     * Returns the listener set before.
     */
    StrokesEventListener setStrokesEventListener(StrokesEventListener listener);

    /**
     * Persistent data is an ExtendedProperties, kept when strokes are saved; temporary data is
     * UserData, held only in memory.
     */
    ExtendedProperties getPersistentUserData();

    UserData getTemporaryUserData();

    Strokes getCopy();

    Strokes getStrokesAt(RectF area);

    Strokes getStrokesAt(Region region);

    void modifyDrawingAttributes(DrawingAttributes da);

    boolean hitTest(float x, float y, float radius);

    void move(float offsetX, float offsetY);

    void rotate(float degrees, float x, float y);

    void scale(float sx, float sy);

    void scaleToRect(RectF rect);

    void transform(Matrix transform);

    void transform(Matrix transform, boolean applyOnPenWidth);
}
