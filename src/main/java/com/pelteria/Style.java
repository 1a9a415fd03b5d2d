package com.pelteria;

/**
 * 节点样式: line colour and width, text colour and size. Used as a key of the Paint caches in
 * NodeService by identity, so equals/hashCode are not overridden.
 */
public class Style {

    private int lineColor;

    private float lineWidth;

    private int textColor;

    private float textSize;

    public Style(int lineColor, float lineWidth, int textColor, float textSize) {
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
