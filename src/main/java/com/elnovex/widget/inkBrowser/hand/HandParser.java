package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

/**
 * Parser of the hand note format, a front end for a parser of the native "handparser" library
 * (HandparserLibrary); every call passes the handle set in the constructor. Events: 2 end of
 * document, 3 start tag, 4 end tag, 5 attribute, 6 error.
 */
public class HandParser extends Parser {
    public HandParser() {
        // The native parser is created once here; every later call passes this handle back so the
        // library finds this parser's state.
        handle = HandparserLibrary.newParser();
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Reads the header and returns the first event.
     */
    public int start() {
        return HandparserLibrary.parser(handle).start();
    }

    /**
     * The storage index of the element whose end tag was read last.
     */
    public int getStorageIndex() {
        return HandparserLibrary.parser(handle).getStorageIndex();
    }

    /**
     * An int value; for path or stroke data, a new data handle holding the stored points.
     */
    public int getInt() {
        // For path or stroke values each call yields a new data handle, so read such a value once
        // per event.
        return getIntValue();
    }

    public float getFloat() {
        return getFloatValue();
    }

    public boolean getBoolean() {
        return getBooleanValue();
    }

    public byte[] getByteArray() {
        return getByteArrayValue();
    }

    public char[] getCharArray() {
        return getCharArrayValue();
    }

    public int[] getIntArray() {
        return getIntArrayValue();
    }

    public float[] getFloatArray() {
        return getFloatArrayValue();
    }
}
