/*
 * Carries one change notice about a node: the target, the kind of change (one of the EVENT_
 * constants), an attribute id and an optional related node.
 * AbstractGraphicsNode.fireAttrChangedEvent fills it through set with EVENT_ATTR_MODIFIED and a
 * null related node, then passes it to a MutationListener.
 */
package com.elnovex.widget.inkBrowser.node;

public class MutationEvent {

    public static final int EVENT_INSERTED = 0;
    public static final int EVENT_REMOVED = 1;
    public static final int EVENT_ATTR_MODIFIED = 2;
    public static final int EVENT_SUBTREE_MODIFIED = 3;

    private AbstractGraphicsNode target;
    private int eventType;
    private int attrName;
    private AbstractGraphicsNode relatedNode;

    /**
     * Overwrites all four fields in one call, so a single instance can be refilled and reused.
     */
    public void set(AbstractGraphicsNode targetNode, int eventType,
            int attrName, AbstractGraphicsNode relatedNode) {
        this.target = targetNode;
        this.eventType = eventType;
        this.attrName = attrName;
        this.relatedNode = relatedNode;
    }

    public AbstractGraphicsNode getTarget() {
        return target;
    }

    public int getEventType() {
        return this.eventType;
    }
    
    public int getAttrName() {
        return this.attrName;
    }
    
    public AbstractGraphicsNode getRelatedNode() {
        return this.relatedNode;
    }

}
