/*
 * Element node with an int local name and attributes held in a HashMap keyed by int attribute
 * index. Child handling comes from NodeContainer, and the owner document is the one passed in by
 * DocumentImpl.createElement.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;

import java.util.HashMap;

import org.w3c.dom.DOMException;

public class ElementImpl extends NodeContainer implements Attributes {
    private int localName;
    private HashMap<Integer, TypedValue> attributes = new HashMap<Integer, TypedValue>();
    
    public ElementImpl(DocumentImpl doc, int name) {
        super(doc);
        localName = name;
    }

    @Override
    public TypedValue getAttribute(int attrIdx) {
        return attributes.get(attrIdx);
    }

    @Override
    public void setAttribute(int attrIdx, TypedValue value) throws DOMException {
        // A put for an index that is already set replaces the earlier value; a null value is
        // stored as a mapping too.
        attributes.put(attrIdx, value);
    }
    
    @Override
    public int getLocalName() {
        return this.localName;
    }
    
    @Override
    public HashMap<Integer, TypedValue> getAttributeMap() {
        // Returns the live map, so any change a caller makes alters this element's attributes
        // directly.
        return attributes;
    }
    
    @Override
    public short getNodeKind() {
        return org.w3c.dom.Node.ELEMENT_NODE;
    }
}
