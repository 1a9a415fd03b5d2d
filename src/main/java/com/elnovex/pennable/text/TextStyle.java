package com.elnovex.pennable.text;

import android.graphics.Typeface;

/**
 * 文本样式接口。
 */
public interface TextStyle {
    void setTextSize(float size);

    void setTextColor(int color);

    void setHighlight(int color, int highlightAlpha);

    void setTypeface(Typeface typeface);
    Typeface getTypeface();

    int getTextColor();

    void setLineSpacing(float multiplier);
    float getLineSpacing();

    float getTextSize();

    void setShadowOffset(float dx, float dy);
    float getShadowDx();
    float getShadowDy();

    float getStrokeWidth();

    float getShadowRadius();

    void setTextScale(float sx, float sy);

    float getScaleX();
    
    float getLetterSpacing();
    
    /**
     * Get font flags.
     * @return font flags
     */
    public int getFlags();
}
