/*
 * A container node whose bounds are a rectangle set from outside rather than derived from its
 * children; setSize anchors that rectangle at the origin.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.RectF;

public class PageNode extends ContainerNode {
    
    public PageNode() {
        setSize(0, 0);
    }

    public PageNode(float width, float height) {
        setSize(width, height);
    }

    @Override
    public int getNodeType() {
        return TYPE_PAGE;
    }

    public void setSize(float width, float height) {
        setBounds(0, 0, width, height);
    }

    public void setBounds(RectF r) {
        setBounds(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Dirties cached state through the inherited markDirty, then fires attribute change 11, which
     * reaches a listener only if one is set and the node has a root.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
        super.markDirty();
        this.fireAttrChangedEvent(11);
    }

    public RectF getRect() {
        return bounds;
    }

    public float getWidth() {
        return bounds.width();
    }

    public float getHeight() {
        return bounds.height();
    }

    /**
     * The initializer runs before either constructor body, so bounds is non-null when setSize is
     * called.
     */
    private RectF bounds = new RectF();

}
