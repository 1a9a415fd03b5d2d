/*
 * Pull reader for a parser instance identified by an int handle. Each public method forwards to a
 * private static helper: some helpers are declared native, and others call
 * HandparserLibrary.parser(handle). Callers give input through setInput and step with next, then
 * read the current name and typed values through the getters. handle is never assigned in this
 * class, so subclasses must set it before any call, and finalize releases it through
 * HandparserLibrary.release.
 */
package com.elnovex.widget.inkBrowser.domImpl;

import android.graphics.Stroke;

import com.elnovex.widget.inkBrowser.hand.HandparserLibrary;

public abstract class Parser {
    /**
     * Defaults to 0 until a subclass assigns it.
     */
    protected int handle;
    
    public final static int START_DOCUMENT = 1;

    public final static int END_DOCUMENT = 2;

    public final static int START_TAG = 3;

    public final static int END_TAG = 4;

    public final static int TEXT = 5;

    public final static int CDATA = 6;

    
    public void reset() {
        native_reset(handle);
    }

    public void setInput(byte[] input) {
        native_setInput(handle, input);
    }

    public int getEventType() {
        return native_getEventType(handle);
    }

    public int next() {
        return native_next(handle);
    }

    public int getName() {
        return native_getName(handle);
    }

    /**
     * Each typed getter reads the parser's current value in the requested Java type; whether it
     * goes through a native method or through HandparserLibrary depends on the type.
     */
    public boolean getBooleanValue() {
        return native_getBooleanValue(handle);
    }

    public boolean[] getBooleanArrayValue() {
        return native_getBooleanArrayValue(handle);
    }

    public byte getByteValue() {
        return native_getByteValue(handle);
    }

    public char getCharValue() {
        return native_getCharValue(handle);
    }

    public short getShortValue() {
        return native_getShortValue(handle);
    }

    public int getIntValue() {
        return native_getIntValue(handle);
    }

    public long getLongValue() {
        return native_getLongValue(handle);
    }

    public float getFloatValue() {
        return native_getFloatValue(handle);
    }

    public double getDoubleValue() {
        return native_getDoubleValue(handle);
    }

    public byte[] getByteArrayValue() {
        return native_getByteArrayValue(handle);
    }

    public char[] getCharArrayValue() {
        return native_getCharArrayValue(handle);
    }

    public short[] getShortArrayValue() {
        return native_getShortArrayValue(handle);
    }

    public int[] getIntArrayValue() {
        return native_getIntArrayValue(handle);
    }

    public long[] getLongArrayValue() {
        return native_getLongArrayValue(handle);
    }

    public float[] getFloatArrayValue() {
        return native_getFloatArrayValue(handle);
    }

    public double[] getDoubleArrayValue() {
        return native_getDoubleArrayValue(handle);
    }

    /**
     * Helpers with a body route through HandparserLibrary.parser(handle); those declared native
     * need a loaded native implementation, or the call throws UnsatisfiedLinkError.
     */
    private static native void native_reset(int handle);

    private static void native_setInput(int handle, byte[] input) {
        HandparserLibrary.parser(handle).setInput(input);
    }

    private static int native_next(int handle) {
        return HandparserLibrary.parser(handle).next();
    }

    private static native int native_getEventType(int handle);

    private static int native_getName(int handle) {
        return HandparserLibrary.parser(handle).getName();
    }

    private static boolean native_getBooleanValue(int handle) {
        return HandparserLibrary.parser(handle).getBoolean();
    }

    private static byte[] native_getByteArrayValue(int handle) {
        return HandparserLibrary.parser(handle).getByteArray();
    }

    private static char[] native_getCharArrayValue(int handle) {
        return HandparserLibrary.parser(handle).getCharArray();
    }

    private static native double[] native_getDoubleArrayValue(int handle);

    private static float[] native_getFloatArrayValue(int handle) {
        return HandparserLibrary.parser(handle).getFloatArray();
    }

    private static int[] native_getIntArrayValue(int handle) {
        return HandparserLibrary.parser(handle).getIntArray();
    }

    private static native long[] native_getLongArrayValue(int handle);

    private static native short[] native_getShortArrayValue(int handle);

    private static native byte native_getByteValue(int handle);

    private static native char native_getCharValue(int handle);

    private static native short native_getShortValue(int handle);

    private static int native_getIntValue(int handle) {
        return HandparserLibrary.parser(handle).getInt();
    }

    private static native long native_getLongValue(int handle);

    private static float native_getFloatValue(int handle) {
        return HandparserLibrary.parser(handle).getFloat();
    }

    private static native double native_getDoubleValue(int handle);

    private static native boolean[] native_getBooleanArrayValue(int handle);
    
    /**
     * Path data is addressed by an int handle into the data kept by android.graphics.Stroke; after
     * release the handle must not be passed to offsetPathData.
     */
    public static void releasePathData(int nPathData) {
        Stroke.releasePathData(nPathData);
    }
    
    /**
     * Static and independent of any parser handle: it passes the path-data handle and the x and y
     * offsets straight to Stroke.offsetPathData.
     */
    public static void offsetPathData(int nPathData, float x, float y) {
        Stroke.offsetPathData(nPathData, x, y);
    }
    private static native void native_releasePathData(int nPathData);
    private static native void native_offsetPathData(int nPathData, float x, float y);
    
    @Override
    protected void finalize() throws Throwable {
        // Runs when the object is garbage-collected, and releases the parser handle before the
        // superclass finalizer runs.
        native_releaseParser(handle);
        super.finalize();
    }
    private static void native_releaseParser(int handle) {
        // Serializer releases its handles through the same HandparserLibrary.release call.
        HandparserLibrary.release(handle);
    }
}
