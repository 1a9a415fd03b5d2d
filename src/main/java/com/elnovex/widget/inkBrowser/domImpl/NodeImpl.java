/*
 * Base of every node: it holds the parent container, the node's position within that parent and
 * the owner document. Its defaults describe a leaf: it has no children, and each method that
 * changes children throws HIERARCHY_REQUEST_ERR; NodeContainer overrides these. The sibling
 * lookups read the parent's children list at index plus or minus one, so they depend on
 * NodeContainer keeping index in step with list positions.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.Node;

import org.w3c.dom.DOMException;

public abstract class NodeImpl implements Node{

    /**
     * Set and cleared only by NodeContainer; null means the node is detached.
     */
    NodeContainer parent;
    /**
     * Meaningful only while parent is non-null.
     */
    int index;
    /**
     * Null for a DocumentImpl, which passes null to super.
     */
    DocumentImpl ownerDocument;
    
    NodeImpl(DocumentImpl doc) {
        this.ownerDocument = doc;
    }

    @Override
    public Node[] getChildNodes() {
        return null;
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    @Override
    public Node getFirstChild() {
        return null;
    }

    @Override
    public Node getLastChild() {
        return null;
    }

    /**
     * Uses index + 1, the node after this one in its parent; null for the last child.
     */
    @Override
    public Node getNextSibling() {
        return parent != null && index + 1 < parent.children.size() ? parent.children.get(index + 1) : null;
    }

    @Override
    public Node getPreviousSibling() {
        // Returns null for the first child or for a detached node.
        return parent != null && index != 0 ? parent.children.get(index - 1) : null;
    }

    @Override
    public ElementNode getOwnerDocument() {
        return ownerDocument;
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    @Override
    public Node appendChild(Node oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }
    

    @Override
    public Node cloneChild(Node newChild, Node oldChild) throws DOMException {
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
    }

    /**
     * A leaf contains nothing, so NodeContainer's cycle check always passes for it.
     */
    boolean contains(Node node) {
        return false;
    } 

}
