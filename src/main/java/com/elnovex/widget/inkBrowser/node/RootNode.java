/*
 * Top of the node tree. It treats child 0 as the page content, so painting and bounds both go
 * through that child. It answers itself as root and owns the NodeListener list that receives every
 * node's change-started and change-completed events. Invalidation ends here and is handed to a
 * RegionListener instead of a parent.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.event.NodeListener;
import com.elnovex.widget.inkBrowser.event.RegionListener;

import java.util.ArrayList;
import java.util.List;

public class RootNode extends ContainerNode {

    public static final String NODE_NAME = "GraphicsNode";

    public PageView getContent() {
        return (PageView)get(0);
    }
    
    @Override
    public RootNode getRoot() {
        return this;
    }

    @Override
    public void invalidate(RectF rectF) {
        // With no handler set, the invalidation is dropped.
        if (invalidateHandler != null)
            invalidateHandler.onRegionChanged(rectF);
    }

    @Override
    public ContainerNode invalidateDirty(RectF r) {
        invalidate(r);
        return null;
    }

    @Override
    public void paint(Canvas g) {
        getContent().paint(g);
    }

    @Override
    public Matrix getGlobalTransform(boolean excludeMe) {
        // The root has no ancestors, so only its own transform counts; excludeMe gives null rather
        // than an identity matrix.
        return excludeMe ? null : transform;
    }

    @Override
    public RectF getBounds() {
        PageView pv = getContent();

        // Uses the page's global bounds, so the page's transforms are already applied.
        return pv == null ? null : pv.getGlobalBounds();
    }

    @Override
    public RectF getGlobalBounds() {
        return getBounds();
    }

    public List<NodeListener> getListeners() {
        // Created on first request, so add and remove never see null.
        if (listeners == null) {
            listeners = new ArrayList<NodeListener>();
        }
        return listeners;
    }

    public void addListener(NodeListener listener) {
        getListeners().add(listener);
    }

    public void removeListener(NodeListener listener) {
        getListeners().remove(listener);
    }

    private List<NodeListener> listeners = null;
    private RegionListener invalidateHandler;

    public void setInvalidateHandler(RegionListener invalidateHandler) {
        this.invalidateHandler=invalidateHandler;
    }
}
