/*
 * Holds the shared state of building a graphics node tree from element attributes. It keeps two
 * maps that bind each element to its node and back, a list of bound strokes, and bridges
 * registered by local name and by node type. A status (idle, interactive, dynamic) and an edit
 * mode (editable, locked) decide how bridges behave; for example, NodeBridge binds nodes only
 * while the context is busy or editable. When no local bridge map exists, findBridge and
 * attachDocument ask the BridgeExtension to attach, so that it can call registerBridge.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.TextStyleNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class BuildContext {
	//解析状态
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_INTERACTIVE = 1;
	public static final int STATUS_DYNAMIC = 2;
	
	//编辑状态
	public static final int MODE_EDITABLE = 0;
	public static final int MODE_LOCKED = 1;
	
	
	Ink ink;

	protected ElementNode document;
	protected NodeTreeBuilder gvtBuilder;
	/**
	 * Both maps are created together on the first bindElement, and bindElement and unbindElement
	 * update them as a pair.
	 */
	protected HashMap<Attributes, AbstractGraphicsNode> elementNodes;
	protected HashMap<AbstractGraphicsNode, Attributes> nodeElements;
	protected HashMap<Integer, Bridge> localBridges;
	protected HashMap<Integer, Bridge> typeBridges;
	private int status = STATUS_IDLE;
	private int editMode = MODE_EDITABLE;
	/**
	 * Bound nodes that are Stroke instances, in bind order; binding the same stroke twice adds it
	 * twice.
	 */
	ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private TextStyleNode rootNode = null;

	private BridgeExtension extension = null;

	public ArrayList<Stroke> getStrokes() {
		return strokes;
	}
	
	public TextStyleNode getRootNode(){
		return this.rootNode;
	}
	
	public void setRootNode(TextStyleNode node){
		this.rootNode = node;
	}
	
	public void setInk(Ink ink) {
		this.ink = ink;
	}
	
	public Ink getInk() {
		return this.ink;
	}

	/**
	 * Empties the bindings, the strokes and the root node, but keeps the registered bridges, the
	 * status and the edit mode.
	 */
	public void clear() {
		if (this.nodeElements != null || this.elementNodes != null) {
			this.nodeElements.clear();
			this.elementNodes.clear();
			this.strokes.clear();
		}
		this.rootNode = null;
	}

	public ElementNode getDocument() {
		return document;
	}

	protected void attachDocument(ElementNode document) {
		this.document = document;
		this.notifyExtension();
	}

	public NodeTreeBuilder getGvtBuilder() {
		return gvtBuilder;
	}

	protected void setGvtBuilder(NodeTreeBuilder builder) {
		this.gvtBuilder = builder;
	}

	public boolean isDynamic() {
		return this.status == STATUS_DYNAMIC;
	}
	/**
	 * True for both the interactive and the dynamic status.
	 */
	public boolean isBusy(){
		return this.status != STATUS_IDLE;
	}

	public void setStatus(int status){
		this.status = status;
	}
	/**
	 * @param add true for dynamic, false for static
	 */
	public void setDynamic(boolean add) {
		if(add){
			this.setStatus(STATUS_DYNAMIC);
		}else{
			this.setStatus(STATUS_IDLE);
		}
	}
	
	public void setInteractive(boolean add){
		if(add){
			this.setStatus(STATUS_INTERACTIVE);
		}else{
			this.setStatus(STATUS_IDLE);
		}
	}
	

	public boolean isEditable() {
		return this.editMode == MODE_EDITABLE;
	}
	
	/**
	 * @param locked true 为只读，false 为可编辑
	 */
	public void setReadonly(boolean locked) {
		if(locked){
			this.editMode = MODE_LOCKED;
		}else{
			this.editMode = MODE_EDITABLE;
		}
	}
	
	public Collection<AbstractGraphicsNode> getNodes() {
		return this.elementNodes.values();
	}
	
	public void bindElement(Attributes element, AbstractGraphicsNode node) {
		if (this.elementNodes == null) {
            this.elementNodes = new HashMap<Attributes, AbstractGraphicsNode>();
            this.nodeElements = new HashMap<AbstractGraphicsNode, Attributes>();
        }
		
		if (node instanceof Stroke) {
            this.strokes.add((Stroke)node);
        }
		
		this.elementNodes.put(element, node);
		this.nodeElements.put(node, element);
	}

	public void unbindElement(Attributes element) {
		if (this.elementNodes != null) {
			// The node is looked up before removal so that its reverse entry and any stroke entry
			// can be dropped too.
			AbstractGraphicsNode node = this.elementNodes.get(element);
			this.elementNodes.remove(element);
			if (node != null) {
				this.nodeElements.remove(node);
				if (node instanceof Stroke) {
                    this.strokes.remove(node);
                }
			}
		}
	}
	
	public AbstractGraphicsNode getNode(Attributes element) {
		return this.elementNodes != null ? this.elementNodes.get(element) : null;
	}

	public Attributes getElement(AbstractGraphicsNode node) {
		return this.nodeElements != null ? this.nodeElements.get(node) : null;
	}

	public String describe() {
		int elemSize = 0;
		if (this.nodeElements != null) {
            elemSize = this.nodeElements.size();
        }
		
		int nodeSize = 0;
		if (this.elementNodes != null) {
            nodeSize = this.elementNodes.size();
        }
		
		
		return "element size = " + elemSize + ", node size = " + nodeSize;
	}

	public boolean hasLocalBridge(Attributes element) {
		if (this.localBridges != null && element != null) {
			int localName = element.getLocalName();
			// True only when the bridge for that name implements NodeBridge2; an unregistered name
			// yields null, and null is never an instance.
			return this.localBridges
					.get(localName) instanceof NodeBridge2;
		}
		return false;
	}

	public boolean hasTypeBridge(AbstractGraphicsNode node) {
		if (this.typeBridges != null && node != null) {
			return this.typeBridges
					.get(((Integer) node.getNodeType())) instanceof NodeBridge2;

		}

		return false;
	}

	public Bridge getTypeBridge(AbstractGraphicsNode node) {
		if (this.typeBridges != null && node != null) {
			return this.typeBridges.get(((Integer) node.getNodeType()));
		}

		return null;
	}

	public Bridge getBridge(Attributes element) {
		if (element == null) {
            return null;
        }
		int localName = element.getLocalName();
		return this.findBridge(localName);
	}

	public Bridge findBridge(int localName) {
		if (this.localBridges == null) {
            // A missing local bridge map lets the extension register bridges before the lookup.
            notifyExtension();
        }
		Bridge bridge = this.localBridges.get(localName);
		// In dynamic status, callers get a new instance of the bridge instead of the bridge itself.
		return isDynamic() ? bridge == null ? null : bridge
				.getInstance() : bridge;
	}

	/**
	 * The bridge goes into both maps, and a later registration with the same name or type replaces
	 * the earlier entry in that map only.
	 */
	public void registerBridge(int localName, int nodeType, Bridge bridge) {
		if (this.localBridges == null) {
            this.localBridges = new HashMap<Integer, Bridge>();
        }
		this.localBridges.put(localName, bridge);

		if (this.typeBridges == null) {
            this.typeBridges = new HashMap<Integer, Bridge>();
        }

		this.typeBridges.put(
				nodeType, bridge);
	}

	public void registerBridge(Bridge bridge) {
		this.registerBridge(bridge.getLocalName(), bridge.getNodeType(), bridge);
	}

	public void unregisterBridge(String localName) {
		if (this.localBridges != null) {
			Bridge bridge = this.localBridges.get(localName);
			if (bridge != null) {
				this.localBridges.remove(localName);

				this.typeBridges.remove(
						bridge.getNodeType());
			}
		}
	}

	private void notifyExtension() {
		if (this.extension != null) {
			this.extension.attach(this);
		}
		
	}


    public void setExtension(BridgeExtension ext) {
        this.extension = ext;
    }
	
}
