package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

/**
 * A Bridge that converts in both directions: from element to graphics node and from graphics node
 * to element.
 */
public interface NodeBridge2 extends Bridge {

    /**
     * Builds a new element that describes the node, or returns null when there is none.
     */
    Attributes createElement(BuildContext ctx, AbstractGraphicsNode node);

    /**
     * Creates the appropriate GraphicsNode.
     *
     * @param ctx the bridge context
     * @param e the element that describes the graphics node to build
     * @return the built graphics node
     */
    AbstractGraphicsNode createNode(BuildContext ctx, Attributes e);

    /**
     * Initializes the attributes of the specified GraphicsNode.
     *
     * @param ctx the bridge context
     * @param e the element that describes the graphics node to build
     * @param node the graphics node to initialize
     */
    void applyNodeAttributes(BuildContext ctx, Attributes e, AbstractGraphicsNode node);

    /**
     * Updates an element.
     * @param ctx the bridge context
     * @param node the graphics node to help to update the element
     */
    void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes e);
    /**
     * Whether this <code>NodeBridge</code> accepts the specified element
     * to build a new <code>GraphicsNode</code>.
     *
     * @param e the element to check
     */
    boolean acceptsElement(Attributes e);

    /**
     * Whether this <code>NodeBridge</code> can have element children nodes.
     */
    boolean hasChildren();
}
