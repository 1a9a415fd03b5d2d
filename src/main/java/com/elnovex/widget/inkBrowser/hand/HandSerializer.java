/*
 * Wraps a serializer handle from HandparserLibrary and exposes its results to HandDocumentBuilder.
 * The buffer, index-list, text and storage-index getters go through the object
 * HandparserLibrary.serializer returns for the handle. The block and copy operations are native
 * methods that take the same handle. The handle is set once in the constructor, so every call acts
 * on the same serializer state.
 */
package com.elnovex.widget.inkBrowser.hand;

import com.elnovex.widget.inkBrowser.domImpl.Serializer;

public class HandSerializer extends Serializer
{
    private static int ctor(int handle) {
        return HandparserLibrary.newSerializer();
    }
    public HandSerializer(HandParser parser)
    {
        if (parser == null)
            handle = ctor(0);
        else
            handle = ctor(parser.getHandle());
    }

    public byte[] getLatencyBuffer()
    {
        return native_getLatencyBuffer(handle);
    }

    public byte[] getMediaBuffer()
    {
        return native_getMediaBuffer(handle);
    }

    public int[] getImageIndex()
    {
        return native_getImageIndex(handle);
    }

    public int[] getMediaIndex()
    {
        return native_getMediaIndex(handle);
    }

    public String getText()
    {
        // A null char array gives a null String; writeRecovery turns that into an empty entry.
        char[] text = native_getText(handle);
        return text != null ? new String(text) : null;
    }

    /**
     * HandDocumentBuilder reads this just before each endTag and records it on the element.
     */
    public int getStorageIndex()
    {
        return native_getStorageIndex(handle);
    }
    public void copyNode(int s_index)
    {
        native_copyNode(handle,s_index);
    }
    public void resetBlock(){
    	native_resetBlock(handle);
    }
    public byte[] getBlockBuffer(){
    	return native_getBlockBuffer(handle);
    }
    public int getBlockStroke(){
    	return native_getBlockStroke(handle);
    }
    public void releaseBlockStroke(int lock){
    	native_releaseBlockStroke(handle,lock);
    }
    public int[] getBlockIndex(){
    	return native_getBlockIndex(handle);
    }
    // Native methods
    private static byte[] native_getLatencyBuffer(int handle) {
        // This getter and the five after it reach the serializer through
        // HandparserLibrary.serializer(handle); the methods declared native below do not.
        return HandparserLibrary.serializer(handle).getLatencyBuffer();
    }

    private static byte[] native_getMediaBuffer(int handle) {
        return HandparserLibrary.serializer(handle).getMediaBuffer();
    }

    private static int[] native_getImageIndex(int handle) {
        return HandparserLibrary.serializer(handle).getImageIndex();
    }

    private static int[] native_getMediaIndex(int handle) {
        return HandparserLibrary.serializer(handle).getMediaIndex();
    }

    private static char[] native_getText(int handle) {
        return HandparserLibrary.serializer(handle).getText();
    }

    private static int native_getStorageIndex(int handle) {
        return HandparserLibrary.serializer(handle).getStorageIndex();
    }
    
    /**
     * Declared native, so these bodies are supplied by native code bound when they are first
     * called.
     */
    private static native byte[] native_getBlockBuffer(int handle);
    
    private static native int native_getBlockStroke(int handle);
    
    private static native int[] native_getBlockIndex(int handle);

    private static native void native_copyNode(int handle, int s_index);
    
    private static native void native_resetBlock(int handle);

    private static native void native_releaseBlockStroke(int handle,int lock);
}
