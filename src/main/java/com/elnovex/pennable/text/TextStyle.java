/*
 * Declares the settings a text style exposes: margin, baseline shift and top and bottom baselines,
 * size, typeface, text color and size, and line spacing as a multiplier plus an added amount. It
 * also exposes horizontal scale and font flags.
 */
package com.elnovex.pennable.text;

import android.graphics.Typeface;

/**
 * 文本样式接口。
 */
public interface TextStyle {
    void setMargin(float margin);

    void setBaselineShift(int shift);

    void setSize(int width, int height);

    void setTypeface(Typeface typeface);
    Typeface getTypeface();

    int getTextColor();

    void setTextSize(float size);
    float getTextSize();

    float getMargin();

    void setBaselines(float top, float bottom);
    float getLineSpacingMult();
    float getLineSpacingAdd();

    float getTopBaseline();

    float getLineBottom();

    void setLineSpacing(float mult, float add);

    float getScaleX();
    
    float getBaselineShift();
    
    /**
     * Get font flags.
     * @return font flags
     */
    public int getFlags();
}
