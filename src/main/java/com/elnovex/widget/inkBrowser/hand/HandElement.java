package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.domImpl.ElementImpl;

import org.w3c.dom.DOMException;

/**
 * Element that keeps a storage index, set after parsing or writing, that becomes NO_INDEX once the
 * element or its children change.
 */
public class HandElement extends ElementImpl implements Attributes {

	public HandElement(HandDocument doc, int localName) {
		super(doc, localName);
	}

	public static final int NO_INDEX = -1;

    /**
	 * Storage index of the node
	 */
	private int index2 = NO_INDEX;

    /**
	 * Set index of this node
	 */
	public void setIndex(int index) {
        index2 = index;
    }

	/**
	 * Get index of this node
	 */
	public int getIndex() {
		return index2;
	}

	/**
	 * Override setAttribute() to ensure index is invalidated if attributes
	 * changed.
	 */
	@Override
    public void setAttribute(int name, TypedValue value) throws DOMException {
		// Any attribute change clears the stored index of this node and its ancestors.
		super.setAttribute(name, value);
        invalidateIndex();
    }

    @Override
	public Node appendChild(Node oldChild) throws DOMException {
        return super.appendChild(oldChild);
    }


    @Override
	protected void updateIndices(int fromIndex) {
        super.updateIndices(fromIndex);
        // A change in the child list also clears the stored index.
        invalidateIndex();
    }

    /**
	 * Invalidate the index of this node and of its ancestors.
	 */
    private void invalidateIndex() {
        // Stops at a node with no index, so an ancestor whose index is already set stays set while
        // this node has none.
        if (index2 != NO_INDEX) {
            Node p = getParent();
            if (p instanceof HandElement) {
                ((HandElement) p).invalidateIndex();
            }
            index2 = NO_INDEX;
        }    
    }
}
