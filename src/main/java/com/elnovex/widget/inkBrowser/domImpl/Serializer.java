/*
 * Builds serialized output through a serializer instance identified by an int handle. Callers open
 * with startDocument, nest startTag, setAttribute and endTag, close with endDocument, and read the
 * result with getBuffer; reset is also forwarded. Each public method forwards to a private static
 * helper that is either declared native or calls HandparserLibrary.serializer(handle). handle is
 * never assigned here, so subclasses must set it first, and finalize releases it.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import com.elnovex.widget.inkBrowser.hand.HandparserLibrary;

public abstract class Serializer {
    /**
     * Defaults to 0 until a subclass assigns it.
     */
    protected int handle;

    public void reset() {
        native_reset(handle);
    }

    public void startDocument() {
        native_startDocument(handle);
    }

    public void endDocument() {
        native_endDocument(handle);
    }

    public void startTag(int tag) {
        native_startTag(handle, tag);
    }

    public void endTag(int tag) {
        native_endTag(handle, tag);
    }

    /**
     * The overload is chosen at compile time by the static type of value. For example, a char
     * literal picks this char version and an int variable picks the int version, and each version
     * then calls the native_attribute overload of the same type.
     */
    public void setAttribute(int attrName, byte value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, char value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, short value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, int value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, long value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, float value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, double value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, byte[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, char[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, short[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, int[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, long[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, float[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, double[] value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, boolean value) {
        native_attribute(handle, attrName, value);
    }

    public void setAttribute(int attrName, boolean[] value) {
        native_attribute(handle, attrName, value);
    }

    /**
     * Returns the bytes that HandparserLibrary's serializer holds for this handle.
     */
    public byte[] getBuffer() {
        return native_getBuffer(handle);
    }

    private static void native_reset(int handle) {
        HandparserLibrary.serializer(handle).reset();
    }

    private static void native_startDocument(int handle) {
        HandparserLibrary.serializer(handle).startDocument();
    }

    private static void native_endDocument(int handle) {
        HandparserLibrary.serializer(handle).endDocument();
    }

    private static void native_startTag(int handle, int tag) {
        HandparserLibrary.serializer(handle).startTag(tag);
    }

    private static void native_endTag(int handle, int tag) {
        HandparserLibrary.serializer(handle).endTag(tag);
    }

    private static byte[] native_getBuffer(int handle) {
        return HandparserLibrary.serializer(handle).getBuffer();
    }

    /**
     * The byte, char, short, long and double overloads, and the short[], long[], double[] and
     * boolean[] overloads, have no Java body; calling them needs the native library loaded, or
     * they throw UnsatisfiedLinkError.
     */
    private static native void native_attribute(int handle, int attrName, byte value);

    private static native void native_attribute(int handle, int attrName, char value);

    private static native void native_attribute(int handle, int attrName, short value);

    private static void native_attribute(int handle, int attrName, int value) {
        // Overloads with a body pass the value to HandparserLibrary's attribute method, whose
        // overload is again chosen by the value's static type.
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static native void native_attribute(int handle, int attrName, long value);

    private static void native_attribute(int handle, int attrName, float value) {
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static native void native_attribute(int handle, int attrName, double value);

    private static void native_attribute(int handle, int attrName, byte[] value) {
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static void native_attribute(int handle, int attrName, char[] value) {
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static native void native_attribute(int handle, int attrName, short[] value);

    private static void native_attribute(int handle, int attrName, int[] value) {
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static native void native_attribute(int handle, int attrName, long[] value);

    private static void native_attribute(int handle, int attrName, float[] value) {
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static native void native_attribute(int handle, int attrName, double[] value);

    private static void native_attribute(int handle, int attrName, boolean value) {
        HandparserLibrary.serializer(handle).attribute(attrName, value);
    }

    private static native void native_attribute(int handle, int attrName, boolean[] value);

    @Override
    protected void finalize() throws Throwable {

        // Runs when the object is garbage-collected, and frees the serializer handle before the
        // superclass finalizer runs.
        native_releaseSerializer(handle);

        super.finalize();
    }

    private static void native_releaseSerializer(int handle) {
        // Uses the same release call as Parser, so both kinds of handle are freed through one
        // HandparserLibrary entry point.
        HandparserLibrary.release(handle);
    }
}
