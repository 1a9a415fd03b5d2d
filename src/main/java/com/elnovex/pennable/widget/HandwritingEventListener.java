package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.Strokes;

/**
 * Told of each pen stroke drawn on a PennableLayout. A result of 0 means "not handled", so the
 * layout's own handling runs. Otherwise the result holds status flags: from onStrokeStart and
 * onPenMove, 0x10 asks for further pen-move calls and 0x20 hides the live stroke; exactly 1 from
 * onStrokeStart refuses the stroke; from onStrokeEnd, 2 keeps the pending strokes shown and any
 * other value clears them.
 */
public interface HandwritingEventListener {

    /**
     * The finished strokes not yet taken into the ink.
     */
    interface PendingStrokes {
        void remove(Strokes strokes);

        void clear();

        Strokes getStrokes();

        int size();
    }

    /**
     * Flags combine by OR: 0x10 | 0x20 = 0x30 asks for pen moves and hides the live stroke. Only a
     * result of exactly 1 refuses, so 0x11 does not.
     */
    int onStrokeStart(PendingStrokes pending, PointF point);

    int onPenMove(MotionEvent event);

    int onStrokeEnd(PendingStrokes pending);
}
