/*
 * Tree-node contract for the ink document. Nodes can be appended, inserted at a position,
 * replaced, removed and cloned, and the mutators declare DOMException. Each node exposes its kind,
 * parent, children, siblings, owning document and int name.
 */
package com.elnovex.widget.inkBrowser.dom;

import org.w3c.dom.DOMException;

public interface Node
{
    /**
     * These kind codes use the same numbers as the matching org.w3c.dom.Node constants.
     */
    public static final short ELEMENT_NODE = 1;
    public static final short ATTRIBUTE_NODE = 2;
    public static final short DOCUMENT_NODE = 9;

    Node appendChild(Node newChild) throws DOMException;

    Node insertChild(Node newChild, int position) throws DOMException;

    Node replaceChild(Node newChild, Node oldChild) throws DOMException;

    Node removeChild(Node oldChild) throws DOMException;
    
    Node cloneChild(Node deep, Node owner) throws DOMException;

    short getNodeKind();

    Node getParent();

    Node[] getChildNodes();

    Node getFirstChild();

    Node getLastChild();

    Node getPreviousSibling();

    Node getNextSibling();
    
    ElementNode getOwnerDocument();
    
    /**
     * The element's int name, its kind.
     */
    int getLocalName();
    
    void normalize();
}
