/*
 * Rebuilds a TextNode's CandidateText from its element when the node is created, and writes the
 * node's current Layout back to the element. Both directions share one LayoutData: readAttributes
 * fills it from the element and buildSpannedText turns it into spans, while writeLayout fills it
 * from the layout and writeNode copies it onto the element and its children. Because that
 * LayoutData and the SpanSerializer are instance fields that are reset on each use, calls on one
 * codec instance must not overlap.
 */
package com.elnovex.widget.inkBrowser.codec;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import com.elnovex.widget.inkBrowser.codec.span.SpanSerializer;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.CandidateText;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.node.TextNode;
import com.elnovex.widget.inkBrowser.node.TextSpans;

/**
 * Bridges a TextNode and its DOM element. Layout, line and span data go on the element and on
 * three child elements told apart by getLocalName(): 65 holds span bytes, 52 the plain text and
 * 54 the candidate text with per-character lengths.
 */
public class TextSpanCodec extends NodeBridge {
	/**
	 * Its reader and writer are fetched again on each use.
	 */
	private SpanSerializer serializer;
	/**
	 * A scratch buffer shared by createNode and writeNode; its contents stay valid only until the
	 * next reset.
	 */
	private LayoutData data;
	
    @Override
    public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes e) {
    	super.applyElementAttributes(ctx, node, e);
    	
		writeNode((TextNode) node, e);
    }
    
    /**
     * Write back fields of {@code textNode} to {@code e1}.
     * @param textNode Target text node.
     * @param e1 Target dom element.
     */
    private void writeNode(TextNode textNode, Attributes e1) {
		// writeLayout resets and refills data from the layout first, so nothing from an earlier
		// read reaches the element.
		LayoutData data = this.data;
		Layout layout = textNode.getCurrentLayout();
		writeLayout(layout, data);
		
		// Line and bounds attributes are written unconditionally, while the child attributes below
		// are guarded.
		e1.setAttribute(98, ValueConverter.fromIntArray(data.lineStarts));
		e1.setAttribute(99, ValueConverter.fromFloatArray(data.lineBounds));
		e1.setAttribute(11, ValueConverter.fromRect(data.bounds));

		Attributes spannedElement = null, textSourceElement = null, candidateElement = null;
		Node[] childs = e1.getChildNodes();
		if (childs != null)
			for (Node node : childs) {
				// Children are matched by the value getLocalName() returns. When several children
				// match, the last one visited wins.
				switch (node.getLocalName()) {
				case 65:
					spannedElement = (Attributes) node;
					break;
				case 52:
					textSourceElement = (Attributes) node;
					break;
				case 54:
					candidateElement = (Attributes) node;
					break;
				default:
					break;
				}
			}

		// Each child element that is missing is created and appended to e1, so the
		// text, span and candidate data below always has an element to land on.
		if (spannedElement == null) {
			spannedElement = context.getDocument().createElement(65);
			e1.appendChild(spannedElement);
		}
		if (textSourceElement == null) {
			textSourceElement = context.getDocument().createElement(52);
			e1.appendChild(textSourceElement);
		}
		if (candidateElement == null) {
			candidateElement = context.getDocument().createElement(54);
			e1.appendChild(candidateElement);
		}

		// After writeLayout, text and charLengths are never null, so the candidate child always
		// gets both attributes, as an empty string and empty array when no character has
		// candidates.
		if (data.spanData != null)
			spannedElement.setAttribute(119, ValueConverter.fromByteArray(data.spanData));
		if (data.plainText != null) 
			textSourceElement.setAttribute(5, ValueConverter.fromString(data.plainText));
		if (data.text != null) {
			candidateElement.setAttribute(105, ValueConverter.fromString(data.text));
			candidateElement.setAttribute(106, ValueConverter.fromByteArray(data.charLengths));
		}
    }
    
    @Override
    public boolean handleEvent(MutationEvent event) {
		// Attribute name 65536 is checked without looking at the event type, and the whole element
		// is rewritten from the layout; true is returned even when no element is bound.
		if (!super.handleEvent(event) && event.getAttrName() == 65536) {
    		TextNode node = (TextNode) event.getTarget();
    		Attributes e1 = context.getElement(node);
    		
    		if (e1 != null) {
    			writeNode(node, e1);
    		}
    		
    		return true;
		}
		
		return false;
    }

    /**
     * Both helpers are created once per codec and reused for every node it handles.
     */
    public TextSpanCodec() {
    	this.serializer = new SpanSerializer();
    	this.data = new LayoutData();
    }

    @Override
    public int getLocalName() { return 64; }
    @Override
    public int getNodeType() { return 8; }
    
    @Override
    protected AbstractGraphicsNode createShapeNode() {
    	return new TextNode();
    }

    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes e) {
    	// A null node from the superclass is returned without reading the element; otherwise the
    	// shared data is filled from the element and converted to the node's text.
    	TextNode textNode = (TextNode) super.createNode(ctx, e);
    	if (textNode != null) {
    		LayoutData data = this.data;
        	readAttributes(e, data);
    		CandidateText spanText = buildSpannedText(data);
        	textNode.setText(spanText);
    	}
    	return textNode;
    }
    
	private CandidateText buildSpannedText(LayoutData data) {
		// Candidate spans and serialized spans are then laid over the plain text.
		CandidateText spannedText = CandidateText.CandidateTextFactory.create(data.plainText);
		byte[] cLens = data.charLengths;
		String candidates = data.text;

		if (cLens != null) {
			// Each nonzero byte i takes the next cLens[i] characters of the candidate string for
			// character i; e.g. lengths {2,0,3} with "abcde" give char 0 "ab", char 1 nothing and
			// char 2 "cde", with start ending at 5.
			for (int i = 0, start = 0; i < cLens.length; ++ i) {
				if (cLens[i] == 0) {
					continue;
				}
				
				char[] cdts = 
					candidates.substring(start, cLens[i] + start).toCharArray();
				TextSpans.CandidateStyle span = new TextSpans.CandidateStyle(cdts);
				spannedText.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start += cLens[i];
			}
		}
		
		if (data.lineBounds != null) {
			// 直接认为绘图偏移量为文字起始基线的左上角点
			int left = (int) data.lineBounds[0];
			int top = (int) data.bounds.top;
			spannedText.setOffset(left, top);
		}
		
		// Stored spans are replayed in the order written with their saved ranges, and an empty
		// array is treated like no data.
		if (data.spanData != null && data.spanData.length > 0) {
			SpanSerializer.SpanReader der = serializer.getReader();
			der.setData(data.spanData);
			
			while (der.hasNext()) {
				Object ob = der.readNext();
				spannedText.setSpan(ob, der.getStart(), der.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	
			return spannedText;
		}
		
		return spannedText;
	}
    
    /**
     * Read text node's layout data from {@code e}.
     * @param e A valid dom element for storing text node.
     * @param data Target data, all fields in it will be reset and updated.
     */
    private void readAttributes(Attributes e, LayoutData data) {
		// 重置 layout data 
		data.reset();
		
		TypedValue v = e.getAttribute(98);
		if (v != null) {
			data.lineStarts = v.getIntArray();
		}
		
		v = e.getAttribute(99);
		if (v != null) {
			data.lineBounds = v.getFloatArray();
		}
		
		v = e.getAttribute(11);
		if (v != null) {
			RectF rc = ValueConverter.readRect(v);
			// The values are copied into the existing bounds RectF rather than replacing it.
			data.bounds.set(rc);
		}
		
		// The walk starts at getFirstChild() and moves by getNextSibling(). A child of a type not listed here is skipped.
		Attributes child = (Attributes) e.getFirstChild();
		while (child != null) {
			// A later child of the same type overwrites the data taken from an earlier one.
			if (child.getLocalName() == 65) {
				v = child.getAttribute(119);
				if (v != null)
					data.spanData = v.getByteArray();
			} else if (child.getLocalName() == 52) {
				Attributes textSourceElement = child;
				
				v = textSourceElement.getAttribute(5);
				if (v != null) {
					data.plainText = ValueConverter.readString(v);
				}
			} else if (child.getLocalName() == 54) {
				Attributes candidateElement = child;
				
				v = candidateElement.getAttribute(105);
				if (v != null) {
					data.text = ValueConverter.readString(v);
				}
				
				v = candidateElement.getAttribute(106);
				if (v != null) {
					data.charLengths = v.getByteArray();
				}
			}
			
			child = (Attributes) child.getNextSibling();
		}
	}
    
    private void writeLayout(Layout layout, LayoutData dst) {
    	dst.reset();
		// The layout's text must be a CandidateText, otherwise this cast throws
		// ClassCastException.
		CandidateText spannedText = (CandidateText) layout.getText();
		
		dst.plainText = spannedText.toString();
		
		int len = spannedText.length();
		StringBuilder sb = new StringBuilder();
		// There is one length byte per character; e.g. "ab" where only 'b' has candidates "xyz"
		// gives text "xyz" and lengths {0,3}, the form buildSpannedText reads back.
		byte[] lengths = new byte[len];
		if (len > 0) {		
			for (int i = 0; i < len; ++ i) {
				char[] candidates = spannedText.getCandidates(i);
				if (candidates != null) {
					sb.append(candidates);
					lengths[i] = (byte) candidates.length;
				} else
					lengths[i] = 0;
			}
		}
		
		dst.text = sb.toString(); 
		dst.charLengths = lengths;
		
		// 每行记录起始字符位置，以及起始点的横坐标和行底部
		int lineCount = layout.getLineCount();
		int[] lineStarts = new int[lineCount];
		// For two lines this gives lineStarts of length 2 and [left0, bottom0, left1, bottom1].
		float[] lineLeftBottoms = new float[lineCount * 2];
		for (int i = 0; i < lineCount; ++ i) {
			lineStarts[i] = layout.getLineStart(i);
			lineLeftBottoms[i * 2] = layout.getPrimaryHorizontal(lineStarts[i]);
			lineLeftBottoms[i * 2 + 1] = layout.getLineBottom(i);
		}
		dst.lineStarts = lineStarts;
		dst.lineBounds = lineLeftBottoms;
		
		// The measurement goes into the RectF that the LayoutData owns.
		TextNode.measureLayout(layout, dst.bounds);
		
		SpanSerializer.SpanWriter ser = serializer.getWriter();
		
		// 需要在每次保存前，清除之前保存的 span data
		dst.spanData = null;
		Object[] obs = spannedText.getSpanArray();
		int[] starts = spannedText.getSpanStarts();
		int[] ends = spannedText.getSpanEnds();
		if (obs != null) {
			for (int i = 0; i < obs.length; ++ i) {
				// Spans with empty ranges and types the serializer does not support are left out,
				// so they are gone after the next read.
				if (starts[i] < ends[i] && serializer.supports(obs[i])) {
					ser.write(obs[i], starts[i], ends[i]);
				}
			}
		}
		
		dst.spanData = ser.toBytes();
    }

    /**
     * A memory class for storing text node layout info.
     */
    public static class LayoutData implements Cloneable {
    	final static int DEFAULT_INT = 0;
    	final static String DEFAULT_STRING = null;
    	
        /**
         * Created once and never null; reset and copyFrom change it in place.
         */
        public RectF bounds;
        public int[] lineStarts;
        /**
         * Holds two floats per line, so it is twice as long as lineStarts when both come from
         * writeLayout.
         */
        public float[] lineBounds;
        
    	/**
    	 * text holds all candidate characters concatenated, and charLengths holds, per text
    	 * character, how many of them belong to it.
    	 */
    	public String text;
    	public byte[] charLengths;
    	public String plainText;
    	public byte[] spanData;
    	
		public LayoutData() {
        	bounds = new RectF();
        	plainText = "";
			spanData = null;
        }
        
		@Override
		public Object clone() throws CloneNotSupportedException {
			// Cloning delegates to copy, which gives new arrays and a new bounds object.
			return copy();
		}
		
		public LayoutData copy() {
			LayoutData data = new LayoutData();
			data.copyFrom(this);
			return data;
		}


		/**
		 * plainText returns to "" rather than null, as in the constructor.
		 */
		public void reset() {
			bounds.setEmpty();
			lineStarts = null;
			lineBounds = null;
			text = null;
			plainText = "";
			charLengths = null;
			spanData = null;
		}

		public void copyFrom(LayoutData data) {
			// Copying an object onto itself does nothing.
			if (this != data) {
				this.bounds.set(data.bounds);
				
				// Each array is copied only when the source has one; a null source array leaves
				// this object's own array as it was.
				if (data.lineStarts != null) {
					this.lineStarts = new int[data.lineStarts.length];
					System.arraycopy(data.lineStarts, 0, this.lineStarts, 0, this.lineStarts.length);
				}
				
				if (data.lineBounds != null) {
					this.lineBounds = new float[data.lineBounds.length];
					System.arraycopy(data.lineBounds, 0, this.lineBounds, 0, this.lineBounds.length);
				}
				
				this.text = data.text != null ? new String(data.text) : null;
				// Unlike reset, this can leave plainText null when the source's plainText is null.
				this.plainText = data.plainText != null ? new String(data.plainText) : null;
				
				if (data.charLengths != null) {
					this.charLengths = new byte[data.charLengths.length];
					System.arraycopy(data.charLengths, 0, this.charLengths, 0, this.charLengths.length);
				}
				
				this.spanData = data.spanData != null ? 
					data.spanData.clone() : null;
			}
		}
    }
}
