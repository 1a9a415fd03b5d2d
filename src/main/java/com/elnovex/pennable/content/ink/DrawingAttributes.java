package com.elnovex.pennable.content.ink;

/**
 * Pen attributes new strokes are drawn with.
 */
public interface DrawingAttributes {
    int getFlags();

    void setFlags(int flags);

    int getColor();

    void setColor(int color);

    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);

    int getPenTip();

    void setPenTip(int penTip);
}
