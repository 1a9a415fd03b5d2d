package com.elnovex.widget.selection;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

/**
 * An item shown on a selection: a handle at one of its positions (0-3 edge middles, 4 top
 * right, 5 bottom right, 6 bottom left, 7 top left) or the outline of the whole selection (9).
 * type is the position, and tells the tools what dragging the item does. The style picks the
 * drawable: 7 normal, 8 pressed.
 */
public abstract class SelectionItem {
    protected LayerManager canvas;
    protected int position;
    protected int style;
    public int type;

    public SelectionItem(LayerManager canvas, int position, int style) {
        this.canvas = canvas;
        this.position = position;
        this.style = style;
        // type starts equal to position; subclasses may set another value.
        this.type = position;
    }

    /**
     * Places the item at (x, y) in view coordinates.
     */
    public abstract void setPosition(float x, float y);

    public abstract void getPosition(Point point);

    public abstract Drawable getDrawable();

    public abstract boolean hitTest(float x, float y);

    /**
     * The node the item belongs to, or null for an item of a group.
     */
    public AbstractGraphicsNode getNode() {
        return null;
    }

    public boolean contains(float x, float y) {
        return hitTest(x, y);
    }

    /**
     * The int coordinates are passed on as floats.
     */
    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void setLocation(float x, float y) {
        setPosition(x, y);
    }

    /**
     * Shows the item pressed (style 8) or not (style 7); a drawable on the canvas is swapped for
     * the new one.
     */
    public void setPressed(boolean pressed) {
        // Read before the style changes, since getDrawable depends on it.
        Drawable old = getDrawable();
        style = pressed ? 8 : 7;
        Drawable now = getDrawable();
        if (now != null && now != old) {
            // Re-applying the current position places the new drawable where the old one was.
            Point p = new Point();
            getPosition(p);
            setPosition(p.x, p.y);
            // The canvas swap happens only when the old drawable was attached, that is when it has
            // a callback.
            if (old != null && old.getCallback() != null) {
                canvas.removeDrawable(old);
                canvas.addDrawable(1, now);
            }
        }
    }

    /**
     * Whether the item stays shown while another item is dragged; none does.
     */
    public boolean isPersistent() {
        return false;
    }
}
