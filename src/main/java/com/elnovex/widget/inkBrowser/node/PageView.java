/*
 * Page-level container node that keeps a live bounds rectangle plus the page's initial bounds, and
 * paints its children in three ordered passes: background, regular, then overlay. Before each
 * child it checks HaltingThread.hasBeenHalted and returns at once if halted, which can leave the
 * canvas partly drawn. setBounds fills in missing initial bounds, and setInitialBounds also resets
 * the live bounds and fires an attribute-changed event.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.util.HaltingThread;

public class PageView extends ContainerNode 
{
    private RectF bounds = new RectF();
    private RectF initialBounds;

    public PageView(float width, float height) {
        initialBounds = new RectF(0, 0, width, height);
        bounds.set(initialBounds);
    }

    public PageView() {
        this(0, 0);
    }

    // node type 6 is painted above all other children
    private boolean isOverlayNode(AbstractGraphicsNode node) 
    {
        if (node.getNodeType() == 6) 
            return true;
            
        return false;
    }

    private boolean isBackground(AbstractGraphicsNode node) {
        return false;
    }

    @Override
    public void paintContent(Canvas canvas) 
    {
        // children holds count entries; null slots are skipped in every pass.
        if (count == 0)
            return;

        // bg first
        for (int i = 0; i < count; ++i) 
        {
            if (HaltingThread.hasBeenHalted())
                return;

            AbstractGraphicsNode node = children[i];
            if (node != null && isBackground(node))
                node.paint(canvas);
        }

        // mid
        for (int i = 0; i < count; ++i) 
        {
            if (HaltingThread.hasBeenHalted())
                return;

            AbstractGraphicsNode node = children[i];
            if (node != null && !isOverlayNode(node) && !isBackground(node))
                node.paint(canvas);
        }

        // overlay last
        for (int i = 0; i < count; ++i) 
        {
            if (HaltingThread.hasBeenHalted())
                return;
                
            AbstractGraphicsNode node = children[i];
            if ( node != null && isOverlayNode(node) )
                node.paint(canvas);
        }

    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF rect) {
        setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
        // An initial rect that is null or less than 1 unit wide or tall is replaced. PageView()
        // starts at 0 by 0, so the first setBounds(0, 0, 600, 800) also becomes the initial
        // bounds.
        if (initialBounds == null || initialBounds.width() < 1 || initialBounds.height() < 1) {
            setInitialBounds(new RectF(left, top, right, bottom));
        }
    }

    @Override
    public int getNodeType() {
        return 4;
    }

    public RectF getInitialBounds() {
        return initialBounds;
    }

    public void setInitialBounds(RectF rect) 
    {
    	if (rect == null) {
    		initialBounds = null;
    	} else {
    		if (initialBounds == null) {
    			// The rect is copied, so later changes to the caller's RectF do not move the page.
    			// The live bounds also snap to rect, and the event fires even when rect is null.
    			initialBounds = new RectF(rect);
    		} else {
    			initialBounds.set(rect);
    		}
    		bounds.set(rect);
    	}
        fireAttrChangedEvent(10);
    }

}
