/*
 * Connects elements with name code 61 to PageNode groups, extending GroupBridge with one rectangle
 * attribute, attribute 11. createNode reads it into the node's bounds. applyElementAttributes
 * always writes the node's rectangle back. handleEvent rewrites the attribute when a type 2 event
 * names attribute 11.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.RectF;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.PageNode;

public class PageBridge extends GroupBridge {
    public PageBridge() {
	}

    @Override
    public Bridge getInstance() {
        return new PageBridge();
    }

    @Override
    public int getLocalName() {
        return 61;
    }

    @Override
    public int getNodeType() {
        return 9;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        // The page starts with zero size, and createNode replaces its bounds from attribute 11
        // right after creation.
        return new PageNode(0,0);
    }

    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes element) {
    	PageNode page = (PageNode) super.createNode(ctx, element);
        TypedValue value = element.getAttribute(11);
        // A missing or non-float-array attribute gives a null rectangle. An array that is not
        // exactly four floats long gives 0,0,800,1024.
        RectF rect = ValueConverter.readRect(value);
        page.setBounds(rect);
        return page;
    }

    @Override
    public boolean handleEvent(MutationEvent event) {
        if (super.handleEvent(event)) {
            // Events consumed by GroupBridge (types 0, 1 and 3) end here with false.
            return false;
        }
        boolean handled = false;
        int eventType = event.getEventType();
        switch (eventType) {
            case 2:
                PageNode node = (PageNode) event.getTarget();
                Attributes element = context.getElement(node);
                switch (event.getAttrName()) {
                    case 11:
                        handled = true;
                        // Only attribute 11 is mirrored, taken from getRect. Other attribute names
                        // leave handled false.
                        element.setAttribute(11,
                                    ValueConverter.fromRect(node.getRect()));
                        break;
                }
                break;
        }
        return handled;
    }
    /**
     * Writes the attributes of the specified graphics node to the element.
     *
     * @param ctx the bridge context
     * @param node the graphics node to read
     * @param element the element to update
     */
    @Override
    public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes element) {
    	super.applyElementAttributes(ctx, node, element);
    	PageNode page = (PageNode)node;
    	RectF svgRect = page.getRect();
        // Unlike CanvasBridge, the rectangle is written without a null check.
        element.setAttribute(11,
                        ValueConverter.fromRect(svgRect));
    }
}
