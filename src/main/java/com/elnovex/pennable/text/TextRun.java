/*
 * Plain holder that pairs a text string with its handwritten strokes.
 */
package com.elnovex.pennable.text;

import com.elnovex.pennable.content.ink.Strokes;

/**
 * TextRun是文本段落的基本组成单元之一，包含文本及笔迹。
 */
public class TextRun {
    public String text;
    public Strokes strokes;
}
