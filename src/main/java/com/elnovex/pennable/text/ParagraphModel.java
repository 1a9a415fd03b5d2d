package com.elnovex.pennable.text;

import android.text.Editable;

/**
 * A paragraph model holds a list of paragraphs.
 * 
 */
public interface ParagraphModel {
    /**
     * Returns the total height of the paragraphs.
     */
    float getContentHeight();

    /**
     * Sets the scroll offset used by layout and painting.
     */
    void setScrollOffset(float scrollY);

    /**
     * Sets whether ruled lines are drawn.
     */
    void setDrawRuledLines(boolean draw);

    /**
     * Get the paragraph's index
     */
    int indexOf(Paragraph p);

    /**
     * Add a paragraph to this model
     */
    void addParagraph(Paragraph p);

    /**
     * Replace the paragraph index to corresponding paragraph
     */
    void setParagraphAt(int index, Paragraph paragraph);

    /**
     * Returns the paragraph at the given index.
     */
    Paragraph getParagraph(int index);

    /**
     * Returns the index of the first paragraph in view.
     */
    int getFirstVisibleIndex();

    /**
     * Returns length of paragraph model
     */
    int size();

    /**
     * Clear the paragraph model.
     */
    void clear();

    /**
     * Delete a specified region which should be between two TextPosition.
     */
    TextPosition deleteRange(Paragraph startParagraph, int startOffset,
            Paragraph endParagraph, int endOffset);

    /**
     * Inserts text at specified TextPosition.
     */
    TextPosition insertText(Paragraph targetParagraph, int targetCursorOffset,
            Editable[] sourceTextArray);

    /**
     * Replace a specified region between two TextPosition
     * with the given text.
     *  
     */
    TextPosition replaceRangeWithText(Paragraph startParagraph,
            int startOffset, Paragraph endParagraph, int endOffset,
            Editable[] replacementArray);

    /**
     * Mark paragraph model modified.
     */
    void invalidate();

    /**
     * Returns true if paragraph model is modified.
     */
    boolean isModified();

    /**
     * Returns the paragraph at the given position.
     */
    Paragraph findParagraphAt(float x, float y, float slop);

    /**
     * Sets whether this model is editable.
     */
    void setEditable(boolean editable);

    /**
     * Removes the paragraph at the index specified.
     */
    void removeParagraph(int index);


    /**
     * Splits the paragraph at paragraphIndex at offset; returns true when it splits.
     */
    boolean splitParagraph(int paragraphIndex, int offset);
    /**
     * Returns paragraph count of paragraph model
     */
    int getParagraphCount();

    /**
     * Returns the index of the last paragraph in view.
     */
    int getLastVisibleIndex();

    /**
     * Return true if the parent contains the child paragraph.
     */
    boolean contains(Paragraph child, Paragraph parent);
}
