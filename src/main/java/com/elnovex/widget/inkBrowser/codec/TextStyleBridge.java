/*
 * Maps a text style element (local name 55, node type 6) to a TextStyleNode and keeps the two in
 * step. createNode reads numbered attributes into the node, using a fallback for each one that is
 * absent. applyElementAttributes writes the node's current values back under the same numbers.
 * handleEvent reacts to a mutation by copying one changed value into the bound element, or by
 * attaching or dropping a child element. A value only round-trips if all three places use the same
 * attribute number for it.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.TextStyleNode;

public class TextStyleBridge extends NodeBridge {

    public TextStyleBridge() {
        super();
    }

    @Override
    public int getLocalName() {
        return 55;
    }

    @Override
    public int getNodeType() {
        return 6;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new TextStyleNode();
    }

    /**
     * Returning true marks this element as a container, which is why handleEvent also handles
     * child insert and child remove events.
     */
    @Override
    public boolean hasChildren() {
        return true;
    }

    /**
     * The base class builds the node through createShapeNode, then each value is read with a
     * fallback: a missing 94 gives font size 16, a missing 96 gives a spacing multiplier of 1.3
     * and a missing 97 gives an added spacing of 3. Font family is set only when 93 is present, so
     * otherwise the node keeps its own default.
     */
    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes attributes) {
        TextStyleNode layerNode = (TextStyleNode) super.createNode(ctx, attributes);
        if (layerNode != null) {
            TypedValue v = attributes.getAttribute(93);
            if (v != null) {
                layerNode.setFontFamily(ValueConverter.readString(v));
            }
            layerNode.setFontSize(ValueConverter.readFloat(attributes.getAttribute(94), 16));
            layerNode.setFontStyle(ValueConverter.readInt(attributes.getAttribute(95), 0));
            layerNode.setSpacingMult(ValueConverter.readFloat(attributes.getAttribute(96), 1.3f));
            layerNode.setSpacingAdd(ValueConverter.readFloat(attributes.getAttribute(97), 3.0f));
            layerNode.setAscent(ValueConverter.readFloat(attributes.getAttribute(108), 0.0f));
            layerNode.setPadding(ValueConverter.readRect(attributes.getAttribute(120)));
            layerNode.setHeight(ValueConverter.readFloat(attributes.getAttribute(117), 0));
            layerNode.setWidth(ValueConverter.readFloat(attributes.getAttribute(118), 0));
        }
        // The node is registered as the build context's root node after its attributes are
        // applied.
        ctx.setRootNode(layerNode);
        return layerNode;
    }

    /**
     * After the base attributes, all nine style values are written back under the same numbers
     * createNode reads, replacing any existing entries.
     */
    @Override
    public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes attributes) {
        super.applyElementAttributes(ctx, node, attributes);
        TextStyleNode layerNode = (TextStyleNode) node;
        
        attributes.setAttribute(93, ValueConverter.fromString(layerNode.getFontFamily()));
        attributes.setAttribute(94, ValueConverter.fromFloat(layerNode.getFontSize()));
        attributes.setAttribute(95, ValueConverter.fromInt(layerNode.getFontStyle()));
        attributes.setAttribute(96, ValueConverter.fromFloat(layerNode.getSpacingMult()));
        attributes.setAttribute(97, ValueConverter.fromFloat(layerNode.getSpacingAdd()));
        attributes.setAttribute(108, ValueConverter.fromFloat(layerNode.getAscent()));
        attributes.setAttribute(120, ValueConverter.fromRect(layerNode.getPadding()));
        attributes.setAttribute(117, ValueConverter.fromFloat(layerNode.getHeight()));
        attributes.setAttribute(118, ValueConverter.fromFloat(layerNode.getWidth()));
    }

    /**
     * Consumption starts as true and becomes false in two cases: the base class handled the event,
     * or the event type is not 0, 1 or 2. An attribute change whose number is not in the switch is
     * still reported as consumed.
     */
    @Override
    public boolean handleEvent(MutationEvent event) {
        boolean consume = true;
        if (!super.handleEvent(event)) {
            int attrName = event.getAttrName();

            final TextStyleNode layerNode = (TextStyleNode) event.getTarget();
            // This is the element bound to the node, and all three branches use it as the parent
            // or target.
            final Attributes element = context.getElement(layerNode);

            // attribute modified
            if (event.getEventType() == 2) {
                // Only the changed attribute is refreshed, and its value comes from the node's
                // getter rather than from the event.
                switch (attrName) {
                    case 93:
                        element.setAttribute(attrName, ValueConverter.fromString(layerNode.getFontFamily()));
                        break;
                    case 94:
                        element.setAttribute(attrName, ValueConverter.fromFloat(layerNode.getFontSize()));
                        break;
                    case 95:
                        element.setAttribute(attrName, ValueConverter.fromInt(layerNode.getFontStyle()));
                        break;
                    case 96:
                        element.setAttribute(attrName, ValueConverter.fromFloat(layerNode.getSpacingMult()));
                        break;
                    case 97:
                        element.setAttribute(attrName, ValueConverter.fromFloat(layerNode.getSpacingAdd()));
                        break;
                    case 108:
                        element.setAttribute(attrName, ValueConverter.fromFloat(layerNode.getAscent()));
                        break;
                    case 120:
                        element.setAttribute(120, ValueConverter.fromRect(layerNode.getPadding()));
                        break;
                    case 117:
                        element.setAttribute(117, ValueConverter.fromFloat(layerNode.getHeight()));
                        break;
                    case 118:
                        element.setAttribute(118, ValueConverter.fromFloat(layerNode.getWidth()));
                        break;
                }
            // child inserted
            } else if (event.getEventType() == 0) {
                // For an inserted child, the GVT builder is given the related node with this
                // element as its parent.
                AbstractGraphicsNode node = event.getRelatedNode();
                context.getGvtBuilder().updateChild(context, node, element);
            // child removed
            } else if (event.getEventType() == 1) {
                AbstractGraphicsNode node = event.getRelatedNode();
                // A removed node with no bound element is ignored. Otherwise its element is
                // detached from this element and unbound, so the context no longer maps it.
                Attributes child = context.getElement(node);
                if (child != null) {
                    element.removeChild(child);
                    context.unbindElement(child);
                }
            } else {
                consume = false;
            }
        } else {
            consume = false;
        }
        return consume;
    }
}
