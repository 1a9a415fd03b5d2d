package com.elnovex.pennable.content.ink;

import android.graphics.RectF;

/**
 * Pen attributes plus the attributes of typed text.
 */
public interface DrawingAttributesEx extends DrawingAttributes {
    void setTextSize(float value);

    float getTextSize();

    void setLineHeight(float lineHeight);

    float getLineHeight();

    void setFontFamilyName(String name);

    String getFontFamilyName();

    void setPadding(float left, float top, float right, float bottom);

    RectF getPadding();

    void setFontAscent(float value);

    float getFontAscent();
}
