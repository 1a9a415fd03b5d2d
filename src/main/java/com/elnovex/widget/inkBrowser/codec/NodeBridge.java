/*
 * Base bridge that creates a graphics node from element attributes and writes node state back into
 * attributes. It covers three shared attributes: transform, visibility, and lock, which is stored
 * as the inverse of editable. After a node is created or an element is written, storeNode binds
 * the pair in the BuildContext. In editable mode it also registers the bridge as mutation
 * listener, so that handleEvent mirrors later node changes into the element.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.Matrix;

import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.MutationListener;

/**
 * 图形节点与元素之间的桥接基类。
 */
public abstract class NodeBridge implements NodeBridge2, MutationListener{
	protected BuildContext context;
	
	protected abstract AbstractGraphicsNode createShapeNode();

	@Override
	public AbstractGraphicsNode createNode(BuildContext context,	Attributes attrs) {
		// The context is kept because handleEvent later needs it to find the element bound to a
		// node.
		this.context = context;
		
		AbstractGraphicsNode node = this.createShapeNode();
		// 属性编号: 41 变换, 116 可见, 114 锁定
		TypedValue value = attrs.getAttribute(41);
		if (value != null) {
			node.setTransform(ValueConverter.readMatrix(value));
		}
		
		value = attrs.getAttribute(116);
		if (value != null) {
            node.setVisible(ValueConverter.readBoolean(value, true));
        }
		
		value = attrs.getAttribute(114);
		if (value != null) {
			// Lock is stored inverted: a locked value of true makes the node non-editable.
			node.setEditable(!ValueConverter.readBoolean(value, false));
        }
		return node;
	}

	@Override
	public void applyNodeAttributes(BuildContext context, Attributes attrs, AbstractGraphicsNode node) {
		storeNode(context, attrs, node);
	}
	
	protected void storeNode(BuildContext context, Attributes attrs, AbstractGraphicsNode node) {
		// Binding happens only while a parse is running or the context is in editable mode; in
		// editable mode node changes are also mirrored back to the element.
		if (context.isBusy() || context.isEditable()) {
			context.bindElement(attrs, node);
			this.context = context;
			if (context.isEditable()) {
                node.setMutationEventListener(this);
            }
		}
		
	}
	
	@Override
	public boolean acceptsElement(Attributes element) {
		return true;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public Bridge getInstance() {
		return this;
	} 

	@Override
	public boolean handleEvent(MutationEvent event) {
		boolean changed = false;
		// 事件类型2: 属性修改
		if (event.getEventType() == 2) {
			int attrName = event.getAttrName();
			AbstractGraphicsNode node = event.getTarget();
			Attributes element = context.getElement(node);
			if (element != null) {
				// 相关子节点的元素类型为1时，重新处理该子元素
				AbstractGraphicsNode subNode = event.getRelatedNode();
				if(subNode != null){
					Attributes subElement = context.getElement(subNode);
					// Removing and then appending the related element moves it to the end of this
					// element's children.
					if(subElement.getNodeKind() == Attributes.ELEMENT_NODE){
						element.removeChild(subElement);
						element.appendChild(subElement);
					}
				}
				
				// Attribute names other than the three shared ones leave changed false.
				switch (event.getAttrName()) {
					case 41:
						element.setAttribute(attrName,
								ValueConverter.fromMatrix(node.getTransform()));
						changed = true;
						break;
					case 116:
						element.setAttribute(attrName,
								ValueConverter.fromBoolean(node.isVisible()));
						changed = true;
						break;
					case 114:
						element.setAttribute(attrName,
								ValueConverter.fromBoolean(!node.isEditable()));
						changed = true;
						break;
				}
			}
		}
		return changed;
	}

	@Override
	public Attributes createElement(BuildContext context, AbstractGraphicsNode node) {
		return context.getDocument().createElement(this.getLocalName());
	}

	@Override
	public void applyElementAttributes(BuildContext context, AbstractGraphicsNode node, Attributes attrs) {
		Matrix matrix = node.getTransform();
		// Only non-default values are written, so a node with a null or identity transform that is
		// visible and editable adds none of the three attributes.
		if (matrix != null && !matrix.isIdentity()) {
			attrs.setAttribute(41, ValueConverter.fromMatrix(matrix));
		}
		
		if (!node.isVisible()) {
            attrs.setAttribute(116, ValueConverter.fromBoolean(false));
        }
		if (!node.isEditable()) {
            attrs.setAttribute(114, ValueConverter.fromBoolean(true));
        }
		
		this.storeNode(context, attrs, node);
	}

}
