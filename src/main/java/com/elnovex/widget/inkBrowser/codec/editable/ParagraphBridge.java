/*
 * Persists a ParagraphNode (local name 49, node type 100) as an element. The plain text goes into
 * a child element of kind 52, stroke spans go into a child of kind 66 plus start and end arrays on
 * the paragraph element, and the remaining paragraph spans go into byte array attribute 129.
 * extractData collects a ParagraphData from the node and writeData stores it. readData is the
 * inverse of writeData, and applyData rebuilds the node's two editables from the result. On an
 * attribute change, handleEvent empties the element's attributes and writes them again from the
 * node.
 */
package com.elnovex.widget.inkBrowser.codec.editable;

import android.text.Spanned;

import com.elnovex.widget.inkBrowser.codec.BuildContext;
import com.elnovex.widget.inkBrowser.codec.Bridge;
import com.elnovex.widget.inkBrowser.codec.NodeBridge;
import com.elnovex.widget.inkBrowser.codec.ShapeBridge;
import com.elnovex.widget.inkBrowser.codec.ValueConverter;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.MutationEvent;
import com.elnovex.widget.inkBrowser.paragraph.InkEditable;
import com.elnovex.widget.inkBrowser.paragraph.ParagraphEditable;
import com.elnovex.widget.inkBrowser.paragraph.ParagraphNode;
import com.elnovex.widget.inkBrowser.paragraph.ParagraphSpans;
import com.elnovex.widget.inkBrowser.paragraph.StrokeSpan;

import java.util.ArrayList;

public class ParagraphBridge extends NodeBridge {

    public ParagraphBridge() {
    }

    @Override
    public int getLocalName() {
        return 49;
    }

    @Override
    public int getNodeType() {
        return 100;
    }

    @Override
    protected AbstractGraphicsNode createShapeNode() {
        return new ParagraphNode();
    }

    @Override
    public AbstractGraphicsNode createNode(BuildContext ctx, Attributes attributes) {
        ParagraphNode paragraphNode = (ParagraphNode) super.createNode(ctx, attributes);
        if (paragraphNode != null) {
            applyParagraphAttributes(ctx, attributes, paragraphNode);
        }
        return paragraphNode;
    }

    /**
     * Reading the element and setting up the node are separate steps joined by ParagraphData,
     * mirroring the write path.
     */
    protected void applyParagraphAttributes(BuildContext ctx, Attributes attributes, ParagraphNode node) {
        ParagraphData data = readData(attributes);
        applyData(node, data);
    }
    
    /**
     * Base attributes are written first, then the paragraph content through extractData and
     * writeData.
     */
    @Override
    public void applyElementAttributes(BuildContext ctx, AbstractGraphicsNode node, Attributes attributes) {
        super.applyElementAttributes(ctx, node, attributes);
        
        ParagraphData data = extractData((ParagraphNode)node);
        writeData(attributes,data);
        
    }

    /**
     * Only the stroke editable is read. If it is null, the result holds empty text and null
     * arrays. Example: spans StrokeSpan 2..5, another span 0..3 and StrokeSpan 7..7 keep only the
     * first one, because the second is not a StrokeSpan and the third is empty. The result is
     * strokeData of length 1, starts {2} and ends {5}.
     */
    private ParagraphData extractData(ParagraphNode node) {
        ParagraphData data = new ParagraphData();
        ParagraphEditable editable = node.getStrokeEditable();
        if(editable != null){
            Object[] mSpans = editable.getAllSpans();
            int[] mSpanStarts = editable.getStarts();
            int[] mSpanEnds = editable.getEnds();
            int mSpanCount = mSpans.length;
            
            data.text = editable.toString();
            
            ArrayList<StrokeSpan> words = new ArrayList<StrokeSpan>();            
            // The start and end arrays are sized to the total span count as an upper bound. They
            // are indexed by words.size(), so they stay parallel to the words list.
            int [] wordsStart = new int[mSpanCount];
            int [] wordsEnd = new int[mSpanCount];
            
            for(int i = 0; i < mSpanCount; i++) { 
                Object ob = mSpans[i]; 
                int start = mSpanStarts[i]; 
                int end = mSpanEnds[i]; 
      
                // only non-empty stroke spans are saved
                if (start < end && ob instanceof StrokeSpan) {
                    final int offset = words.size();
                    wordsStart[offset] = start;
                    wordsEnd[offset] = end;
                    words.add((StrokeSpan) ob);
                }
            }
       
            int wordSize = words.size();
            data.strokeData = null;
            data.starts = null;
            data.ends = null;
            
            if (wordSize > 0) {
                // transform to a data form
                data.strokeData = new int[wordSize];
                data.starts = new int[wordSize];
                data.ends = new int[wordSize];

                for (int i = 0; i < wordSize; i++) {                    
                    final StrokeSpan ws = words.get(i);
                    data.strokeData[i] = ws.getStrokeData();
                    data.starts[i] = wordsStart[i];
                    data.ends[i] = wordsEnd[i]; 
                }
            }            
            // The node's other spans are kept as the bytes returned by toBytes.
            data.extra = node.getAllSpans().toBytes();
            return data;
        }
        data.text = "";
        return data;
    }

