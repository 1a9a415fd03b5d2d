package com.elnovex.widget.editor.selection;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.selection.SelectionController;
import com.elnovex.widget.selection.SelectionListener;

import java.util.HashSet;

/**
 * The editor's own selection listener: once nothing is selected, the selection level of its
 * controller goes back to none, so the next selection starts at node level.
 */
public class DefaultSelectionListener implements SelectionListener {
    private final SelectionController selection;

    public DefaultSelectionListener(SelectionController selection) {
        this.selection = selection;
    }

    @Override
    public void onSelectionChanged(HashSet<AbstractGraphicsNode> nodes) {
        // Changes that still leave some node selected keep the current level; only reaching zero
        // selected nodes resets it.
        if (nodes.isEmpty()) {
            selection.setLevel(SelectionController.LEVEL_NONE);
        }
    }
}
