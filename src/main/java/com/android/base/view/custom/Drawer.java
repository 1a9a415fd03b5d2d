/*
 * Callback that paints a view's content onto the supplied Canvas.
 */
package com.android.base.view.custom;

import android.graphics.Canvas;

public interface Drawer {

    void draw(Canvas canvas);

}
