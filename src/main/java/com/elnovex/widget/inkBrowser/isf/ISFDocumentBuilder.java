/*
 * Converts between a byte buffer and an element tree using a native parser and serializer. parse
 * walks the parser's event stream. Start tags nest a new element under the current one, attribute
 * events store typed values on the current element, and end tags check the name and step back to
 * the parent. When an element closes with an ISF value but no path or stroke data, the native
 * parser fills a new path-data handle for it. serialize writes the tree recursively through
 * writeNode with attributes in a fixed order. The parser and serializer are created on first use
 * and reused, and the document field tracks the last tree handled so the serializer can be reset
 * when the tree changes.
 */
package com.elnovex.widget.inkBrowser.isf;

import com.elnovex.util.Log;
import com.elnovex.util.StrokeTool;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.WritableDocument;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.DocumentCodec;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.FloatArrayValue;
import com.elnovex.widget.inkBrowser.dom.FloatValue;
import com.elnovex.widget.inkBrowser.dom.IntValue;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.dom.TypedValue;
import com.elnovex.widget.inkBrowser.domImpl.ElementImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.SAXException;

public class ISFDocumentBuilder extends DocumentCodec {
    /**
     * Log tag for every Log.d call in this class.
     */
    public static final String TAG = "ISFDocumentBuilder";

    public static final String VERSION_DATE = "2012-06-14";

    /**
     * Last tree returned by parse or passed to serialize; serialize compares against it to decide
     * whether to reset a reused serializer.
     */
    private ElementNode document;

    /**
     * Created on the first parse and reused by later calls.
     */
    private ISFParser parser;

    /**
     * Created on the first serialize and reused by later calls.
     */
    private ISFSerializer serializer;

    static {
        // Runs once at class initialization; if the library cannot be loaded, the class fails to
        // initialize.
        System.loadLibrary("isfparser");
    }

    public ISFDocumentBuilder() {
    }

    @Override
    public ElementNode createElement() {
        // parse uses this empty ISFDocument as the root of each new tree.
        return new ISFDocument();
    }

    @Override
    public ElementNode parse(byte[] buffer) throws SAXException {
        ISFParser p = this.parser;
        if (p == null) {
            p = new ISFParser();
            parser = p;
        }

        ElementNode doc = createElement();
        Attributes node;

        // The buffer must be set before getEventType so the first event refers to this input.
        p.setInput(buffer);

        Log.d(TAG, "#####################################################");

        Log.d(TAG, "start parse: " + (buffer == null ? "null" : "len=" + buffer.length));

        // ELEMENT_SVG
        node = doc.createElement(62);
        doc.appendChild(node);

        // Every parsed tree gets this rectangle of four floats 0, 0, 768, 1024 on its root
        // element, whatever the buffer contains.
        TypedValue n = new FloatArrayValue();
        float[] rect = new float[4];
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = 768;
        rect[3] = 1024;
        n.setFloatArray(rect);
        // ATTRIBUTE_SVG_RECT
        node.setAttribute(10, n);

        // event types: 3 start tag, 4 end tag, 5 attribute, 2 end of document
        int e = p.getEventType();
        // Event 6 also ends the loop, but the check after the loop turns it into a SAXException.
        while (e != 2 && e != 6) {

            if (e == 3) {
                int v = p.getName();
                if (v == 89) {
                    v = 89;
                }
                Log.d(TAG, "  start tag: = 0x" + Integer.toHexString(v) + "  " + describeTag(v));

                // node starts as the root element, so this branch is reached only after an end
                // tag's parent was not an Attributes.
                if (node == null) {
                    // first node
                    node = doc.createElement(v);
                    doc.appendChild(node);
                } else {
                    // Descend: the new element becomes the current one, so following attributes
                    // and children attach to it.
                    Attributes child = doc.createElement(v);
                    node.appendChild(child);
                    node = child;
                }
            } else if (e == 5) {
                // The attribute name selects both the value class and the parser getter; for
                // example, name 113 reads getFloatValue into a FloatValue.
                int n1 = p.getName();

                TypedValue v = null;

                switch (n1) {
                // Text rect and transform arrive as float arrays.
                case 11:
                case 41:
                    v = new FloatArrayValue();
                    v.setFloatArray(p.getFloatArrayValue());
                    node.setAttribute(n1, v);
                    break;

                // The ISF value is kept as an int and is consulted again when this element's end
                // tag arrives.
                case 39:
                    v = new IntValue();
                    v.setInt(p.getIntValue());
                    node.setAttribute(n1, v);
                    break;

                case 3:
                case 4:
                case 48:
                    v = new IntValue();
                    v.setInt(p.getIntValue());
                    node.setAttribute(n1, v);
                    break;

                case 113:
                    v = new FloatValue();
                    v.setFloat(p.getFloatValue());
                    node.setAttribute(n1, v);
                    break;

                // These names are consumed without storing anything, so v stays null for
                // noteAttribute.
                case 4100:
                case 4103:
                    // ignored
                    break;

                // Any other name aborts the whole parse; doc is neither stored nor returned.
                default:
                    throw new SAXException("Unknown attribute " + n1);
                }

                noteAttribute(n1, v);
            } else if (e == 4) {
                int v = p.getName();
                Log.d(TAG, "  end tag: = 0x" + Integer.toHexString(v) + "  " + describeTag(v));

                // Tags must close in the order they opened, or the parse fails here.
                if (v != node.getLocalName()) {
                    throw new SAXException("Unmatched tag " + v + "(" + node.getLocalName() + "expected)");
                }

                // Decode a stroke only when neither path data (3) nor stroke data (4) exists but
                // ISF (39) does. For example, an element holding only 39 ends up with a new
                // attribute 4 whose int is the path-data handle filled by the native reader.
                if (node.getNodeKind() == Node.ELEMENT_NODE) {
                    // readStroke
                    TypedValue path = node.getAttribute(3);
                    TypedValue sd = node.getAttribute(4);
                    if (path == null && sd == null) {
                        sd = node.getAttribute(39);
                        if (sd != null) {
                            // do read stroke
                            int path_data = StrokeTool.newPathData();
                            p.readStroke(sd.getInt(), path_data);
                            TypedValue i = new IntValue();
                            i.setInt(path_data);
                            node.setAttribute(4, i);
                        }
                    }
                }

                try {
                    // Step back to the parent; if the parent is not an Attributes, node becomes
                    // null and the next start tag attaches directly to the document.
                    node = (Attributes) node.getParent();

                } catch (ClassCastException ee) {
                    node = null;
                }
            }

            e = p.next();
        }

        // Reached when the loop stopped on event 6 rather than on end of document.
        if (e != 2) {
            throw new org.xml.sax.SAXException("Unknown error");
        }
        // Remembered so a following serialize of this same tree skips the serializer reset.
        document = doc;

        Log.d(TAG, "parse finish");

        return doc;
    }

