/*
 * Moves a TextNode2's text content between the node and its DOM element in both directions.
 * applyShapeAttributes builds a new TextNode2.TextContent from the element's attributes and its
 * type 52 and 54 children, then sets it on the node. applyElementAttributes writes that content
 * back and leaves out values equal to the read defaults. handleEvent copies one changed field from
 * the node onto the element already bound to it. The read defaults (25.0, 0.0, 0, 1.3, 3.0) and
 * the write-side comparisons pair up, so a value that was left out on write comes back unchanged
 * on read.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.RectF;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.ShapeNode;
import com.elnovex.widget.inkBrowser.node.TextNode2;
import java.util.ArrayList;

public class CandidateTextCodec extends ShapeBridge {
	@Override
	public int getLocalName() {
		return 53;
	}
	
    @Override
    public int getNodeType() {
    	return 7;
    }
    
	@Override
	protected AbstractGraphicsNode createShapeNode() {
		// Every element built by this codec gets a TextNode2, and the methods below cast the node
		// back to TextNode2, so this type and those casts have to match.
		return new TextNode2();
	}
	
	@Override
	protected void applyShapeAttributes(BuildContext ctx, Attributes e, ShapeNode node) {
		// The superclass applies the shared shape attributes first; a new TextContent is then
		// built on each call and set on the node at the end, so nothing from earlier content is
		// carried over.
		super.applyShapeAttributes(ctx, e, node);
		
		TextNode2 textNode = (TextNode2) node;
		TextNode2.TextContent textContent = new TextNode2.TextContent();
		
		TypedValue v = e.getAttribute(11);
		if (v != null) {
			// Attribute 11 is applied only when present; otherwise the area stays at whatever the
			// new TextContent starts with.
			RectF rc = ValueConverter.readRect(v);
			textContent.setArea(rc);
		}
		
		v = e.getAttribute(93);
		if (v != null) {
			textContent.fontName = ValueConverter.readString(v);
		}
		
		v = e.getAttribute(94);
		// Each default here matches the comparison in applyElementAttributes; e.g. an element
		// without attribute 94 yields fontSize 25.0, which is then not written back.
		textContent.fontSize = ValueConverter.readFloat(v, 25.0F);
		
		v = e.getAttribute(108);
		textContent.extraSpacing =  ValueConverter.readFloat(v, 0.0F);
		
		v = e.getAttribute(95);
		textContent.fontStyle = ValueConverter.readInt(v, 0);
		
		v = e.getAttribute(96);
		textContent.spacingMult = ValueConverter.readFloat(v, 1.3F);
		
		v = e.getAttribute(97);
		textContent.spacingAdd = ValueConverter.readFloat(v, 3.0F);
		
		v = e.getAttribute(98);
		if (v != null) {
			// The arrays from the typed value are stored as returned, with no copy made here.
			textContent.lineStarts = v.getIntArray();
		}
		
		v = e.getAttribute(99);
		if (v != null) {
			textContent.lineLeftBottoms = v.getFloatArray();
		}
		
		Attributes child = (Attributes) e.getFirstChild();
		if (child != null) {
			String content = null, candidate = null;
			ArrayList<Byte> candidateLengths = null;
			
			// This loop visits every child through getNextSibling. A later child of the same
			// type overwrites an earlier one.
			do
			switch (child.getLocalName()) {
			case 52:
				v = child.getAttribute(5);
				if (v != null) {
					content = ValueConverter.readString(v);
				}
				break;
			
			case 54:
				v = child.getAttribute(105);
				if (v != null) {
					candidate = ValueConverter.readString(v);
				}
				
				v = child.getAttribute(106);
				if (v != null) {
					byte[] ints = v.getByteArray();
					// Each byte of attribute 106 becomes one Byte in the same order, e.g. bytes
					// {2,0,1} give the list [2,0,1].
					candidateLengths = new ArrayList<Byte>(ints.length);
					for (int i = 0; i < ints.length; i++) {
						candidateLengths.add(ints[i]);
					}
				}
				break;

			default:
				break;
			}
			while ((child = (Attributes) child.getNextSibling()) != null);
			
			// setText runs once after the loop, even when no type 52 or 54 child was seen, in
			// which case all three arguments are null.
			textContent.setText(content, candidate, candidateLengths);
		}
		
		textNode.setTextContent(textContent);
	}
	
	@Override
	public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes e1) {
		super.applyElementAttributes(ctx, node, e1);
		
		TextNode2 textNode = (TextNode2) node;
		// The content already on the node is read; it is the object applyShapeAttributes or later
		// edits placed there.
		TextNode2.TextContent textContent = textNode.getContent();

		if (textContent.area != null) {
			e1.setAttribute(11, ValueConverter.fromRect(textContent.area));
		}
		
		if (textContent.fontName != null) {
			e1.setAttribute(93, ValueConverter.fromString(textContent.fontName));
		}
		// Floats are compared exactly, so a 25.0F that came from a read is skipped here and
		// restored by the read default.
		if (textContent.fontSize != 25.0F) {
			e1.setAttribute(94, ValueConverter.fromFloat(textContent.fontSize));
		}
		if (textContent.extraSpacing != 0.0F) {
			e1.setAttribute(108, ValueConverter.fromFloat(textContent.extraSpacing));
		}
		if (textContent.fontStyle != 0) {
			e1.setAttribute(95, ValueConverter.fromInt(textContent.fontStyle));
		}
		if (textContent.spacingMult != 1.3F) {
			e1.setAttribute(96, ValueConverter.fromFloat(textContent.spacingMult));
		}
		if (textContent.spacingAdd != 3.0F) {
			e1.setAttribute(97, ValueConverter.fromFloat(textContent.spacingAdd));
		}
		if (textContent.lineStarts != null) {
			e1.setAttribute(98, ValueConverter.fromIntArray(textContent.lineStarts));
		}
		if (textContent.lineLeftBottoms != null) {
			e1.setAttribute(99, ValueConverter.fromFloatArray(textContent.lineLeftBottoms));
		}
		
		/* begin 填充文本节点 */
		String content = textContent.getText();
		if (content != null) {
			// Both children are appended as new elements; the read loop in applyShapeAttributes
			// keeps the last child of each type it meets.
			Attributes child = context.getDocument().createElement(52);
			child.setAttribute(5, ValueConverter.fromString(content));
			e1.appendChild(child);
		}
		
		String candidates = textContent.getCandidates();
		if (candidates != null) {
			Attributes child = context.getDocument().createElement(54);
			child.setAttribute(105, 
					ValueConverter.fromString(candidates));
			// The candidate child carries both the candidate string and the per-character lengths,
			// the pair that case 54 in applyShapeAttributes reads back.
			child.setAttribute(106, 
					ValueConverter.fromByteArray(textContent.getCharLengthBytes()));
			e1.appendChild(child);
		}
		/* end */
	}

    @Override
    public boolean handleEvent(MutationEvent event) {
    	// Only type 2 events that the superclass did not handle are processed, and every path ends
    	// in return false, even after the element is updated.
    	if (!super.handleEvent(event)  && 
    			event.getEventType() == 2) {
    		int attrName = event.getAttrName();
    		TextNode2 textNode = (TextNode2) event.getTarget();
    		Attributes e1 = context.getElement(textNode);

    		TextNode2.TextContent textContent = textNode.getContent();
    		switch (attrName) {
			case 5: {
				// This searches the children for the type 52 child and adds one when none exists.
				Attributes child = (Attributes) e1.getFirstChild();
				while (child != null && child.getLocalName() != 52) {
					child = (Attributes) child.getNextSibling();
				}
				String text = textContent.getText();
				// An existing text child is overwritten even when the text is null; a new child is
				// created only for non-null text.
				if (child != null) {
					child.setAttribute(attrName, ValueConverter.fromString(text));
				} else if (text != null) {
					child = context.getDocument().createElement(52);
					child.setAttribute(attrName, ValueConverter.fromString(text));
					e1.appendChild(child);
				}
				break;
			}
			case 11:
				// The area is written here without the null check used in applyElementAttributes.
				e1.setAttribute(attrName, ValueConverter.fromRect(textContent.area));
				break;
				
			// Event 54 refreshes the candidate child. A null candidate list removes the child.
			case 54: {
				Attributes child = (Attributes) e1.getFirstChild();
				while (child != null && child.getLocalName() != 54) {
					child = (Attributes) child.getNextSibling();
				}
				String candidate = textContent.getCandidates();
				if (child == null) {
					if (candidate != null) {
						Attributes de = context.getDocument().createElement(54);
						de.setAttribute(105, ValueConverter.fromString(candidate));
						de.setAttribute(106, ValueConverter.fromByteArray(textContent.getCharLengthBytes()));
						e1.appendChild(de);
					}
				} else if (candidate == null) {
					e1.removeChild(child);
				} else {
					// An existing candidate child is updated in place, so its position among the
					// siblings is kept.
					Attributes de = child;
					de.setAttribute(105, ValueConverter.fromString(textContent.getCandidates()));
					de.setAttribute(106, ValueConverter.fromByteArray(textContent.getCharLengthBytes()));
				}
				break;
			}
				
			// These cases copy the single changed field onto the element as is, without the
			// default checks that applyElementAttributes uses.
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
			case 108:
				e1.setAttribute(attrName, ValueConverter.fromFloat(textContent.extraSpacing));
				break;
			case 97:
				e1.setAttribute(attrName, ValueConverter.fromFloat(textContent.spacingAdd));
				break;
			case 98:
				e1.setAttribute(attrName, ValueConverter.fromIntArray(textContent.lineStarts));
				break;
			case 99:
				e1.setAttribute(attrName, ValueConverter.fromFloatArray(textContent.lineLeftBottoms));
				break;
			default:
				break;
			}
    	}
    	return false;
    }
}
