package com.elnovex.pennable.content.ink;

/**
 * Pen attributes new strokes are drawn with.
 */
public interface DrawingAttributes {
    void setColor(int color);

    void setWidth(float width);
}
