/*
 * Maps elements with name code 63 to ContainerNode groups and keeps the element tree in step with
 * changes to a group's children. handleEvent finds the target's element through the shared
 * context. Event 0 has the tree builder create and insert an element for the related node. Event 1
 * removes and unbinds that node's element. Event 3 normalizes the parent element.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ContainerNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;

public class GroupBridge extends NodeBridge {
    public GroupBridge() {
    }

    @Override
    public Bridge getInstance() {
        return new GroupBridge();
    }

    @Override
    public int getLocalName() {
        return 63;
    }

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new ContainerNode();
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public boolean handleEvent(MutationEvent event) {
        // When the superclass handler returns true, this handler returns false and does nothing
        // more.
        if (super.handleEvent(event)) {
            return false;
        }
        AbstractGraphicsNode parentNode = event.getTarget();
        Attributes parentElement = context.getElement(parentNode);
        AbstractGraphicsNode node = event.getRelatedNode();
        int eventType = event.getEventType();
        switch (eventType) {
            case 0:
                NodeTreeBuilder builder = context.getGvtBuilder();
            	builder.updateChild( context, node, parentElement );
            	return true;
            case 1:
                Attributes element = context.getElement(node);
                // A child with no bound element has nothing to remove, but the event still counts
                // as handled.
                if( element != null) {
                    parentElement.removeChild(element);
                    context.unbindElement(element);
                }
                return true;
            case 3:
                parentElement.normalize();
                return true;
        }
        return false;
    }
}
