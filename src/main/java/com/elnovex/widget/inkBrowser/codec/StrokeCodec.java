/*
 * Moves stroke data between a StrokeNode and its DOM element. applyShapeAttributes loads attribute
 * 4 as stroke data and attribute 115 as the id, fills attribute 3 from the node's path data when
 * it is missing, and drops the element from its parent and from the build context when it has
 * neither stroke data nor attribute 3. applyElementAttributes and handleEvent write attributes 4
 * and 115 back from the node.
 */
package com.elnovex.widget.inkBrowser.codec;

import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.ShapeNode;
import com.elnovex.widget.inkBrowser.node.StrokeNode;

public class StrokeCodec extends ShapeBridge {
	@Override
	public int getLocalName() {
		return 57;
	}
	
    @Override
    public int getNodeType() {
    	return 0;
    }

	@Override
	protected AbstractGraphicsNode createShapeNode() {
		return new StrokeImpl(context.getInk());
	}
	
	@Override
	protected void applyShapeAttributes(BuildContext ctx, 
			Attributes e, ShapeNode node) {
		super.applyShapeAttributes(ctx, e, node);
		
		StrokeNode strokeNode = (StrokeNode) node;

		boolean noData = true;
		
		TypedValue v = e.getAttribute(4);
		// A value of 0 counts as no stroke data: it is not loaded and it does not keep the element
		// alive.
		if (v != null && v.getInt() != 0) {
			int data = ValueConverter.readInt(v, 0);
			strokeNode.setStrokeData(data, false);
			noData = false;
		}
		
		v = e.getAttribute(115);
		if (v != null) {
			int id = v.getInt();
			strokeNode.setId(id);
		}
		
		// When attribute 3 is missing but stroke data was loaded, it is filled from getPathData();
		// when attribute 3 is present, the element is kept even without stroke data.
		if (e.getAttribute(3) == null) {
			if (!noData) {
				// 填充路径信息到 dom 节点中
				e.setAttribute(3, 
						ValueConverter.fromInt(strokeNode.getPathData()));
			}
		} else {
			noData = false;
		}

		// 既无笔迹数据也无路径信息的节点
		if (noData) {
			// The element is detached from its parent and unbound from ctx, so the context no
			// longer maps it.
			e.getParent().removeChild(e);
			ctx.unbindElement(e);
		}
	}

	@Override
	public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes e) {
    	super.applyElementAttributes(ctx, node, e);
    	
		StrokeNode strokeNode = (StrokeNode) node;
		int data = strokeNode.getStrokeData();
		
		if (data != 0) {
			e.setAttribute(4, ValueConverter.fromInt(data));
		}

		// The id is always written, while stroke data of 0 is skipped.
		e.setAttribute(115, ValueConverter.fromInt(strokeNode.getId()));
	}
	
    @Override
    public boolean handleEvent(MutationEvent event) {
    	if (!super.handleEvent(event)) {
    		int type = event.getEventType();
    		if (type == 2) {
    			int attrName = event.getAttrName();
    			StrokeNode strokeNode = (StrokeNode) event.getTarget();
    			if (attrName == 4) {
        			context.getElement(strokeNode)
        					.setAttribute(attrName, ValueConverter.fromInt(strokeNode.getStrokeData()));
    				// Only a change to attribute 4 returns true; a change to 115 is written but
    				// still ends in return false.
    				return true;
    			}
    			
    			if (attrName == 115) {
    				context.getElement(strokeNode)
							.setAttribute(attrName, ValueConverter.fromInt(strokeNode.getId()));
    			}
    		}
    	}
    	
    	return false;
    }
}
