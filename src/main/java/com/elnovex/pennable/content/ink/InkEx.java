package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An Ink instance contains a list of strokes.
 */
public interface InkEx extends Ink {
    /**
     * Insert an image at a specified rect.
     * 
     */
    void insertImage(Bitmap image, RectF rect);
    
    /**
     * Insert an image at a specified rect.
     * 
     */
    void insertImage2Bottom(Bitmap image, RectF rect);
    
    /**
     * Insert an image at a specified rect.
     */
    void insertImage(Bitmap image, RectF rect, boolean keepProportion);
    
    /**
     * Insert an image at a specified rect.
     */
    void insertImage2Bottom(Bitmap image, RectF rect, boolean keepProportion);
    
    /**
     * Insert a text box at the specified rect with the text
     */
    void insertTextBox(String text, RectF rect);
    
    /**
     * Export the context of the Ink to a formatted String.
     */
    String exportText();
    
    /**
     * Unlike addContentAtRect below, this overload also takes integer border sizes.
     */
    void addContentAt(InkEx source, RectF rect, int borderWidth, int borderHeight);
    
    void addContentAtRect(InkEx source, RectF rect);
    
    /**
     * Load an Ink instance which contains a list of strokes.
     */
    void load(byte[] strokesData, String textLayout);
    
    /**
     * Extends load(byte[], String) with a separate eboxData buffer.
     */
    void load(byte[] strokesData, byte[]  eboxData, String textLayout);
    
    void clear();
    
    /**
     * getImageBuffer and getTextBuffer return raw buffers next to the load inputs above.
     */
    byte[] getImageBuffer();
    
    String getTextBuffer();
}
