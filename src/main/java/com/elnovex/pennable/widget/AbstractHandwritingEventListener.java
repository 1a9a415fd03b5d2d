package com.elnovex.pennable.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A HandwritingEventListener that handles nothing: each method returns 0, so the layout's own
 * handling runs for every call a subclass does not override.
 */
public abstract class AbstractHandwritingEventListener implements HandwritingEventListener {

    /**
     * 0, not 1: a result of exactly 1 from onStrokeStart would refuse every stroke.
     */
    @Override
    public int onStrokeStart(PendingStrokes pending, PointF point) {
        return 0;
    }

    @Override
    public int onPenMove(MotionEvent event) {
        return 0;
    }

    /**
     * An override returns 2 to keep the pending strokes shown.
     */
    @Override
    public int onStrokeEnd(PendingStrokes pending) {
        return 0;
    }
}
