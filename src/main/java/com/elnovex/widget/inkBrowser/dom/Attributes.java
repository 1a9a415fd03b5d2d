/*
 * Node contract for an element whose typed values are stored and looked up by an int domain key.
 */
package com.elnovex.widget.inkBrowser.dom;

import java.util.HashMap;

import org.w3c.dom.DOMException;

public interface Attributes extends Node {
    public void setAttribute(int domain, TypedValue value) throws DOMException;

    public TypedValue getAttribute(int domain);

    public HashMap<Integer, TypedValue> getAttributeMap();
}
