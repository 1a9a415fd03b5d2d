/*
 * Describes a bridge keyed by an element local name and a node type.
 */
package com.elnovex.widget.inkBrowser.codec;

public interface Bridge {
	int getLocalName();
	int getNodeType();
	
	Bridge getInstance();
}
