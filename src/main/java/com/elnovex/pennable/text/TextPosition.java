/*
 * Mutable pair of a paragraph and a character offset within it; ParagraphModel's delete, insert
 * and replace methods return it as the resulting position.
 */
package com.elnovex.pennable.text;

/**
 * 段落的定位数据。
 */
public class TextPosition {
    private Paragraph paragraph;
    private int offset;

    public TextPosition(Paragraph paragraph, int offset) {
        super();
        this.paragraph = paragraph;
        this.offset = offset;
    }

    public Paragraph getParagraph() {
        return paragraph;
    }

    public void setParagraph(Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
