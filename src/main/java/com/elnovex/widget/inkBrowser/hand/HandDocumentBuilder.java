/*
 * Converts between a binary hand-ink stream and a HandElement tree. Reading takes the "ink/main"
 * entry of a ReadableDocument, or a raw byte array, and feeds it to a HandParser. Its start-tag,
 * attribute and end-tag events build nested elements, attach typed values and record each
 * element's storage index; image attributes come from "ink/image/N" entries or from a blob given
 * to setImage. Writing walks the tree depth-first into a HandSerializer. encodeNode then stores
 * the main buffer, splits the serializer's image and media buffers into numbered entries, and
 * writes recovery text. The parser and serializer are created lazily and reused by later calls.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.util.Log;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.WritableDocument;
import com.elnovex.widget.inkBrowser.dom.Attributes;
import com.elnovex.widget.inkBrowser.dom.BooleanValue;
import com.elnovex.widget.inkBrowser.dom.ByteArrayValue;
import com.elnovex.widget.inkBrowser.dom.CharArrayValue;
import com.elnovex.widget.inkBrowser.dom.DocumentCodec;
import com.elnovex.widget.inkBrowser.dom.ElementNode;
import com.elnovex.widget.inkBrowser.dom.FloatArrayValue;
import com.elnovex.widget.inkBrowser.dom.FloatValue;
import com.elnovex.widget.inkBrowser.dom.IntArrayValue;
import com.elnovex.widget.inkBrowser.dom.IntValue;
import com.elnovex.widget.inkBrowser.dom.Node;
import com.elnovex.widget.inkBrowser.dom.TypedValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

public class HandDocumentBuilder extends DocumentCodec
{
    static
    {
		// Runs once when the class is loaded, so the library is ready before any HandParser or
		// HandSerializer is built from this class.
		HandparserLibrary.load();
    }
	public static final String TAG = "HandDocumentBuilder";
    
    /**
     * Created by whichever of parseDocument, setImage, setText or setMedia runs first, then reused
     * by every later parse; serialize passes it to the serializer it creates.
     */
    private HandParser parser;
    
    /**
     * Stays null until the first serialize call, so getImageBuffer and getText depend on serialize
     * having run.
     */
    private HandSerializer serializer;
    
    /**
     * Image blob used by getImage when a parse has no reader; its layout is described at
     * readImageIndex.
     */
    private byte[] image;

	@Override
	public Node decodeNode(ReadableDocument reader, int nSection,
			Node rootNodeClass) throws SAXException, IOException
	{
		// nSection and rootNodeClass are not used here; the document is read from the reader's
		// "ink/main" entry.
		return readDocument(reader, nSection, rootNodeClass);
	}
    
	@Override
	public ElementNode createElement()
	{
		// Each parse starts from a new empty HandDocument root.
		return new HandDocument();
	}
	
	/**
	 * Called right after start tag 66 is read. It consumes every following attribute event, each
	 * of which must have id 4, and stores their int values in order as one int array under
	 * attribute 65537. It returns the first event that is not an attribute, so the caller handles
	 * that event without reading another.
	 */
	private int parseStrokeIndex(HandParser parser, Attributes attrs) {
	    int type = parser.next();
        int cnt = 0;
	    // The buffer starts with 20 slots and grows by 20: storing the 21st index copies the first
	    // 20 into a 40-slot array.
	    int[] indexes = new int[20];
	    while (type == 5) {
	        int attrID = parser.getName();
	        if (attrID != 4) {
	            // only stroke index attributes may follow this element
	            throw new RuntimeException("error data");
	        }
	        if (cnt >= indexes.length) {
	            int[] newIndexes = new int[indexes.length + 20];
	            System.arraycopy(indexes, 0, newIndexes, 0,indexes.length);
	            indexes = newIndexes;
	        }
	        indexes[cnt++] = parser.getInt();
            // Each index reaches the hook one at a time, as attributes do in parseDocument.
            onIntAttribute(4, indexes[cnt - 1]);
	        type = parser.next();
	    }

	    // compact
	    if (cnt < indexes.length) {
	        // The array is trimmed to exactly cnt entries, so no indexes give an empty array; when
	        // cnt equals the capacity (for example 20 or 40), the array is kept as is.
	        int[] newIndexes = new int[cnt];
	        System.arraycopy(indexes, 0, newIndexes, 0, cnt);
	        indexes = newIndexes;
	    }
	    
	    TypedValue value = new IntArrayValue();
	    value.setIntArray(indexes);
	    attrs.setAttribute(65537, value);
	    return type;
	}

	@Override
	public ElementNode parse(byte[] data) throws SAXException, IOException {
		return parseDocument(null, data);
	}

	/**
	 * Null data returns null before a parser or document is made. The variable last is the
	 * currently open element: start tags add a child under it, attributes are set on it, and end
	 * tags check the name and move it up to its parent.
	 */
	private ElementNode parseDocument(ReadableDocument reader, byte[] data) throws SAXException, IOException
	{
        if(data == null)
        {
            return null;
        }
        if(parser == null)
        {
            parser = new HandParser();
        }
        ElementNode doc = createElement();
        Attributes last = null;
		// The input must be set before start reads the first event.
		parser.setInput(data);
        Log.d(TAG, "#####################################################");
        Log.d(TAG, "start parse file :  buffer:" +  (data == null ? "null" : "len=" + data.length) +  (reader == null ? " " : (reader.getName())));
        // event types: 2 end of document, 3 start tag, 4 end tag, 5 attribute, 6 error
        int eventType = parser.start();
        while(eventType != 2 && eventType != 6)
        {
            if(eventType == 3)
            {
                int name = parser.getName();
		Log.d(TAG, "  start tag: name="+name);
                // A start tag with no open element is appended to the document itself; any later
                // start tag nests under last and becomes the new open element.
                if(last == null)
                {
                    last = doc.createElement(name);
                    doc.appendChild(last);
                }
                else
                {
                    Attributes child = doc.createElement(name);
                    last.appendChild(child);
                    last = child;
                }
			    // the stroke indexes of this element are collected
			    // into its attribute 65537
				if (name == 66) {
					eventType = parseStrokeIndex(parser, last);
                    continue; // the next event has already been read
                }
            }
            else if(eventType == 5)
            {

                int id = parser.getName();
                TypedValue value = null;
                // The attribute id decides which parser getter reads the value and which
                // TypedValue holds it. writeNode uses the same id-to-type mapping, so a new id has
                // to be added in both places.
                switch(id) {
                case 3:
                case 4:
                case 48:
                case 95:
                case 111:
                case 112:
                case 115:
                case 130:
                    value = new IntValue();
                    value.setInt(parser.getInt());
                    last.setAttribute(id, value);
                    break;
                case 5:
				case 105:
                    value = new CharArrayValue();
                    value.setCharArray(parser.getCharArray());
                    last.setAttribute(id, value);
                    break;
                case 6:
                    // With a reader, the int read is an entry number, and the bytes come from
                    // "ink/image/<n>"; when that read gives null, the attribute is left unset.
                    if(reader != null)
                    {
                        byte[] buffer = readImage(reader, parser.getInt());
                        if(buffer != null)
                        {
                            value = new ByteArrayValue();
                            value.setByteArray(buffer);
                            last.setAttribute(id, value);
                        }
                        break;
                    }
                    // Without a reader, the int is a slot in the setImage blob, resolved by
                    // getImage.
                    if(image != null)
                    {
                        byte[] buffer = getImage(parser.getInt());
                        if(buffer != null)
                        {
                            value = new ByteArrayValue();
                            value.setByteArray(buffer);
                            last.setAttribute(id, value);
                        }
                        break;
                    }
                    // no image source: the image bytes are read inline
                case 119:
                case 129:
					value = new ByteArrayValue();
					value.setByteArray(parser.getByteArray());
					last.setAttribute(id, value);
					break;
                case 10:
                case 11:
                case 41:
                case 99:
                case 120:
                    value = new FloatArrayValue();
                    value.setFloatArray(parser.getFloatArray());
                    last.setAttribute(id, value);
                    break;
                case 93:
                case 116:
                    // Ids 93 and 116 are logged only, so value stays null and nothing is set on
                    // the element.
                    Log.i(TAG, "Unknown attribute " + id);
                    break;
                case 94:
                case 96:
                case 97:
                case 108:
                case 113:
                case 117:
                case 118:
                    value = new FloatValue();
                    value.setFloat(parser.getFloat());
                    last.setAttribute(id, value);
                    break;
                case 98:
                case 121:
                case 128:
                    value = new IntArrayValue();
                    value.setIntArray(parser.getIntArray());
                    last.setAttribute(id, value);
                    break;
                case 106:
                    value = new ByteArrayValue();
                    value.setByteArray(parser.getByteArray());
                    last.setAttribute(id, value);
                    break;
                case 114:
                    value = new BooleanValue();
                    value.setBoolean(parser.getBoolean());
                    last.setAttribute(id, value);
                    break;
                default:
                    // Unrecognised ids are also left unset, and the hook below receives a null
                    // value for them.
                    Log.e(TAG, "Unknown attribute " + id);
                    break;

                }
                // The hook runs for every ordinary attribute event, including ones that stored
                // nothing; stroke indexes read inside parseStrokeIndex go to onIntAttribute
                // instead.
                onAttribute(id, value);
            }
            else if(eventType == 4)
            {
                // In an end tag, the name read must equal the open element's name, or parsing
                // stops with a SAXException.
                int name = parser.getName();
                // An end tag must name the same tag as the open element, which getLocalName
                // returns here.
                if(name != last.getLocalName())
                {
                    throw new SAXException("Unmatched tag " + name + "(" + last.getLocalName() + "expected)");
                }

                // store the node's index from the file; a node that is
                // not a HandElement ends the walk
                try {
				    // The index is set only after all of the element's attributes, because
				    // HandElement.setAttribute resets a stored index to NO_INDEX.
				    int index = parser.getStorageIndex();
                    ((HandElement) last).setIndex(index);
				    Log.d(TAG, "  end tag: name="+name+", set index:" + index);
                    last = (Attributes)last.getParent();
                } catch (ClassCastException ex) {
                    // With last null, a following start tag is appended directly to the document.
                    last = null;
                }
            }
            eventType = parser.next();
        }
        // The loop leaves only on end-of-document or error; an error becomes a SAXException naming
        // the reader, if there is one.
        if(eventType != 2)
        {
        	throw new SAXException((eventType == 6 ? "eventType = error file:" : "Unknown error file:")+(reader == null ? " " : reader.getName()));
        }
        Log.d(TAG, "parse finish") ;
        return doc;
	}

	/**
	 * A null reader fails with IOException. Otherwise the parse keeps the reader, so image
	 * attributes are resolved from this document's own entries.
	 */
	public ElementNode readDocument(ReadableDocument reader, int nSection,
			Node rootNodeClass) throws SAXException, IOException
	{
        if(reader == null)
        {
            throw new IOException("reader = null");
        }
		return parseDocument(reader, reader.read("ink/main"));
	}

    /**
     * Blob for parses without a reader, such as parse(byte[]); it is kept until replaced and
     * checked on every image attribute.
     */
    public void setImage(byte[] data)
    {
        if(parser == null)
        {
            parser = new HandParser();
        }
        image = data;
    }

    public void setText(String text)
    {
        if(parser == null)
        {
            parser = new HandParser();
        }
        
    }

    public void setMedia(byte[] data)
    {
        if(parser == null)
        {
            parser = new HandParser();
        }        
    }
     /**
      * Both hooks have empty bodies here; they are called for every attribute during parsing and
      * writing.
      */
     public static void onIntAttribute(int id, int value) {}
     public static void onAttribute(int id, TypedValue value) {}

	@Override
	public byte[] serialize(ElementNode node)
	{
		// The serializer is built once, with whatever parser exists at that moment, and later
		// saves reuse the same instance.
		if(serializer == null)
        {
            serializer = new HandSerializer(parser);
        }
        // reset runs before startDocument on every call, because the same serializer serves
        // repeated saves.
        serializer.reset();
        Log.d(TAG, "#####################################################");
        Log.d(TAG, "start write Docuemnt");
		serializer.startDocument();
		// Writing starts at the document element, so the document node itself emits no tag.
		writeNode(node.getDocumentElement());
		serializer.endDocument();
		return serializer.getBuffer();
	}
    /**
     * Call only after serialize, since serializer is null until then.
     */
    public byte[] getImageBuffer()
    {
        return serializer.getLatencyBuffer();
    }
    public String getText()
    {
        return serializer.getText();
    }
	/**
	 * An IOException from any write is rethrown as a RuntimeException, so a failed save is
	 * reported to the caller.
	 */
	@Override
	public void encodeNode(WritableDocument writer, int nSection,
			Node rootNodeClass)
	{	
        // serialize must run first, because writeImage, writeMedia and writeRecovery read the
        // buffers and text it leaves in the serializer.
        byte[] buffer = serialize((ElementNode)rootNodeClass);
        try
        {
            writer.write("ink/main", buffer);
            writeImage(writer);
            writeMedia(writer);
            writeRecovery(writer);
            Log.d("TAG", "*****save ok****");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
	}

    /**
     * The latency buffer starts with a header of (count + 1) four-byte words, followed by the
     * images back to back. getImageIndex gives each image's size. For sizes [100, 50], the header
     * is 12 bytes, image 0 is written from offset 12 as "ink/image/0", and image 1 is written from
     * offset 112. This is the layout that getImage reads.
     */
    private void writeImage(WritableDocument writer) throws IOException
    {	
        byte[] im = serializer.getLatencyBuffer();
        if(im != null)
        {
            int[] size = serializer.getImageIndex();
            final int nTotal = size.length;
			Log.d(TAG, "write image " + nTotal);
			int data = (nTotal + 1) * 4;
            for(int i=0 ; i<nTotal  ; i++)
            {
                writer.write("ink/image/"+Integer.toString(i),im, data, size[i]);
				Log.d(TAG, "write image " + i + " size="+size[i]);
				data += size[i];
            }
        }
    }

    /**
     * Uses the same header-then-data layout as writeImage, writing each piece as "ink/media/<i>".
     */
    private void writeMedia(WritableDocument writer) throws IOException
    {	
        byte[] media = serializer.getMediaBuffer();
        if(media != null)
        {
            int[] size = serializer.getMediaIndex();
            final int nTotal = size.length;
			Log.d(TAG, "write media start total = " + nTotal);
			int data = (nTotal + 1) * 4;
            for(int i=0 ; i<nTotal  ; i++)
            {
                writer.write("ink/media/"+Integer.toString(i), media, data, size[i]);
				Log.d(TAG, "write media " + i + " size=" + size[i]);
				data += size[i];
            }
        }
    }

    /**
     * A null text becomes an empty recovery entry, so the entry is written on every save; getBytes
     * uses the platform default charset.
     */
    private void writeRecovery(WritableDocument writer) throws IOException
    {
        String text = serializer.getText();
        if(text == null)
        {
            text = "";
        }
        writer.write("recovery/recovery.txt", text.getBytes());
    }

    /**
     * The entry name matches the "ink/image/<i>" names that writeImage produces.
     */
    private byte[] readImage(ReadableDocument reader, int index) throws IOException
    {
        Log.d(TAG, "load image (" + reader.getName() + "):" + index);
        return reader.read("ink/image/"+Integer.toString(index));

    }

    /**
     * Reads a little-endian 32-bit int: the bytes 0x10 0x00 0x00 0x00 give 16. The & 0xff masks
     * keep the sign of each byte from spreading into the higher bits.
     */
    private int readInt32(byte[] data, int offset)
    {
        return (data[offset + 0] & 0xff)
            | (data[offset + 1] & 0xff) << 8
            | (data[offset + 2] & 0xff) << 16
            | (data[offset + 3] & 0xff) << 24;
    }
    
    /**
     * Returns null for a missing or short blob, for a count of zero or less, and for a count too
     * large for the blob; a 12-byte blob allows a count of at most 2.
     */
    private int[] readImageIndex(byte[] img)
    {
        if(img == null || img.length < 4)
        {
            return null;
        }
        int nTotal = readInt32(img, 0);
        if(nTotal <= 0 || nTotal > (img.length - 4) / 4)
        {
            return null;
        }
        int[] index = new int[nTotal];
        int offset = 4;
        for(int i = 0 ; i < nTotal ; i ++)
        {
            index[i] = readInt32(img, offset);
            offset += 4;
        }
        return index;
    }
    
    /**
     * The offset starts after the header and adds the sizes of all earlier images, kept in a long
     * so the sum cannot overflow an int. For sizes [100, 50] and index 1, the offset is 12 + 100 =
     * 112, and 50 bytes are copied only if 162 does not exceed the blob length. A negative size or
     * out-of-range slot gives null.
     */
    private byte[] getImage(int index)
    {
        int i = 0;
        int[] imgIndex = readImageIndex(image);
        if(imgIndex == null || index < 0 || index >= imgIndex.length)
        {
            return null;
        }
        long offset = (imgIndex.length + 1L )*4;
        for(i=0 ; i<index ; i++)
        {
            if(imgIndex[i] < 0)
            {
                return null;
            }
            offset += imgIndex[i];
        }
        byte[] buffer = null;
        if(imgIndex[index] >= 0 && imgIndex[index] + offset <= image.length)
        {
            buffer = new byte[imgIndex[index]];
            System.arraycopy(image, (int) offset, buffer, 0, imgIndex[index]);
        }
        return buffer;
    }
    /**
     * A node that is not a HandElement is skipped together with its whole subtree; tag 66 is
     * handed to writeElement.
     */
    public void writeNode(Node firstNode)
	{
		if(!(firstNode instanceof HandElement))
		{
			return;
        }
		HandElement node = (HandElement)firstNode;
       final int name = node.getLocalName();
        if (name == 66) {
            writeElement(node);
            return;
        }
		Log.d(TAG, "   startTag = "+name);
        serializer.startTag(name);
        // Attributes are written in HashMap iteration order, not in the order they were set.
        HashMap<Integer, TypedValue> map = node.getAttributeMap();
        Iterator<Map.Entry<Integer, TypedValue>> iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<Integer, TypedValue> entry = iter.next();
            int id = entry.getKey().intValue();
            TypedValue value = entry.getValue();
            onAttribute(id, value);
            // The getter used for each id must match the TypedValue type parseDocument stored for
            // it.
            switch(id) {
            case 3:
            case 4:
            case 48:
            case 95:
            case 111:
            case 112:
            case 115:
            case 130:
                serializer.setAttribute(id, value.getInt());
                break;
            case 5:
			case 105:
                serializer.setAttribute(id, value.getCharArray());
                break;
            // Image attributes are written as their byte arrays, wherever parseDocument loaded the
            // bytes from.
            case 6:
            case 119:
			case 129:
                serializer.setAttribute(id, value.getByteArray());
                break;
            case 10:
            case 11:
            case 41:
            case 99:
            case 120:
                serializer.setAttribute(id, value.getFloatArray());
                break;
            case 93:
            case 116:
                // Ids 93 and 116 are logged and not written.
                Log.i(TAG, "Unknown attribute " + id);
                break;
            case 94:
            case 96:
            case 97:
            case 108:
            case 113:
            case 117:
            case 118:
                serializer.setAttribute(id, value.getFloat());
                break;
            case 98:
            case 121:
            case 128:
                serializer.setAttribute(id,value.getIntArray());
                break;
            case 106:
	        	serializer.setAttribute(id, value.getByteArray());
                break;
            case 114:
                serializer.setAttribute(id, value.getBoolean());
                break;
            default:
                Log.e(TAG, "Unknown attribute " + id);
                break;

            }
        }
        // Children are visited from getFirstChild through getNextSibling.
        for(Node child = node.getFirstChild() ; child != null ; child = child.getNextSibling())
        {
            writeNode(child);
        }
        // The storage index is read after the children and before endTag, then recorded on the
        // node, as parseDocument does when it reads a file.
        final int new_index = serializer.getStorageIndex();
		node.setIndex(new_index);
        serializer.endTag(name);
        Log.d(TAG, "   endTag = "+name + " ,set index=" + new_index );
    }
    /**
     * Writes a stroke-index element: the int array held under attribute 65537 is written back as
     * repeated attribute-4 values, mirroring parseStrokeIndex. Children and the storage index are
     * handled as in writeNode.
     */
    private void writeElement(HandElement node) {
        final int name = node.getLocalName();
        Log.d(TAG, "   startTag = "+name);
        serializer.startTag(name);
        HashMap<Integer, TypedValue> map = node.getAttributeMap();
        Iterator<Map.Entry<Integer, TypedValue>> iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<Integer, TypedValue> entry = iter.next();
            int id = entry.getKey().intValue();
            TypedValue value = entry.getValue();

            if (id == 65537) {
                // write each collected stroke index back as attribute 4
                int[] strokeDatas = value.getIntArray();
                for (int i = 0; i < strokeDatas.length; i++) {
                    serializer.setAttribute(4, strokeDatas[i]);
                    onIntAttribute(4, strokeDatas[i]);
                }
		    }
            break;
        }

        for(Node child = node.getFirstChild() ; child != null ; child = child.getNextSibling())
        {
            writeNode(child);
        }
        final int new_index = serializer.getStorageIndex();
		node.setIndex(new_index);
        serializer.endTag(name);
        Log.d(TAG, "   endTag = "+name + " ,set index=" + new_index );
    }
}
