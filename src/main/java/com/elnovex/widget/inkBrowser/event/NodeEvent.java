/*
 * BaseEvent that adds a target node, a type and an attribute index, all filled in through setters
 * after construction. The type constants start at TYPE_BASE, so added is 9800 and removed is 9801,
 * and three STATE values from 0 to 2 are declared beside them.
 */
package com.elnovex.widget.inkBrowser.event;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public class NodeEvent extends BaseEvent {

    static final int TYPE_BASE = 9800;

    public static final int TYPE_NODE_ADDED = TYPE_BASE + 0;

    public static final int TYPE_NODE_REMOVED = TYPE_BASE + 1;

    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;

    public static final int STATE_DONE = 2;

    /**
     * Set separately from the source, so it can name a different node than getSourceNode.
     */
    protected AbstractGraphicsNode node;

    /**
     * Stays 0 until setType is called, and 0 is neither of the TYPE constants.
     */
    private int type;

    /**
     * Stays 0 until setAttribute is called.
     */
    private int attribute;

    public NodeEvent(AbstractGraphicsNode source, int id) {
        super(source, id);
    }

    public void setNode(AbstractGraphicsNode node) {
        this.node = node;
    }

    public AbstractGraphicsNode getNode() {
        return node;
    }

    public int getType() {
        return type;
    }

    public void setType(int mType) {
        type = mType;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attrName) {
        this.attribute = attrName;
    }
}
