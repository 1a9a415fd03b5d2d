/*
 * Loads ink content from a ReadableDocument, or from a document opened by name through
 * DocumentFactory, into an Ink. The Ink must be an InkObject, since it is cast and asked to parse
 * the reader and then invalidate. The name-based overload owns the reader it opens and closes it
 * once loading ends.
 */
package com.elnovex.pennable.content.ink.impl;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.util.document.DocumentFactory;
import com.elnovex.util.document.ReadableDocument;

import java.io.IOException;

import org.xml.sax.SAXException;

public class InkUtil {
    public static void loadInk(Ink ink, ReadableDocument reader) throws IOException, SAXException {
        // Any Ink that is not an InkObject fails here with ClassCastException before anything is
        // read.
        InkObject inkObject = (InkObject)ink;
        inkObject.parse(reader, -1, null, true);
        inkObject.invalidate(null);
    }
    
    public static void loadInk(Ink ink, String zipName) throws IOException, SAXException {
        ReadableDocument reader = null;
        
        try {
            reader = DocumentFactory.open(zipName);
            loadInk(ink, reader);
        } catch(IOException e) {
            throw e;
        } finally {
            // The reader is closed on success and on both IOException and SAXException, and the
            // IOException is rethrown unchanged.
            if (reader != null) {
                reader.close();
            }
        }
    }
}
