/*
 * Callback through which the selection controller reports the selected node set each time it
 * notifies.
 */
package com.elnovex.widget.selection;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

public interface SelectionListener {
	public void onSelectionChanged(HashSet<AbstractGraphicsNode> nodes);
}
