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
     * Returns base line of the Paragraph.
     */
    float getBaseline();

    /**
     * Returns the original text, might be an image,etc.
     */
    Editable[] getEditables();
    
    /**
     * Returns the original text, might be an image,etc.
     */
    public Editable getEditable();
    
    /**
     * Returns the original text, might be 
     * an image,etc,or a span formated string.
     */
    public Editable getSourceText();

    /**
     * Returns the offset for the given line and horizontal position.
     */
    int getLineOffset(int line, int x);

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
     * Set line height of this Paragraph.
     */
    void setLineHeight(float lineHeight);

    int getLineStart(int line);

    /**
     * Return the index of the first TextRun which the offset specified.
     */
    int findRunIndex(List<TextRun> runs, int offset);

    /**
     * Returns the first layout instance.
     */
    Layout getPrimaryLayout();

    /**
     * Returns the line count of this Paragraph
     */
    int getLineCount();
}
