/*
 * Holds pen attributes with defaults and reports changes to a single Monitor. Each setter stores a
 * value and calls the monitor only when the new value differs from the stored one. Setting a new
 * monitor replaces the previous one.
 */
package com.elnovex.pennable.content.ink.impl;

import com.elnovex.pennable.content.ink.DrawingAttributes;

public class DrawingAttributesImpl implements DrawingAttributes {
    public static final int DEFAULT_PEN_TIP = 0;
    public static final float DEFAULT_PEN_WIDTH = 1.0f;
    public static final int DEFAULT_COLOR = 0xff000000;
    public static final int DEFAULT_FLAGS = 1;

    public interface Monitor {
        void onWidthChanged(float value);

        void onHeightChanged(float value);

        void onPenTipChanged(int value);

        void onFlagsChanged(int value);

        void onColorChanged(int value);
    }

    private Monitor monitor;

    private int penTip = DEFAULT_PEN_TIP;
    private float width = DEFAULT_PEN_WIDTH;
    /**
     * Height starts from the same default as width, so a fresh instance describes a 1.0 by 1.0
     * tip.
     */
    private float height = DEFAULT_PEN_WIDTH;
    private int color = DEFAULT_COLOR;
    private int flags = DEFAULT_FLAGS;

    /**
     * The monitor must be non-null. All five current values are reported, in the order flags,
     * color, width, height, pen tip, before the monitor is stored, so it never misses the starting
     * state.
     */
    public void setMonitor(Monitor monitor) {
        monitor.onFlagsChanged(flags);
        monitor.onColorChanged(color);
        monitor.onWidthChanged(width);
        monitor.onHeightChanged(height);
        monitor.onPenTipChanged(penTip);

        this.monitor = monitor;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        if (flags != this.flags) {
            this.flags = flags;

            if (monitor != null) {
                monitor.onFlagsChanged(flags);
            }
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        if (color != this.color) {
            this.color = color;

            if (monitor != null) {
                monitor.onColorChanged(color);
            }
        }
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        if (width != this.width) {
            this.width = width;

            if (monitor != null) {
                monitor.onWidthChanged(width);
            }
        }
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        if (height != this.height) {
            this.height = height;

            if (monitor != null) {
                monitor.onHeightChanged(height);
            }
        }
    }

    public int getPenTip() {
        return penTip;
    }

    public void setPenTip(int penTip) {
        if (penTip != this.penTip) {
            this.penTip = penTip;

            if (monitor != null) {
                monitor.onPenTipChanged(penTip);
            }
        }
    }
}