    /**
     * The text child is always appended, even when the text is empty. The stroke child and
     * attributes 121 and 128 are written only when there is at least one stroke, and attribute 129
     * only when there are non-empty bytes.
     */
    private void writeData(Attributes attributes, ParagraphData data) {
        //Text
        Attributes element = context.getDocument().createElement(52);
        element.setAttribute(5, ValueConverter.fromString(data.text));
        attributes.appendChild(element);
        
        //StrokeEditable
        if (data.strokeData != null && data.strokeData.length > 0) {
            element = context.getDocument().createElement(66);
            element.setAttribute(65537, ValueConverter.fromIntArray(data.strokeData));
            attributes.appendChild(element);
            
            attributes.setAttribute(121, ValueConverter.fromIntArray(data.starts));
            attributes.setAttribute(128, ValueConverter.fromIntArray(data.ends));
        }
        
        //ParagraphSpans
        if (data.extra != null && data.extra.length > 0) {
            attributes.setAttribute(129, ValueConverter.fromByteArray(data.extra));
        }
    }

    /**
     * Fields whose pieces are missing stay null. A stroke child is skipped if its value or either
     * range attribute is absent, and a later child of the same kind overwrites an earlier one.
     */
    private ParagraphData readData(Attributes attributes) {
        ParagraphData data = new ParagraphData();
        Node[] childs = attributes.getChildNodes();
        TypedValue v = null;
        for(int i = 0; i < childs.length; i++){
            Attributes child = (Attributes) childs[i];
            // The child's name is compared against the element kinds 66 and 52 that writeData
            // creates.
            int name = child.getLocalName();
            // stroke child
            if(name == 66){
                v = child.getAttribute(65537);
                if(v == null){
                    continue;
                }
                TypedValue v1 = attributes.getAttribute(121);
                TypedValue v2 = attributes.getAttribute(128);
                if(v1 == null || v2 == null){
                    continue;
                }
                data.strokeData = v.getIntArray();
                data.starts = v1.getIntArray();
                data.ends = v2.getIntArray();
            // text child
            }else if(name == 52){
                data.text = ValueConverter.readString(child.getAttribute(5));
            }
        }
        v = attributes.getAttribute(129);
        if(v != null){
            data.extra = v.getByteArray();
        }
        return data;
    }

    /**
     * Two editables are built from the same text, one with edit mode 0 and one with edit mode 1,
     * and stroke spans go only onto the second. If the array lengths differ, the shortest wins: 3
     * strokes, 3 starts and 2 ends give 2 spans. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
     * either edge of a span outside it.
     */
    private void applyData(ParagraphNode node, ParagraphData data) {
        InkEditable editable1 = (InkEditable) ParagraphEditable.EditableFactory.create(data.text != null ? data.text : null);
        editable1.setEditMode(0);

        InkEditable editable2 = (InkEditable) ParagraphEditable.EditableFactory.create(data.text != null ? data.text : null);
        editable2.setEditMode(1);
        
        if (data.strokeData != null && data.starts != null && data.ends != null) {
            int size = Math.min(data.strokeData.length, data.starts.length);
            size = Math.min(size, data.ends.length);
             for(int i = 0; i < size; i++){
                StrokeSpan ws = new StrokeSpan(data.strokeData[i]);
                editable2.setSpan(false, ws, data.starts[i], data.ends[i],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                
            }
        }
        node.setEditables(editable1, editable2);
        // extra is null when attribute 129 was absent.
        node.setParagraphSpans(new ParagraphSpans(data.extra));        
    }

    @Override
    public Bridge getInstance() {
        return new ShapeBridge();
    }

    /**
     * Only attribute changes are consumed. The attribute map is emptied before the rewrite, so
     * entries the node no longer produces, such as 121 and 128 once no strokes remain, do not
     * linger.
     */
    @Override
    public boolean handleEvent(MutationEvent event) {
        boolean consume = false;
        
        if (!super.handleEvent(event)) {
            // attribute modified: rewrite all attributes from the node
            if (event.getEventType() == 2) {
                ParagraphNode node = (ParagraphNode) event.getTarget();
                Attributes attributes = context.getElement(node);
                attributes.normalize();                
                attributes.getAttributeMap().clear();
                applyElementAttributes(context, node, attributes);                
                consume = true;
            }
        }
        return consume;
    }
}
