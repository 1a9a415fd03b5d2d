package com.elnovex.widget.inkBrowser.dom;

import java.io.IOException;

import org.xml.sax.SAXException;

import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.WritableDocument;

/**
 * Encoding/decoding interface for node tree.
 *
 */
public abstract class DocumentCodec 
{
    /**
     * Create root ElementNode
     */
    abstract public ElementNode createElement();

    /**
     * Parse binary data to ElementNode tree (root element)
     *
     * @param data
     * @throws SAXException
     * @throws IOException
     */
    abstract public ElementNode parse(byte[] data) throws SAXException, IOException;

    /**
     * Decode a single node
     *
     * @param doc : source document
     * @param offset : offset of the node data
     * @param parent : parent node
     * @throws SAXException
     * @throws IOException
     */
    abstract public Node decodeNode(ReadableDocument doc, int offset, Node parent) 
            throws SAXException, IOException;

    /**
     * encode node into the document
     * @param doc
     * @param offset
     * @param node
     */
    abstract public void encodeNode(WritableDocument doc, int offset, Node node);

    /**
     * encode node tree (root ElementNode) to byte[]
     * @param node
     */
    abstract public byte[] serialize(ElementNode node);
}
