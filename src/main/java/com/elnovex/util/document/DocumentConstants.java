/*
 * Shared names and defaults for the document archive format. They cover the tag and key names in
 * the XML metadata entry, the base and defaults for building per-app namespace URIs, the pattern
 * for stored timestamps, and the entry paths inside the archive. DocumentXml extends this class,
 * so its static methods use these names without qualification.
 */
package com.elnovex.util.document;

public abstract class DocumentConstants {
    public static final int MAX_WIDTH = 280;
    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 99;
    public static final String DOCUMENT_PROPERTIES_TAG = "DocumentProperties";
    public static final String CONFIG_PROPERTIES_TAG = "ConfigProperties";
    /**
     * buildNameSpace appends "appName/formatName/version" straight after this base, so its
     * trailing slash is what separates the base from the app segment.
     */
    public static final String NAMESPACE_URI = "http://schemas.inkdoc.example/handwriting/2012/05/";
    public static final String ENOTE_FORMAT = "enote";
    public static final String EDRAW_FORMAT = "edraw";
    public static final String ECLIP_FORMAT = "eclip";
    public static final String EDRAFT_FORMAT = "edraft";
    public static final String CONFIG_FORMAT_NAME = "Config";
    public static final String DOCUMENT_INFO_FORMAT_NAME = "DocumentInfo";
    public static final String DEFAULT_VERSION = "1.0";
    public static final float DEFAULT_VERSION_NUMBER = 1.0f;
    public static final String AUTHOR_KEY = "Author";
    public static final String TITLE_KEY = "Title";
    public static final String DATE_CREATED_KEY = "DateCreated";
    public static final String DATE_MODIFIED_KEY = "DateModified";
    /**
     * The pattern has no time zone or milliseconds, so stored times are in the default zone and
     * are truncated to whole seconds.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String APP_VERSION_KEY = "AppVersion";
    
    public static final String INK_IMAGE_DIR = "ink/image/";
    public static final String INK_MEDIA_DIR = "ink/media/";
    public static final String PREVIEW_DIR = "preview/";
    public static final String RECOVERY_DIR = "recovery/";
    public static final String INK_MAIN_ENTRY = "ink/main";
    public static final String DOCUMENT_ENTRY = "document.xml";
    public static final String RECOVERY_ENTRY = "recovery/recovery.txt";
}
