/*
 * Opens a zip archive and exposes the metadata in its document.xml entry. The entry is read and
 * parsed with DocumentXml.parseMap the first time any metadata accessor runs, and the result is
 * cached in documentInfo. The date accessors convert the stored text back to Date with
 * DATE_PATTERN.
 */
package com.elnovex.util.document.impl;

import com.elnovex.util.document.DocumentConstants;
import com.elnovex.util.document.DocumentXml;
import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.archive.ZipFileReaderImpl;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class DocumentReader extends ZipFileReaderImpl implements ReadableDocument {
    /**
     * Remains null until a successful load. It is filled only through getDocumentInfo.
     */
    private Map<String, String> documentInfo;

    public DocumentReader(String path) throws IOException {
        super(path);
    }

    public DocumentReader(File file) throws IOException {
        super(file);
    }

    @Override
    public float getVersion() {
        // Always returns the constant 1.0 and never reads a version from the archive.
        return DocumentConstants.DEFAULT_VERSION_NUMBER;
    }

    @Override
    public Date getDateCreated() {
        // getDocumentInfo is called so that the field gets loaded before it is read. A missing
        // DateCreated key makes parseDate throw IllegalArgumentException.
        return getDocumentInfo() != null ? DocumentXml.parseDate(documentInfo.get(DocumentConstants.DATE_CREATED_KEY)) : null;
    }

    @Override
    public Date getDateModified() {
        return getDocumentInfo() != null ? DocumentXml.parseDate(documentInfo.get(DocumentConstants.DATE_MODIFIED_KEY)) : null;
    }

    @Override
    public String getDoucmentValue(String key) {
        return getDocumentInfo() == null ? null : documentInfo.get(key);
    }

    @Override
    public Map<String, String> getDocumentInfo() {
        // A failed read leaves the field null, so the next call tries again. Passing the
        // still-null field makes parseMap allocate a new HashMap.
        if (documentInfo == null) {
            try {
                byte[] docdata = read(DocumentConstants.DOCUMENT_ENTRY);
                documentInfo = DocumentXml.parseMap(docdata, documentInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return documentInfo;
    }
}
