/*
 * Binds the container element with local name 50 and node type 101 to a ParagraphsNode, with
 * grouping behaviour inherited from GroupBridge.
 */
package com.elnovex.widget.inkBrowser.codec.editable;

import com.elnovex.widget.inkBrowser.codec.Bridge;
import com.elnovex.widget.inkBrowser.codec.GroupBridge;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.paragraph.ParagraphsNode;

public class ParagraphsBridge extends GroupBridge {

    public ParagraphsBridge() {
    }

    @Override
    public int getLocalName() {
        return 50;
    }

    @Override
    public int getNodeType() {
        return 101;
    }
    
    /**
     * Each call returns a new bridge, so callers never share one instance.
     */
    @Override
    public Bridge getInstance() {
        return new ParagraphsBridge();
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new ParagraphsNode();
    }    
}
