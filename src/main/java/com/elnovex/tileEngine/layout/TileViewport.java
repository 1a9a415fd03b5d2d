package com.elnovex.tileEngine.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Holds the visible rectangle in virtual coordinates and draws the blocks under it.
 */
public interface TileViewport {
    void setViewport(RectF rectf);

    void setListener(ViewportListener listener);

    public void updateViewport(RectF r);

    public void drawViewport(RectF r, Canvas canvas);

    /**
     * The listener that allows to be notified after the viewport be changed.
     */
    public static interface ViewportListener {
        /**
         * Called when the scroll position is changed.
         * 
         * @param rect The viewport rectangle.
         */
        void onViewportChanged(RectF rect);

        /**
         * Called when the underlying block layout changes instead of the scroll position.
         */
        void onLayoutChanged();
    }
}
