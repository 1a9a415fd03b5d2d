/*
 * A plain holder passed between ParagraphBridge's read, write and apply steps.
 */
package com.elnovex.widget.inkBrowser.codec.editable;

public class ParagraphData {
    public String text;
    public int[] strokeData;
    public int[] starts;
    public int[] ends;
    public byte[] extra = null;
}
