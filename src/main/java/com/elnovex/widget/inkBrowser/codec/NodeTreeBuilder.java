/*
 * Converts in both directions between the attribute document and the graphics node tree, handing
 * each element or node to the bridge the BuildContext finds for it. Going from document to tree,
 * it creates a node, attaches it to its parent, converts its children when the bridge has them,
 * and only then applies node attributes. Going from tree to document, it creates an element for a
 * node, inserts it under the parent element and then writes attributes. Both entry methods reset
 * the context and register this builder, which GroupBridge later fetches to insert elements for
 * new child nodes.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ContainerNode;
import com.elnovex.widget.inkBrowser.node.PageView;
import com.elnovex.widget.inkBrowser.node.RootNode;

public class NodeTreeBuilder {

	public RootNode convertDocumentWithSize(
			BuildContext ctx, ElementNode document,float width,float height) {

        // Clearing and attaching first gives the bridges an empty context bound to this document.
        // Bridges that insert child elements reach this builder through the context.
        ctx.clear();
        ctx.attachDocument(document);
        ctx.setGvtBuilder(this);

        RootNode root = new RootNode();
        // Builds a fresh page of the given size and writes it into the document. Its bridge is
        // found by node type rather than by element.
        PageView page = new PageView(width,height);
        root.add(page);
        Bridge bridge = ctx.getTypeBridge(page);
        if (bridge == null || !(bridge instanceof NodeBridge2)) {
            root = null;
        } else {
        	NodeBridge2 gnBridge = (NodeBridge2) bridge;
            Attributes topNode = gnBridge.createElement(ctx, page);
            if (topNode == null) {
                root = null;
            } else {
            	document.appendChild(topNode);
            	gnBridge.applyElementAttributes(ctx, page, topNode);
            }
        }
        return root;
    }
    public RootNode convertDocument(BuildContext ctx, ElementNode document) {

        ctx.clear();
        ctx.attachDocument(document);
        ctx.setGvtBuilder(this);

        RootNode root = new RootNode();
        Attributes svgElement = document.getDocumentElement();
        Bridge bridge = ctx.getBridge(svgElement);
        if (bridge == null || !(bridge instanceof NodeBridge2)) {
            root = null;
        } else {
        	NodeBridge2 gnBridge = (NodeBridge2) bridge;
            // Unlike convertElement, this does not check acceptsElement for the top element. Its
            // node is then cast to ContainerNode for the child pass, so the top bridge must build
            // a container.
            AbstractGraphicsNode topNode = gnBridge.createNode(ctx, svgElement);
            if (topNode == null) {
                root = null;
            } else {
                root.add(topNode);
                convertChildren(ctx, svgElement, (ContainerNode) topNode);
                gnBridge.applyNodeAttributes(ctx, svgElement, topNode);
            }
        }
        return root;
    }

    public AbstractGraphicsNode convertElement(BuildContext ctx, Attributes e) {
        AbstractGraphicsNode gn = null;
        // 首先尝试从Bridge中创建GraphicsNode
        Bridge bridge = ctx.getBridge(e);
        if (bridge == null || !(bridge instanceof NodeBridge2)) {
            return gn;
        }
        NodeBridge2 gnBridge = (NodeBridge2) bridge;
        // 如果该Bridge不支持该Element，则返回null
        if (!gnBridge.acceptsElement(e)) {
            return gn;
        }
        gn = gnBridge.createNode(ctx, e);
        if (gn == null) {
            return gn;
        }
        // 递归遍历处理子元素
        if (gnBridge.hasChildren()) {
            convertChildren(ctx, e, (ContainerNode) gn);
        }
        // 应用属性
        gnBridge.applyNodeAttributes(ctx, e, gn);
        return gn;
    }

    public void updateElement(BuildContext ctx, AbstractGraphicsNode node, Attributes e) {
        Bridge bridge = ctx.getTypeBridge(node);
        if (bridge == null || !(bridge instanceof NodeBridge2)) {
            return;
        }
        NodeBridge2 gnBridge = (NodeBridge2) bridge;
        try {
        	boolean hasChildFlag = gnBridge.hasChildren();
            gnBridge.applyElementAttributes(ctx, node, e);
        } catch (BridgeException ex) {
            ex.setNode(null);
            throw ex;
        }
    }

    protected void convertChildren(BuildContext ctx,
				            		Attributes e,
                                    ContainerNode parentNode) {

        Node child = e.getFirstChild();
        while (child != null) {
            if (child.getNodeKind() == Node.ELEMENT_NODE) {
                // 递归遍历子元素
                convertChild(ctx, (Attributes) child, parentNode);
            }
            child = child.getNextSibling();
        }
    }

    protected void convertChild(BuildContext ctx,
                                       Attributes e,
                                       ContainerNode parentNode) {
        // The halt check runs before each element, so a long conversion stops between elements,
        // and nodes built so far stay attached.
        if (HaltingThread.hasBeenHalted()) {
            throw new HaltedException();
        }

        // 首先尝试从Bridge中创建GraphicsNode
        Bridge bridge = ctx.getBridge(e);
        if (bridge == null || !(bridge instanceof NodeBridge2)) {
            return;
        }

        NodeBridge2 gnBridge = (NodeBridge2) bridge;
        try {
            AbstractGraphicsNode gn = gnBridge.createNode(ctx, e);

            if (gn == null) {
                return;
            }

            // 添加到父节点中
            parentNode.getChildren().add(gn);
            if (gnBridge.hasChildren()) {
                convertChildren(ctx, e, (ContainerNode) gn);
            }
            // 应用属性
            gnBridge.applyNodeAttributes(ctx, e, gn);
        } catch (BridgeException ex) {
            // A bridge may attach a partly built node to the exception. That node is added and
            // given attributes like a normal node. It is then cleared before rethrowing so the
            // enclosing convertChild does not add it to its own parent as well.
            AbstractGraphicsNode node = ex.getNode();
            if (node != null) {
                parentNode.getChildren().add(node);
                gnBridge.applyNodeAttributes(ctx, e, node);
                ex.setNode(null);
            }
            throw ex;
        }
    }
    protected void updateChild(BuildContext ctx,
    								  AbstractGraphicsNode node,
                                      Attributes parentElement) {
        if (HaltingThread.hasBeenHalted()) {
            throw new HaltedException();
        }

        Bridge bridge = ctx.getTypeBridge(node);
        if (bridge == null || !(bridge instanceof NodeBridge2)) {
            return;
        }

        NodeBridge2 gnBridge = (NodeBridge2) bridge;
        try {
        	Attributes e = gnBridge.createElement(ctx, node);
        	if( e != null ){
        		// A node with the bottom flag goes first. Any other node takes the same index
        		// among the element's children that indexOf gives among its parent node's
        		// children.
        		if ( node.getBottomFlag() ){
        			parentElement.insertChild(e, 0);
        		} else {
        			ContainerNode parent = node.getParent();
        			int index = parent.indexOf(node);
        			try{
        				parentElement.insertChild(e, index);
        			}catch( IndexOutOfBoundsException indexException ){
        				// 索引越界时追加到末尾
        				parentElement.appendChild(e);
        			}
        		}
	            boolean hasChildFlag = gnBridge.hasChildren();
	            // Only the node's own attributes are written here, and its child nodes are not
	            // converted.
	            gnBridge.applyElementAttributes(ctx, node, e);
        	}
        } catch (BridgeException ex) {
            ex.setNode(null);
            throw ex;
        }
    }
}
