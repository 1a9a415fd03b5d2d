/*
 * Fills a TextBoxNode.TextContent from an element's attributes and its first child, and writes it
 * back. applyShapeAttributes reads attributes 94 to 97 with the defaults 16.0, 0, 1.0 and 0.0, and
 * takes the text from attribute 5 of the first child whatever that child's type.
 * applyElementAttributes writes only values that differ from those defaults and appends a type 52
 * child for non-null text. handleEvent copies one changed field onto the element after a type 2
 * event. The reader's defaults and the writer's checks match, so skipped values round trip.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.RectF;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.ShapeNode;
import com.elnovex.widget.inkBrowser.node.TextBoxNode;

/**
 * {@linkplain TextNodeCodec} is used for transferring data between a {@link TextBoxNode} 
 * and it's corresponding {@link Attributes dom element}.
 */
public class TextNodeCodec extends ShapeBridge {
	@Override
	public int getLocalName() {
		return 59;
	}

	@Override
	public int getNodeType() {
		return 2;
	}

	@Override
	protected AbstractGraphicsNode createShapeNode() {
		// The cast in applyShapeAttributes and handleEvent relies on this node type.
		return new TextBoxNode();
	}

	@Override
	protected void applyShapeAttributes(BuildContext ctx, 
			Attributes e, ShapeNode node) {
		super.applyShapeAttributes(ctx, e, node);

		TextBoxNode textNode = (TextBoxNode) node;
		TextBoxNode.TextContent textContent = new TextBoxNode.TextContent();
		
		TypedValue v = e.getAttribute(11);
		if (v != null) {
			RectF rc = ValueConverter.readRect(v);
			// The area is set only when attribute 11 exists.
			textContent.setArea(rc);
		}
		
		v = e.getAttribute(93);
		if (v != null) {
			textContent.fontName = ValueConverter.readString(v);
		}
		v = e.getAttribute(94);
		// For example, an element without attribute 94 gets fontSize 16.0, which
		// applyElementAttributes then leaves unwritten.
		textContent.fontSize = ValueConverter.readFloat(v, 16.0F);
		
		v = e.getAttribute(95);
		textContent.fontStyle = ValueConverter.readInt(v, 0);
		
		v = e.getAttribute(96);
		textContent.spacingMult = ValueConverter.readFloat(v, 1.0F);
		
		v = e.getAttribute(97);
		textContent.spacingAdd = ValueConverter.readFloat(v, 0.0F);
		
		v = e.getAttribute(98);
		if (v != null) {
			textContent.linesStart = v.getIntArray();
		}
		
		v = e.getAttribute(99);
		if (v != null) {
			textContent.linesBottom = v.getFloatArray();
		}
		
		// Only the first child is read and its type is not checked; any later children are
		// ignored.
		Attributes child = (Attributes) e.getFirstChild();
		if (child != null) {
			Attributes da = child;
			v = da.getAttribute(5);
			if (v != null) {
				String text = ValueConverter.readString(v);
				textContent.text = text;
			}
		}

		// A new TextContent replaces the node's content on each call.
		textNode.setTextContent(textContent);
	}

	@Override
	public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes e1) {
		super.applyElementAttributes(ctx, node, e1);
		
		TextBoxNode textNode = (TextBoxNode) node;
		TextBoxNode.TextContent textContent = textNode.getContent();
		
		if (textContent.area != null)
			e1.setAttribute(11, ValueConverter.fromRect(textContent.area));
		
		if (textContent.fontName != null) {
			e1.setAttribute(93, ValueConverter.fromString(textContent.fontName));
		}
		if (textContent.fontSize != 16.0F) {
			e1.setAttribute(94, ValueConverter.fromFloat(textContent.fontSize));
		}
		if (textContent.fontStyle != 0) { // Typeface.NORMAL
			e1.setAttribute(95, ValueConverter.fromInt(textContent.fontStyle));
		}
		if (textContent.spacingMult != 1.0F) {
			e1.setAttribute(96, ValueConverter.fromFloat(textContent.spacingMult));
		}
		if (textContent.spacingAdd != 0.0F) {
			e1.setAttribute(97, ValueConverter.fromFloat(textContent.spacingAdd));
		}
		if (textContent.linesStart != null) {
			e1.setAttribute(98, ValueConverter.fromIntArray(textContent.linesStart));
		}
		if (textContent.linesBottom != null) {
			e1.setAttribute(99, ValueConverter.fromFloatArray(textContent.linesBottom));
		}
		// The text child is appended without looking for an existing one.
		if (textContent.text != null) {
			Attributes child = context.getDocument()
					.createElement(52);
			child.setAttribute(5,
					ValueConverter.fromString(textContent.text));

			e1.appendChild(child);
		}

	}

    @Override
    public boolean handleEvent(MutationEvent event) {
    	// Only type 2 events that the superclass did not handle are processed; the method returns
    	// false on every path.
    	if (!super.handleEvent(event)  && 
    			event.getEventType() == 2) {
    		int attrName = event.getAttrName();
    		TextBoxNode textNode = (TextBoxNode) event.getTarget();
    		Attributes e1 = context.getElement(textNode);

    		TextBoxNode.TextContent textContent = textNode.getContent();
    		switch (attrName) {
			case 5:
				// This assumes the first child holds the text; with no child one is created.
				Attributes textChild = (Attributes) e1.getFirstChild();
				if (textChild == null) {
					textChild = context.getDocument()
							.createElement(52);
					e1.appendChild(textChild);
				}
				// e1 is pointed at the text child, so attribute 5 lands on the child rather than
				// on the box element.
				e1 = textChild;
				e1.setAttribute(attrName, ValueConverter.fromString(textContent.text));
				break;
			case 11:
				// The remaining cases write the changed field as is, with no default check.
				e1.setAttribute(attrName, ValueConverter.fromRect(textContent.area));
				break;
			case 93:
				e1.setAttribute(attrName, ValueConverter.fromString(textContent.fontName));
				break;
			case 94:
				e1.setAttribute(attrName, ValueConverter.fromFloat(textContent.fontSize));
				break;
			case 95:
				e1.setAttribute(attrName, ValueConverter.fromInt(textContent.fontStyle));
				break;
			case 96:
				e1.setAttribute(attrName, ValueConverter.fromFloat(textContent.spacingMult));
				break;
			case 97:
				e1.setAttribute(attrName, ValueConverter.fromFloat(textContent.spacingAdd));
				break;
			case 98:
				e1.setAttribute(attrName, ValueConverter.fromIntArray(textContent.linesStart));
				break;
			case 99:
				e1.setAttribute(attrName, ValueConverter.fromFloatArray(textContent.linesBottom));
				break;
			default:
				break;
			}
    	}
    	return false;
    }
}
