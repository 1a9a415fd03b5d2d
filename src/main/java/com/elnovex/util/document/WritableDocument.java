/*
 * Write side of a document archive: entry writing, setters for metadata the implementation
 * records, and the namespace built from app name, format name and version.
 */
package com.elnovex.util.document;

import com.elnovex.util.zip.ArchiveWriter;

import java.util.Date;

public interface WritableDocument extends ArchiveWriter {

    void setTitle(String title);

    void setAuthor(String author);

    void setVersion(String version);

    void setFormatName(String formatName);

    void setDateCreated(Date dateCreated);

    void setDateModified(Date dateModified);

    void setAppVersion(String appVersion);
    
    String getNameSpace();
}
