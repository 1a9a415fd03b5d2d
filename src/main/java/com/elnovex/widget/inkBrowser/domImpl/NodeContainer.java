/*
 * Child-list logic shared by nodes that hold children. Each child records its parent and its
 * position in children. Every change that shifts positions calls updateIndices from the first
 * changed slot, so that index always equals the list position, and removeChild, cloneChild and the
 * sibling lookups in NodeImpl read index directly. insertChild checks the owner document and
 * checks for cycles, detaches the node from its old parent, inserts it and renumbers; appendChild
 * and replaceChild both go through it.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.dom.Node;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.DOMException;

public abstract class NodeContainer extends NodeImpl {
    /**
     * Each entry has parent == this and index equal to its position in this list.
     */
    ArrayList<NodeImpl> children = new ArrayList<NodeImpl>();
    
    public NodeContainer(DocumentImpl doc) {
        super(doc);
    }

    @Override
    public void normalize() {
        // Clears each child's parent link before emptying the list, so the former children read as
        // detached.
        Iterator<NodeImpl> iterator = children.iterator();
        while(iterator.hasNext()) {
            NodeImpl child = iterator.next();
            child.parent = null;
        }
        children.clear();
    }

    @Override
    public Node[] getChildNodes() {
        return children.toArray(new Node[0]);
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException {
        NodeImpl child = (NodeImpl) oldChild;
        // Both checks must pass before child.index is trusted as a position in this list.
        if(!inOwnerDocument(child)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        }
        if(child.parent != this) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        }
        int removeIndex = child.index;
        // ArrayList.remove shifts later entries down one place. For example, removing index 1 of
        // four children moves the old positions 2 and 3 to 1 and 2, and updateIndices(1) renumbers
        // them.
        children.remove(removeIndex);
        child.parent = null;
        updateIndices(removeIndex);

        return oldChild;
    }

    @Override
    public Node getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public Node getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        NodeImpl child = (NodeImpl) oldChild;
        if(!inOwnerDocument(child)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        }
        if(child.parent != this) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        }
        // newChild takes oldChild's current position through insertChild, which also applies its
        // own document and cycle checks.
        return insertChild(newChild, child.index);
    }

    @Override
    public Node insertChild(Node newChild, int index) throws DOMException {
        NodeImpl newChildNode = (NodeImpl) newChild;
        
        // The cross-document check runs only when both owners are non-null, so a document
        // container, whose owner is null, passes it.
        if(ownerDocument != null && newChildNode.ownerDocument != null && newChildNode.ownerDocument != ownerDocument) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        }
        
        // Rejects inserting this node or one of its ancestors, which would create a cycle; leaf
        // nodes always pass, because NodeImpl.contains returns false.
        if(newChildNode.contains(this)) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        }
        
        if(newChildNode.parent != null) {
            int insertIndex = newChildNode.index;
            NodeContainer oldParent = newChildNode.parent;
            // Detaches the node from its old parent and renumbers the old parent's later children
            // before the new insertion.
            oldParent.children.remove(insertIndex);
            oldParent.updateIndices(insertIndex);
            // moving within this container: positions after the removed one shifted down
            if(oldParent == this && insertIndex < index) {
                // For example, moving B from 1 to index 3 in [A,B,C,D]: after the removal the list
                // is [A,C,D], so it goes in at 2 and gives [A,C,B,D].
                index--;
            }
        }
        
        // An out-of-range index makes ArrayList.add throw IndexOutOfBoundsException, and by then
        // the node has already been detached from its old parent.
        children.add(index, newChildNode);
        
        newChildNode.parent = this;
        
        // Renumbering from index covers both the new node and every entry shifted after it.
        updateIndices(index);
        
        return newChild;
    }
    
    @Override
    public boolean contains(Node newChild) {
        // Walks from the argument up through parent links and returns true when this node is the
        // argument itself or any of its ancestors.
        for(NodeImpl node = (NodeImpl)newChild; node != null; node = node.parent) {
            if(node == this) {
                return true;
            }
        }
        return false;
    }
    
    private boolean inOwnerDocument(NodeImpl node) {
        // Either both nodes share an owner, or this is the document, whose owner is null, and the
        // node is owned by it.
        return node.ownerDocument == ownerDocument
                || (ownerDocument == null && (Object) node.ownerDocument == this);
    }

    protected void updateIndices(int first) {
        // Sets each entry's index to its position, from first to the end of the list.
        for(int n = first; n < children.size(); n++) {
            children.get(n).index = n;
        }
    }

    /**
     * Moves newChild to the end of this container through insertChild, detaching it from any
     * former parent first.
     */
    @Override
    public Node appendChild(Node newChild) throws DOMException {
        return insertChild(newChild, children.size());
    }

    @Override
    public Node cloneChild(Node newChild, Node oldChild) throws DOMException {
        // Puts clone into oldChild's slot, detaches oldChild from this node and returns oldChild.
        NodeImpl child = (NodeImpl) oldChild;
        NodeImpl clone = (NodeImpl) newChild;

        if (!inOwnerDocument(child) || !inOwnerDocument(clone)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, null);
        }

        if (child.parent != this || clone.contains(this)) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, null);
        }

        // Detaches clone from its former parent first so it is never listed twice.
        if (clone.parent != null && clone != child) {
            // If the old parent is this node and clone sat before child, the removal shifts child
            // down one place, and the updateIndices call corrects child.index before pos reads it.
            // For example, [clone, child] becomes [child], with child.index going from 1 to 0.
            NodeContainer oldParent = clone.parent;
            int oldIndex = clone.index;
            oldParent.children.remove(oldIndex);
            oldParent.updateIndices(oldIndex);
            clone.parent = null;
        }

        int pos = child.index;
        children.set(pos, clone);
        // oldChild keeps its old index value, which has no meaning once its parent is null.
        child.parent = null;
        clone.parent = this;
        updateIndices(pos);

        return oldChild;
    }

}
