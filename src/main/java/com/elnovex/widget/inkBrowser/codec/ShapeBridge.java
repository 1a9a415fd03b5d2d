/*
 * Connects elements with name code 56 to ShapeNode objects and carries four properties between
 * them: stroke width (113), stroke color (48), paint style (111) and path data (3). Reading sets a
 * property only when its attribute is present. Writing emits width, color and style only when they
 * differ from 1.0f, black and ShapeNode.DEFAULT_PAINT_STYLE, so those values round-trip as absent
 * attributes. handleEvent copies one changed property from the node to the element.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.ShapeNode;

public class ShapeBridge extends NodeBridge {
    @Override
    public int getLocalName() {
        return 56;
    }

    @Override
    public int getNodeType() {
        return 1;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new ShapeNode();
    }

    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes element) {
        ShapeNode shapeNode = (ShapeNode) super.createNode(ctx, element);
        if (shapeNode != null) {
            applyShapeAttributes(ctx, element, shapeNode);
        }
        return shapeNode;
    }
    protected void applyShapeAttributes(
                    BuildContext ctx,
                    Attributes element,
                    ShapeNode node) {
        // An attribute of the wrong type falls back to the given default. For example, a width
        // stored as an int is read as 1f.
        TypedValue value = element.getAttribute(113);
        if (value != null) {
            node.setStrokeWidth(ValueConverter.readFloat(value, 1f));
        }
        value = element.getAttribute(48);
        if(value != null) {
            // Color falls back to black, the same value applyElementAttributes leaves unwritten.
            node.setStrokeColor(ValueConverter.readInt(value, Color.BLACK));
        }
        value = element.getAttribute(111);
        if (value != null) {
            // Style is stored as the Paint.Style ordinal: 0 FILL, 1 STROKE, 2 FILL_AND_STROKE.
            node.setStyle(ValueConverter.readPaintStyle(value, ShapeNode.DEFAULT_PAINT_STYLE));
        }
        value = element.getAttribute(3);
        if(value != null) {
            node.setPathData(ValueConverter.readInt(value, 0));
        }
    }
    @Override
    public Bridge getInstance() {
        return new ShapeBridge();
    }

    @Override
    public boolean handleEvent(MutationEvent event) {
        // When the superclass handler returns true, this handler reports false.
        if (super.handleEvent(event)) {
            return false;
        }

        int eventType = event.getEventType();
        switch (eventType) {
            case 2:
                ShapeNode node = (ShapeNode) event.getTarget();
                Attributes element = context.getElement(node);
                // Each recognised attribute returns true right after copying the node's current
                // value. Any other attribute name or event type returns false.
                switch (event.getAttrName()) {
                    case 113:
                        element.setAttribute(113,
                                    ValueConverter.fromFloat(node.getStrokeWidth()));
                        return true;
                    case 48:
                        element.setAttribute(48,
                                    ValueConverter.fromInt(node.getStrokeColor()));
                        return true;
                    case 111:
                        element.setAttribute(111,
                                    ValueConverter.fromInt(node.getStyle().ordinal()));
                        return true;
                    case 3:
                        element.setAttribute(3,
                                    ValueConverter.fromInt(node.getPathData()));
                        return true;
                }
                break;
        }
        return false;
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
    	ShapeNode sn = (ShapeNode)node;
    	float s = sn.getStrokeWidth();
    	// The comparison is exact, so any width other than exactly 1.0f is written.
    	if( s != 1.0f ){
    		element.setAttribute(113,
                    ValueConverter.fromFloat(s));
    	}
    	int c = sn.getStrokeColor();
    	if( c != android.graphics.Color.BLACK ){
    		element.setAttribute(48,
                    ValueConverter.fromInt(c));
    	}
    	Paint.Style style = sn.getStyle();
    	int styleInt = style.ordinal();
    	// Style is compared as an enum but stored by ordinal. For example, STROKE is written as 1.
    	if( style != ShapeNode.DEFAULT_PAINT_STYLE ){
    		element.setAttribute(111,
                    ValueConverter.fromInt(styleInt));
    	}
    	// Path data is written only when the node's shape path is non-null and non-empty.
    	Path path=sn.getShape();
    	if(path!=null && !path.isEmpty())
    	{	element.setAttribute(3,
                ValueConverter.fromInt(sn.getPathData()));
    	}
    }
    
}
