package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.Node2;

import org.w3c.dom.DOMException;

/**
 * Base for all nodes; parent and index are kept by NodeContainer and are only meaningful while
 * parent is not null.
 */
public abstract class NodeImpl implements Node2{

    NodeContainer parent;
    int index;
    DocumentImpl ownerDocument;
    
    NodeImpl(DocumentImpl doc) {
        this.ownerDocument = doc;
    }

    /**
     * Leaf nodes have no children, so the child operations below return null or throw
     * HIERARCHY_REQUEST_ERR.
     */
    @Override
    public Node2[] getChildNodes() {
        return null;
    }

    @Override
    public Node2 removeChild(Node2 oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    @Override
    public Node2 getFirstChild() {
        return null;
    }

    @Override
    public Node2 getLastChild() {
        return null;
    }

    /**
     * Uses index - 1, the node before this one in its parent; null for the first child.
     */
    @Override
    public Node2 getNextSibling() {
        return parent != null && index != 0 ? parent.children.get(index - 1) : null;
    }

    @Override
    public Node2 getPreviousSibling() {
        return parent != null && index + 1 < parent.children.size() ? parent.children.get(index + 1) : null;
    }

    /**
     * Returns the owning document, which is null for a DocumentImpl itself.
     */
    @Override
    public ElementNode getOwnerElement() {
        return ownerDocument;
    }

    @Override
    public Node2 getParent() {
        return parent;
    }

    @Override
    public Node2 replaceChild(Node2 newChild, Node2 oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    @Override
    public Node2 appendChild(Node2 oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }
    

    @Override
    public Node2 cloneChild(Node2 newChild, Node2 oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    /**
     * A leaf contains no other node; NodeContainer overrides this for its ancestors check.
     */
    boolean contains(Node2 node) {
        return false;
    } 

}
