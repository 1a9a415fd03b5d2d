/*
 * Writes a zip archive and collects metadata in a properties map. close serializes that map into
 * document.xml before the archive itself is closed. The constructor stamps both dates with the
 * creation time. The setters overwrite entries, and setDateCreated also moves the modified date
 * forward when needed. The version and format name are kept in fields and only turned into
 * namespace strings when close or getNameSpace runs.
 */
package com.elnovex.util.document.impl;

import com.elnovex.util.document.DocumentConstants;
import com.elnovex.util.document.DocumentXml;
import com.elnovex.util.document.WritableDocument;
import com.elnovex.util.archive.CrcFileOutputStream;
import com.elnovex.util.archive.ZipArchiveWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentWriter extends ZipArchiveWriter implements WritableDocument {
    private String formatName;
    private String version;
    private final String appName;
    
    /**
     * Maps tag name to element text. At close every entry except the root key becomes a child
     * element of DocumentProperties.
     */
    protected Map<String, String> properties = new HashMap<String, String>();

    public DocumentWriter(File file, String appName) throws FileNotFoundException {
        super(new CrcFileOutputStream(file));
        // These defaults make getNameSpace give ".../appName/Config/1.0" until the setters change
        // them.
        formatName = DocumentConstants.CONFIG_FORMAT_NAME;
        version = DocumentConstants.DEFAULT_VERSION;
        this.appName = appName;
        
        Date date = new Date();
        properties.put(DocumentConstants.DATE_CREATED_KEY, DocumentXml.formatDate(date));
        properties.put(DocumentConstants.DATE_MODIFIED_KEY, DocumentXml.formatDate(date));
    }

    public DocumentWriter(String path, String appName) throws FileNotFoundException {
        this(new File(path), appName);
    }

    @Override
    public void close() throws IOException {
        // The root key must be put in before serializeMap runs, because it supplies the xmlns
        // attribute. Its format segment is always DocumentInfo, not the formatName field, and only
        // the version comes from the setters.
        properties.put(DocumentConstants.DOCUMENT_PROPERTIES_TAG, DocumentXml.buildNameSpace(appName, DocumentConstants.DOCUMENT_INFO_FORMAT_NAME, version));
        // The entry is written while the archive is still open, so super.close runs last.
        write(DocumentConstants.DOCUMENT_ENTRY, DocumentXml.serializeMap(DocumentConstants.DOCUMENT_PROPERTIES_TAG, properties));
        super.close();
    }

    @Override
    public void setTitle(String title) {
        setProperty(DocumentConstants.TITLE_KEY, title);
    }

    @Override
    public void setAuthor(String author) {
        setProperty(DocumentConstants.AUTHOR_KEY, author);
    }

    @Override
    public void setVersion(String version) {
        // A null version is not rejected. buildNameSpace replaces it with "1.0".
        this.version = version;
    }

    @Override
    public void setFormatName(String formatName) {
        // Only getNameSpace uses this value. The namespace written at close ignores it.
        this.formatName = formatName;
    }

    @Override
    public void setDateCreated(Date date) {
        // Created is stored, and modified is raised to match when it is missing or earlier, so
        // modified is never left before created. For example, a stored modified time T1 with a new
        // created time T2 > T1 sets modified to T2. An unparsable stored modified date is left
        // unchanged.
        if (date != null) {
            setProperty(DocumentConstants.DATE_CREATED_KEY, DocumentXml.formatDate(date));
            String lastModifyDate = properties.get(DocumentConstants.DATE_MODIFIED_KEY);
            Date lmd = null;
            if (lastModifyDate != null) {
                lmd = DocumentXml.parseDate(lastModifyDate);
            }
            if (lastModifyDate == null || (lmd != null && (lmd.getTime() < date.getTime()))) {
                setProperty(DocumentConstants.DATE_MODIFIED_KEY, DocumentXml.formatDate(date));
            }
        }
    }

    @Override
    public void setDateModified(Date date) {
        // A null date is ignored and the previous value is kept.
        if (date != null) {
            setProperty(DocumentConstants.DATE_MODIFIED_KEY, DocumentXml.formatDate(date));
        }
    }

    @Override
    public void setAppVersion(String appVersion) {
        // Null is ignored here, whereas setTitle and setAuthor store null, which close writes as
        // an empty element.
        if (appVersion != null) {
            properties.put(DocumentConstants.APP_VERSION_KEY, appVersion);
        }
    }
    
    @Override
    public String getNameSpace() {
        return DocumentXml.buildNameSpace(appName, formatName, version);
    }

    @Override
    public void write(String entryName, File file) {
        // file entries are ignored
    }
    
    private void setProperty(String key, String value) {
        properties.put(key, value);
    }

}
