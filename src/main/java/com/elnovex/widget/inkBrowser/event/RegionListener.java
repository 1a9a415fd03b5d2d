/*
 * Callback interface with two notifications, one passing the new page node and one passing the new
 * region as a RectF; unlike NodeListener, it does not extend EventListener.
 */
package com.elnovex.widget.inkBrowser.event;

import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public interface RegionListener {
    public void onPageChanged(AbstractGraphicsNode page);
    public void onRegionChanged(RectF region);
}