    @Override
    public byte[] serialize(final ElementNode doc) {
        // A freshly created serializer is not reset; a reused one is reset only when doc differs
        // from the last parsed or serialized tree.
        ISFSerializer s = this.serializer;
        if (s == null) {
            s = new ISFSerializer();
            serializer = s;
        } else if (doc != document) {
            s.reset();
        }

        Log.d(TAG, "#####################################################");
        Log.d(TAG, "start write Docuemnt");

        document = doc;
        s.startDocument();
        // Writing starts from getDocumentElement rather than doc itself, and writeNode recurses
        // from there.
        writeNode(doc.getDocumentElement());
        s.endDocument();
        // The buffer is read only after endDocument, so it includes the closing output.
        byte[] bb = s.getBuffer();
        
        Log.d(TAG, "end write Docuemnt. total  length: " + bb.length);

        return bb;
    }

    @Override
    public void encodeNode(WritableDocument writer, int nSection, Node root) {
    }

    @Override
    public Node decodeNode(ReadableDocument reader, int nSection, Node root) throws SAXException {
        return null;
    }

    /**
     * Requires node to be an ElementImpl, or the cast throws ClassCastException. It writes the
     * start tag, then the recognised attributes, then each child recursively, then the end tag.
     */
    public void writeNode(Node node) {
        ElementImpl e = (ElementImpl) node;

        int n = e.getLocalName();

        Log.d(TAG, "   startTag = 0x" + Integer.toHexString(n) + "  " + describeTag(n));

        serializer.startTag(n);

        // HashMap iteration order is unspecified, so recognised entries are collected first and
        // written in a fixed order; keys not listed in the switch are never written.
        HashMap<Integer, TypedValue> attrs = e.getAttributeMap();
        Set<Entry<Integer, TypedValue>> entries = attrs.entrySet();

        // find useful, output at last
        Entry<Integer, TypedValue> path = null, strokeData = null, isf = null,
                strokeWidth = null, textRect = null, trans = null, color = null;

        for (Iterator<Entry<Integer, TypedValue>> wrapper = entries.iterator(); wrapper.hasNext();) {
            Entry<Integer, TypedValue> ent = wrapper.next();
            int attrName = ent.getKey();
            switch (attrName) {
            case 11:
                textRect = ent;
                break;
            case 41:
                trans = ent;
                break;
            case 3:
                path = ent;
                break;
            case 4:
                strokeData = ent;
                break;
            case 48:
                color = ent;
                break;
            case 113:
                strokeWidth = ent;
                break;
            case 39:
                isf = ent;
                break;
            }
        }

        // Output order is transform, color, stroke width, text rect, path data, then stroke data
        // or ISF.
        if (trans != null) {
            serializer.setAttribute(trans.getKey(), trans.getValue().getFloatArray());
            noteAttribute(trans.getKey(), trans.getValue());
        }

        if (color != null) {
            serializer.setAttribute(color.getKey(), color.getValue().getInt());
            noteAttribute(color.getKey(), color.getValue());
        }

        if (strokeWidth != null) {
            serializer.setAttribute(strokeWidth.getKey(), strokeWidth.getValue().getFloat());
            noteAttribute(strokeWidth.getKey(), strokeWidth.getValue());
        }

        if (textRect != null) {
            serializer.setAttribute(textRect.getKey(), textRect.getValue().getFloatArray());
            noteAttribute(textRect.getKey(), textRect.getValue());
        }
        
        if (path != null) {
            serializer.setAttribute(path.getKey(), path.getValue().getInt());
            noteAttribute(path.getKey(), path.getValue());
        }
        // Stroke data takes precedence over ISF. An element parsed with only 39 gains 4 at its end
        // tag, so re-serializing it writes 4 and drops 39.
        if (strokeData != null) {
            serializer.setAttribute(strokeData.getKey(), strokeData.getValue().getInt());
            noteAttribute(strokeData.getKey(), strokeData.getValue());
        } else if (isf != null) {
            serializer.setAttribute(isf.getKey(), isf.getValue().getInt());
            noteAttribute(isf.getKey(), isf.getValue());
        }

        // Children are walked from getFirstChild via getNextSibling.
        Node child = e.getFirstChild();
        while (child != null) {
            writeNode(child);
            child = child.getNextSibling();
        }

        // The end tag follows all children, so nested elements stay enclosed by their parent's
        // tags.
        serializer.endTag(n);
        Log.d(TAG, "   endTag = 0x" + Integer.toHexString(n) + "  " + describeTag(n));
    }

