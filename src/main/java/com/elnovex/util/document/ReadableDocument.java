/*
 * Read side of a document archive: entry access plus metadata taken from the archive's XML
 * metadata entry.
 */
package com.elnovex.util.document;

import com.elnovex.util.zip.ArchiveReader;

import java.util.Date;
import java.util.Map;

public interface ReadableDocument extends ArchiveReader {
    float getVersion();

    Date getDateCreated();

    Date getDateModified();
    
    String getDoucmentValue(String key);
    
    Map<String, String> getDocumentInfo();
}
