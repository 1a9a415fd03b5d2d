/*
 * Converts flat key/value metadata to and from a single-level XML document held in byte arrays,
 * using Android's XmlSerializer and XmlPullParser. The serialize methods write one root element
 * whose xmlns attribute comes from the entry stored under the root's own name, followed by one
 * child element per remaining entry. The parse methods turn every start tag and attribute back
 * into entries. Helpers format and parse timestamps with DATE_PATTERN and build or split namespace
 * URIs of the form base/app/format/version.
 */
package com.elnovex.util.document;

import android.content.ContentValues;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class DocumentXml extends DocumentConstants {
    private static final int BUFFER_SIZE = 2048;
    private static final int PARSE_RETRY_COUNT = 3;

    /**
     * These equal XmlPullParser.START_TAG and XmlPullParser.END_DOCUMENT.
     */
    private static final int START_TAG_EVENT = 2;
    private static final int END_DOCUMENT_EVENT = 1;

    /**
     * Child elements come out in the map's iteration order, so a HashMap gives no fixed order. For
     * example, {DocumentProperties: ns, Title: "A"} with root "DocumentProperties" becomes
     * <DocumentProperties xmlns="ns"><Title>A</Title></DocumentProperties>. A null value produces
     * an empty element.
     */
    public static byte[] serializeMap(final String root, final Map<String, String> xmlSet) throws IOException {
        if (xmlSet == null || xmlSet.size() <= 0) {
            throw new IOException("xmlSet = null or size = 0");
        }

        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER_SIZE);
        xmlSerializer.setOutput(bos, "utf-8");

        // The declaration is written with encoding utf-8 and standalone="yes".
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.startTag("", root);

        // the root entry holds the namespace, written as the xmlns attribute
        xmlSerializer.attribute("", "xmlns", xmlSet.get(root));

        Iterator<Map.Entry<String, String>> iterator = xmlSet.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String tag = entry.getKey();
            String value = entry.getValue();

            // The root key is skipped here because its value has already been written as the xmlns
            // attribute.
            if (!root.equals(tag)) {
                xmlSerializer.startTag("", tag);
                if (value != null) {
                    xmlSerializer.text(value);
                }
                xmlSerializer.endTag("", tag);
            }
        }

        xmlSerializer.endDocument();

        return bos.toByteArray();
    }

    /**
     * Same layout as serializeMap, but every value is read back through getAsString, so non-string
     * ContentValues entries are written as their string form.
     */
    public static byte[] serializeContentValues(final String root, final ContentValues contentValues)
            throws IOException {
        if (contentValues == null || contentValues.size() <= 0) {
            throw new IOException("contentValues = null or size = 0");
        }

        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER_SIZE);
        xmlSerializer.setOutput(bos, "utf-8");

        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.startTag("", root);

        // the root entry holds the namespace, written as the xmlns attribute
        xmlSerializer.attribute("", "xmlns", contentValues.getAsString(root));

        Iterator<String> iterator = contentValues.keySet().iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            String value = contentValues.getAsString(tag);

            if (!root.equals(tag)) {
                xmlSerializer.startTag("", tag);
                if (value != null) {
                    xmlSerializer.text(value);
                }
                xmlSerializer.endTag("", tag);
            }

        }
        xmlSerializer.endDocument();

        return bos.toByteArray();
    }

    /**
     * A container passed in is cleared and refilled, and a new one is created only when null is
     * passed. For each start tag, the two property root tags store the parser's namespace, while
     * every other tag stores its text. Each attribute is then stored flat under its own name, so
     * it overwrites a tag of the same name.
     */
    public static ContentValues parseContentValues(final byte[] xmlbytes, final ContentValues contentValues)
            throws IOException {
        if (xmlbytes == null) {
            throw new IOException("xmlbytes = null");
        }

        XmlPullParser pullParser = createPullParser(xmlbytes);
        ContentValues values;
        if (contentValues == null) {
            values = new ContentValues();
        } else {
            contentValues.clear();
            values = contentValues;
        }

        int currentEvent = END_DOCUMENT_EVENT;
        try {
            currentEvent = pullParser.getEventType();
            while (currentEvent != END_DOCUMENT_EVENT) {
                if (currentEvent == START_TAG_EVENT) {
                    String name = pullParser.getName();
                    // nextText leaves the parser on the element's end tag. An element with child
                    // elements makes it throw, which ends up as the IOException below.
                    String value = name.equals(CONFIG_PROPERTIES_TAG) || name.equals(DOCUMENT_PROPERTIES_TAG) ? pullParser
                            .getNamespace() : pullParser.nextText();
                    values.put(name, value);

                    int count = pullParser.getAttributeCount();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            values.put(pullParser.getAttributeName(i), pullParser.getAttributeValue(i));
                        }
                    }
                }
                currentEvent = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException("xml parse contentValues error");
        }

        return values;
    }

    /**
     * Works the same way as parseContentValues but fills a Map. A key seen later, whether a
     * repeated tag or an attribute, replaces the earlier value.
     */
    public static Map<String, String> parseMap(final byte[] xmlbytes, final Map<String, String> xmlSet)
            throws IOException {
        if (xmlbytes == null) {
            throw new IOException("xmlbytes = null");
        }

        XmlPullParser pullParser = createPullParser(xmlbytes);
        Map<String, String> set;
        if (xmlSet == null) {
            set = new HashMap<String, String>();
        } else {
            xmlSet.clear();
            set = xmlSet;
        }

        int currentEvent = END_DOCUMENT_EVENT;
        try {
            currentEvent = pullParser.getEventType();
            while (currentEvent != END_DOCUMENT_EVENT) {
                if (currentEvent == START_TAG_EVENT) {
                    String name = pullParser.getName();
                    String value = name.equals(CONFIG_PROPERTIES_TAG) || name.equals(DOCUMENT_PROPERTIES_TAG) ? pullParser
                            .getNamespace() : pullParser.nextText();
                    set.put(name, value);

                    int count = pullParser.getAttributeCount();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            set.put(pullParser.getAttributeName(i), pullParser.getAttributeValue(i));
                        }
                    }
                }
                currentEvent = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException("xml parse xmlSet error");
        }

        return set;
    }

    /**
     * The callers reject null with IOException, but an empty array still reaches this point and
     * fails with the unchecked IllegalArgumentException instead.
     */
    private static XmlPullParser createPullParser(byte[] xmlbytes) throws IOException {
        if ((xmlbytes == null) || (xmlbytes.length <= 0)) {
            throw new IllegalArgumentException("xmlbytes = null or xmlbytes.len <= 0");
        }

        XmlPullParser pullParser = Xml.newPullParser();
        InputStream is = new ByteArrayInputStream(xmlbytes);
        try {
            pullParser.setInput(is, "utf-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException("xml setInput error");
        }

        return pullParser;
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter state is shared between calls
     * or threads.
     */
    public static String formatDate(final Date date) {
        if (date == null) {
            throw new IllegalArgumentException("toString date = null");
        }

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(date);
    }

    /**
     * Unparsable text is logged and returns null rather than throwing. Only a null argument
     * throws.
     */
    public static Date parseDate(final String date) {
        if (date == null) {
            throw new IllegalArgumentException("toDate date = null");
        }

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Date result = null;
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null formatName falls back to "Config" and a null version to "1.0". For example, appName
     * "Pad" with both null gives NAMESPACE_URI + "Pad/Config/1.0".
     */
    public static String buildNameSpace(final String appName, String formatName, String version) {
        String ns = NAMESPACE_URI;
        ns += appName;
        ns += "/";
        formatName = null == formatName ? CONFIG_FORMAT_NAME : formatName;
        ns += formatName;
        ns += "/";
        ns += null == version ? DEFAULT_VERSION : version;

        return ns;
    }

    /**
     * The URI is split on "/" and counted from the end. ".../Pad/Config/1.0" yields "Pad". split
     * drops trailing empty strings, so a trailing slash still works, but fewer than three segments
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getAppName(final String ns) {
        String[] strings = ns.split("/");
        return strings[strings.length - 3];
    }

    /**
     * Second segment from the end, for example "Config" in ".../Pad/Config/1.0".
     */
    public static String getFormatName(final String ns) {
        String[] strings = ns.split("/");
        return strings[strings.length - 2];
    }

    /**
     * Last segment, for example "1.0" in ".../Pad/Config/1.0".
     */
    public static String getVersion(final String ns) {
        String[] strings = ns.split("/");
        return strings[strings.length - 1];
    }
}
