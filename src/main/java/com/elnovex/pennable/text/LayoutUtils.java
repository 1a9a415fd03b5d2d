/*
 * Maps a point to a character offset in a Layout. It returns -1 for a null layout or a point
 * outside 0..width by 0..height, edges included; y is truncated to pick the line.
 */
package com.elnovex.pennable.text;

import android.text.Layout;

public class LayoutUtils {
    public static int getOffsetAt(Layout layout, float x, float y) {
        if (layout == null) {
            return -1;
        }
        if (x < 0 || x > layout.getWidth()) {
            return -1;
        }
        if (y < 0 || y > layout.getHeight()) {
            return -1;
        }

        int line = layout.getLineForVertical((int) y);
        return layout.getOffsetForHorizontal(line, x);
    }
}
