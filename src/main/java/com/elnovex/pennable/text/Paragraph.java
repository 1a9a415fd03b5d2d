package com.elnovex.pennable.text;

import android.text.Editable;
import android.text.Layout;

import java.util.List;

/**
 * 段落接口。
 */
public interface Paragraph {
    /**
     * 文本段落类型：文字
     */
    final static int TYPE_TEXT = 0;
    
    /**
     * 文本段落类型：图片
     */
    final static int TYPE_IMAGE = 1;
    
    /**
     * 文本段落类型：分行
     */
    final static int TYPE_BREAK = 2;

    /**
     * Returns a Layout object for UI.
     */
    Layout getLayout();

    /**
     * Returns an array of Layouts of this Paragraph.
     * 
     */
    Layout[] getLayouts();

    /**
     * Invalidates this Paragraph.
     */
    void invalidate();

    /**
     * Returns the y offset of the Paragraph.
     */
    float getOffsetY();

    /**
     * Returns the original text, might be an image,etc.
     */
    Editable[] getEditables();
    
    /**
     * Returns the original text, might be an image,etc.
     */
    public Editable getEditable();
    
    /**
     * Returns the stroke text, the handwritten side of the Paragraph.
     */
    public Editable getStrokeText();

    /**
     * Deletes count characters before offset; returns the count deleted.
     */
    int deleteBefore(int offset, int count);

    /**
     * Hit test, see if hits this Paragraph with the coordinate.
     */
    boolean hitTest(float x, float y, float slop);

    /**
     * Returns the line height of the Paragraph.
     */
    float getLineHeight();

    /**
     * Sets the TextRuns of this Paragraph.
     */
    void setRuns(List<TextRun> runs);

    /**
     * Insert a TextRun into the Paragraph
     * @param run	The TextRun which will be inserted.
     * @param offset	The relative location to insert the TextRun.
     */
    void insertRun(TextRun run, int offset);

    /**
     * Sets the y offset of this Paragraph.
     */
    void setOffsetY(float offsetY);

    /**
     * One-character form of deleteBefore(offset, count).
     */
    int deleteCharBefore(int offset);

    /**
     * Applies the strokes of the runs at offset to the text and stroke sides.
     */
    int insertRuns(List<TextRun> runs, int offset);

    /**
     * Returns the layout of the stroke side.
     */
    Layout getStrokeLayout();

    /**
     * Returns the character count of this Paragraph's text.
     */
    int length();
}