    /**
     * Builds a log label for a tag or attribute number; unknown numbers appear as bracketed
     * decimals, for example 200 becomes "[200]".
     */
    private static String describeTag(int tag) {
        String tagType = "[" + tag + "]";
        switch (tag) {
        case 57:
            tagType = "ELEMENT_STROKE";
            break;
        case 62:
            tagType = "ELEMENT_SVG";
            break;
        case 61:
            tagType = "ELEMENT_PAGE";
            break;
        case 55:
            tagType = "ELEMENT_TEXT_LAYER";
            break;
        case 64:
            tagType = "ELEMENT_SPANNED_TEXT";
            break;
        case 3:
            tagType = "ATTRIBUTE_PATH_DATA";
            break;
        case 39:
            tagType = "ATTRIBUTE_ISF";
            break;
        case 4:
            tagType = "ATTRIBUTE_STROKE_DATA";
            break;
        case 115:
            tagType = "ATTRIBUTE_STROKE_ID";
            break;
        case 65:
            tagType = "ELEMENT_SPANNED";
            break;
        case 5:
            tagType = "ATTRIBUTE_TEXT_SOURCE";
            break;
        case 6:
            tagType = "ATTRIBUTE_IMAGE_SOURCE";
            break;
        case 11:
            tagType = "ATTRIBUTE_TEXT_RECT";
            break;
        case 98:
            tagType = "ATTRIBUTE_TEXT_LINES_OFFSET";
            break;
        case 99:
            tagType = "ATTRIBUTE_TEXT_LINES_LBOTTOM";
            break;
        case 105:
            tagType = "ATTRIBUTE_TEXT_CANDIDATE_TEXT";
            break;
        case 10:
            tagType = "ATTRIBUTE_SVG_RECT";
            break;
        case 96:
            tagType = "ATTRIBUTE_TEXT_SPACE_MULT";
            break;
        case 97:
            tagType = "ATTRIBUTE_TEXT_SPACE_ADD";
            break;
        case 119:
            tagType = "ATTRIBUTE_SPANNED_DATA";
            break;
        case 93:
            tagType = "ATTRIBUTE_FONT_NAME";
            break;
        case 94:
            tagType = "ATTRIBUTE_FONT_SIZE";
            break;
        case 95:
            tagType = "ATTRIBUTE_FONT_STYLE";
            break;
        case 48:
            tagType = "ATTRIBUTE_STROKE_COLOR";
            break;
        case 111:
            tagType = "ATTRIBUTE_PAINT_STYLE";
            break;
        case 112:
            tagType = "ATTRIBUTE_STROKE_STYLE";
            break;
        case 113:
            tagType = "ATTRIBUTE_STROKE_WIDTH";
            break;
        case 41:
            tagType = "ATTRIBUTE_TRANSFORM";
            break;
        case 108:
            tagType = "ATTRIBUTE_TEXT_ASCENT";
            break;
        case 114:
            tagType = "ATTRIBUTE_READ_ONLY";
            break;
        }
        return tagType;
    }

    /**
     * value is null for the ignored attribute names 4100 and 4103.
     */
    public static void noteAttribute(int attrName, TypedValue value) {
        // no-op hook, called for each attribute read or written
    }
}
