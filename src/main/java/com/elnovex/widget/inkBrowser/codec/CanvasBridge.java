/*
 * Connects elements with name code 62 to PageView nodes, reusing GroupBridge for children and
 * adding one rectangle attribute, attribute 10. createNode reads that attribute into the node's
 * initial bounds. applyElementAttributes writes the bounds back. handleEvent rewrites the
 * attribute when a type 2 event names attribute 10.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.RectF;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.PageView;

public class CanvasBridge extends GroupBridge {
    public CanvasBridge() {

    }

    @Override
    public Bridge getInstance() {
        return new CanvasBridge();
    }

    @Override
    public int getLocalName() {
        return 62;
    }

    @Override
    public int getNodeType() {
        return 4;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new PageView();
    }

    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes element) {
        PageView cgn = (PageView) super.createNode(ctx, element);
        
        TypedValue value = element.getAttribute(10);
        // readRect yields null when attribute 10 is absent or not a float array. It yields the
        // rectangle 0,0,800,1024 when the array does not hold exactly four floats.
        RectF rect = ValueConverter.readRect(value);
        cgn.setInitialBounds(rect);
        
        return cgn;
    }

    @Override
    public boolean handleEvent(MutationEvent event) {
        // GroupBridge returns true only for event types it consumes (0, 1 and 3), and then this
        // bridge reports false without touching attributes.
        if (super.handleEvent(event)) {
            return false;
        }

        boolean handled = false;
        int eventType = event.getEventType();
        switch (eventType) {
            // Type 2 events carry an attribute name. Only attribute 10 is copied from the node's
            // initial bounds, and any other name leaves handled false.
            case 2:
                PageView node = (PageView) event.getTarget();
                Attributes element = context.getElement(node);
                switch (event.getAttrName()) {
                    case 10:
                        handled = true;
                        RectF svgRect = node.getInitialBounds();
                        element.setAttribute(10, ValueConverter.fromRect(svgRect));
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
        PageView canvasNode = (PageView) node;
        RectF svgRect = canvasNode.getInitialBounds();
        // A node with no initial bounds leaves the element without attribute 10.
        if( svgRect != null) {
            element.setAttribute(10, ValueConverter.fromRect(svgRect));
        }
    }
}
