package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnovex.util.document.ReadableDocument;
import com.elnovex.util.document.WritableDocument;
import com.elnovex.widget.inkBrowser.dom.Node;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * An Ink instance contains a list of strokes.
 */
public interface Ink {
    /**
     * Saving ink by outline.
     */
    static final int SAVE_OUTLINE_OPTION = 1;

    /**
     * Extraction modes.
     */
    static final int FLAG_COPY = 0x1;
    /**
     * Values overlap across families: FLAG_COPY, YOISF and SAVE_OUTLINE_OPTION are all 1, and
     * FLAG_CUT and EOXML are both 0, so a bare int does not show which family it belongs to.
     */
    static final int FLAG_CUT = 0;

    /**
     * Saving ink option, Yoisf format file.
     */
    static final int YOISF = 1;

    /**
     * Saving ink option, Eoxml formated file.
     */

    static final int EOXML = 0;

    /**
     * To dispose this ink instance
     */
    void dispose();


    /**
     * Create a set of strokes which is belongs to this Ink but not in the
     * strokes list.
     */
    Strokes createStrokes();

    /**
     * Creates a set of strokes based on the stroke data specified.
     * 
     */
    Strokes createStrokes(int[] strokeData);

    /**
     * Appends the ink object by adding the specified Strokes into it.
     */
    void addStrokesAtRect(Strokes strokes, RectF rect);

    /**
     * To returns all strokes contained by this ink instance.
     */
    Strokes getStrokes();

    /**
     * To get all stroke points of the ink.
     * 
     * @return list of the stroke points.
     */
    List<float[]> getAllStrokePoints();

    /**
     * To returns the stroke listener being set, Strokes will fire event via
     * this listener when the strokes inserted or removed.
     */
    StrokesEventListener getStrokesEventListener();

    /**
     * To set a stroke listener, StrokesEventListener will inform when the
     * strokes inserted or removed.
     */
    void setStrokesEventListener(StrokesEventListener listener);

    /**
     * To returns the struct of the strokes.
     * 
     */

    StrokesGroup getStrokesStructure();
    /**
     * To returns the document boundary of this Ink instance.
     * 
     */
    RectF getDocumentRectF();
    
    /**
     * Setter paired with getDocumentRectF above.
     */
    public void setDocumentRectF(RectF rect);

    /**
     * To returns the current bound box of the strokes in this Ink instance.
     * 
     */
    RectF getBoundingBox();

    /**
     * To indice whether this Ink instance has been modified, set the modified
     * state.
     */
    void setModified(boolean modified);
    
    /**
     * To indice whether this Ink instance has been modified.
     */
    boolean isModified();

    /**
     * Renders all of the strokes in this Ink instance to a Bitmap.
     */
    Bitmap exportBitmap();

    Bitmap exportBitmap(int width, int height);

    /**
     * Renders all of the strokes in this Ink instance which contained by the
     * specified Strokes to a Bitmap.
     */
    Bitmap exportBitmap(Strokes strokes, int margin);

    /**
     * Gets the ink as SVG string.
     */
    String exportSVG();

    /**
     * Renders all of the strokes in this Ink instance which contained by the
     * specified RectF
     */
    Bitmap exportBitmap(RectF rect);

    Bitmap exportBitmap(RectF rect, float nodeSX, float nodeSY);

    boolean isEmpty();

    /**
     * Extract all strokes' data which is contained by the given Strokes.
     * 
     * @param option
     *            FLAG_COPY or FLAG_CUT.
     */
    Ink extractStrokes(Strokes strokes, int option);

    /**
     * Area-based form of extractStrokes(Strokes, int); option takes FLAG_COPY or FLAG_CUT as
     * documented there.
     */
    Ink extractStrokes(RectF rect, int option);

    /**
     * To save this ink instance's strokes data.
     */
    byte[] save();

    /**
     * Typed form of save(); type is one of the saving options declared above.
     */
    byte[] save(int type);
    
    void load(byte[] strokesData);
    
    /**
     * Both document-based load overloads declare IOException and SAXException, so callers must
     * handle XML parse failures as well as I/O errors.
     */
    void load(ReadableDocument rsRoot) throws IOException, SAXException;
    
    void load(ReadableDocument rsRoot, int index, Node root) throws IOException, SAXException;
    
    /**
     * The document-based save overloads declare only IOException.
     */
    void save(WritableDocument toDocument) throws IOException;
    
    void save(WritableDocument toDocument, int type, Node root) throws IOException;
    
    /**
     * Takes an int type, the same parameter name save(int) uses.
     */
    void setDataFormat(int type);

    /**
     * To save this ink instance's strokes data by pages.
     */
    byte[] saveByPages(RectF[] rectFs);

    /**
     * To delete the specified Strokes which contains in this Ink instance.
     */
    public void deleteStrokes(Strokes strokes);


    /**
     * To delete the specified stroke in this Ink instance.
     */
    void deleteStroke(Stroke stroke);

    /**
     * To remove all of the strokes in this Ink instance.
     */
    void deleteStrokes();
}
