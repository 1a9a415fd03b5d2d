package com.elnovex.pennable.content.ink;

/**
 * A group of strokes of an ink.
 */
public interface StrokesGroup {
}
