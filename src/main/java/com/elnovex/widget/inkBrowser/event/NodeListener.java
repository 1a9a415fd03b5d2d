/*
 * Listener interface with two callbacks, each receiving the NodeEvent for a node being opened or
 * closed.
 */
package com.elnovex.widget.inkBrowser.event;

import java.util.EventListener;

public interface NodeListener extends EventListener {
    void onNodeOpened(NodeEvent event);
    
    void onNodeClosed(NodeEvent event);
}
