package com.elnovex.widget.inkBrowser.dom;

import org.w3c.dom.DOMException;

/**
 * The document node: it builds elements and holds one root element (an Attributes).
 */
public interface ElementNode extends Node 
{
    // element kinds
    public static final int ELEMENT_TYPE_1 = 1;
    public static final int ELEMENT_TYPE_2 = 2;
    public static final int ELEMENT_TYPE_3 = 3;

    public int getDocType();

    /**
     * Builds a new element with the given int name, owned by this document but not inserted.
     */
    public Attributes createElement(int name) throws DOMException;

    public Attributes getDocumentElement();
}
