package com.common.parser;

/**
 * The kXML 2 pull parser XMLParser reads with (the one the platform ships).
 */
public class KXmlParser extends com.android.org.kxml2.io.KXmlParser {
}
