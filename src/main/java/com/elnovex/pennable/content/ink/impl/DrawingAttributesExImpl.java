/*
 * Stores the text-layout attributes itself: text size, line height, font family name, font ascent
 * and padding. Pen attributes (flags, color, width, height, pen tip) are passed through to the
 * wrapped DrawingAttributesImpl held in attrs. Each text-layout setter stores its value and then
 * calls the registered MonitorEx. Text size, line height and font family name notify only when the
 * value changes, while padding and ascent notify on every call.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributesEx;

public class DrawingAttributesExImpl implements DrawingAttributesEx {

    public static final float DEFAULT_LINE_HIEGHT = 25f;
    public static final float DEFAULT_TEXT_SIZE = 20f;
    public static final int DEFAULT_COLOR = 0xff000000;
    public static final int DEFAULT_FLAGS = 1;

    public interface MonitorEx {
        void onPaddingChanged(float left, float top, float right, float bottom);
        void onTextSizeChanged(float value);
        void onLineHeightChanged(float value);
        void onFontFamilyName(String name);
        void onFontAscent(float value);
    }
    
    /**
     * Every pen-attribute getter and setter reads and writes whichever instance this field holds
     * at the time of the call. Replacing it through setDrawingAttributesImpl makes the earlier
     * instance's values invisible through this object.
     */
    public DrawingAttributesImpl attrs = new DrawingAttributesImpl();

    private float textSize = DEFAULT_TEXT_SIZE;
    private float lineHeight = DEFAULT_LINE_HIEGHT;
    private String fontFamilyName = null;
    private float fontAscent = 0;
    /**
     * getPadding hands out this same RectF, so a caller that edits it in place changes the stored
     * padding without any monitor call.
     */
    private RectF padding = new RectF();

    protected MonitorEx monitor;

    public void setDrawingAttributesImpl(DrawingAttributesImpl attrs) {
        this.attrs = attrs;
    }

    /**
     * The argument must be non-null, because it is called before it is stored. The monitor first
     * receives the current text size, line height and font name, so it starts in step with this
     * object. Padding and ascent are reported only on their next set.
     */
    public void setMonitorEx(MonitorEx monitor) {
        monitor.onTextSizeChanged(textSize);
        monitor.onLineHeightChanged(lineHeight);
        monitor.onFontFamilyName(fontFamilyName);
        this.monitor = monitor;
    }

    public int getFlags() {
        return attrs.getFlags();
    }

    public void setFlags(int flags) {
        attrs.setFlags(flags);
    }

    public int getColor() {
        return attrs.getColor();
    }

    public void setColor(int color) {
        attrs.setColor(color);
    }

    public float getWidth() {
        return attrs.getWidth();
    }

    public void setWidth(float width) {
        attrs.setWidth(width);
    }

    public float getHeight() {
        return attrs.getHeight();
    }

    public void setHeight(float height) {
        attrs.setHeight(height);
    }

    public int getPenTip() {
        return attrs.getPenTip();
    }

    public void setPenTip(int penTip) {
        attrs.setPenTip(penTip);
    }

    @Override
    public void setTextSize(float value) {
        // This is a plain float comparison. Setting 20f when the size is already 20f does nothing,
        // but NaN never equals itself, so setting NaN again notifies again.
        if (textSize != value) {
            textSize = value;
            if (monitor != null) {
                monitor.onTextSizeChanged(value);
            }
        }
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setLineHeight(float lineHeight) {
        if (this.lineHeight != lineHeight) {
            this.lineHeight = lineHeight;
            if (monitor != null) {
                monitor.onLineHeightChanged(lineHeight);
            }
        }
    }

    @Override
    public float getLineHeight() {
        return lineHeight;
    }

    @Override
    public void setFontFamilyName(String name) {
        // Strings are compared by reference. A different String object with the same characters
        // counts as a change and notifies, while null followed by null does not.
        if (fontFamilyName != name) {
            fontFamilyName = name;
            if (monitor != null) {
                monitor.onFontFamilyName(name);
            }
        }
    }

    @Override
    public String getFontFamilyName() {
        return fontFamilyName;
    }

    @Override
    public void setPadding(float left, float top, float right, float bottom) {
        // Padding is copied into the existing RectF and the monitor is told even if the four
        // values are unchanged.
        padding.set(left, top, right, bottom);
        if (monitor != null) {
            monitor.onPaddingChanged(left, top, right, bottom);
        }
    }

    @Override
    public RectF getPadding() {
        return padding;
    }

    @Override
    public void setFontAscent(float value) {
        // The ascent has no change check, so every call reaches the monitor.
        fontAscent = value;
        if (monitor != null) {
            monitor.onFontAscent(value);
        }
    }

    @Override
    public float getFontAscent() {
        return fontAscent;
    }
}
