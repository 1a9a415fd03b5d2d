// A stand-in for the VisionObjects handwriting engine's com.visionobjects.im.Recognizer (vendor SDK, no served jar).
package com.visionobjects.im;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the VisionObjects handwriting recogniser (vendor SDK, no registry serves it).
 * It recognises nothing, but keeps the engine's flow: every added stroke is "recognised" on the
 * engine's own thread, which calls onRecognitionStart(0, strokeAt, 1) and onRecognitionEnd(),
 * and getResult gives an empty Result. cancel() and commit() start a new stroke count.
 */
public class Recognizer {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Recognizer");
        t.setDaemon(true);
        return t;
    });
    private EventListener listener;
    private int strokeCount;
    private boolean destroyed;

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void addStroke(IStroke stroke) {
        final int strokeAt = strokeCount++;
        final EventListener l = listener;
        if (l != null && !destroyed) {
            worker.execute(() -> {
                l.onRecognitionStart(0, strokeAt, 1);
                l.onRecognitionEnd();
            });
        }
    }

    public synchronized void cancel() {
        strokeCount = 0;
    }

    public synchronized void commit() {
        strokeCount = 0;
    }

    public Result getResult(boolean candidates, boolean inkRanges) {
        return new Result();
    }

    public void setPositionAndScaleIndicator(float baseLine, float xHeight, float lineSpacing) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        worker.shutdown();
    }
}
