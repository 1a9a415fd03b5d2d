package com.elnovex.pennable.content.ink;

/**
 * Told when strokes are added to, changed in or deleted from an ink.
 */
public interface StrokesEventListener {
    void onStrokesAdded(Strokes strokes, int[] ids);

    void onStrokesModified(Strokes strokes, int[] ids);

    void onStrokesDeleted(Strokes strokes, int[] ids);
}
