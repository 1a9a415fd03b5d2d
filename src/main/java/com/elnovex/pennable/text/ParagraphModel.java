package com.elnovex.pennable.text;

import android.text.Editable;

/**
 * A paragraph model holds a list of paragraphs.
 * 
 */
public interface ParagraphModel {
    /**
     * Returns paragraph contraints's width
     */
    float getWidth();

    /**
     * Sets paragraph contraints's width
     */
    void setWidth(float width);

    /**
     * Sets the read-only flag for this model.
     */
    void setReadOnly(boolean readOnly);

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
     * Returns paragraph count of paragraph model
     */
    int getParagraphCount();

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
     * Sets cursor at the index specified.
     */
    void setCursorOffset(int i);


    /**
     * Returns true if the range between start and end has a selection.
     */
    boolean hasSelection(int start, int end);
    /**
     * Gets cursor's offset 
     */
    int getCursorOffset();

    /**
     * Return cursor index.
     */
    int getCursorIndex();

    /**
     * Return true if the parent contains the child paragraph.
     */
    boolean contains(Paragraph child, Paragraph parent);
}
