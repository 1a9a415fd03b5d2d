// A stand-in for the VisionObjects handwriting engine's com.visionobjects.im.Result (vendor SDK, no served jar).
package com.visionobjects.im;

/**
 * Stand-in for the VisionObjects recognition result (vendor SDK). The stand-in engine recognises
 * nothing, so a result has no items and its text is empty.
 */
public class Result {
    private boolean destroyed;

    public int getItemCount() {
        return 0;
    }

    public int getItemCandidateCount(int item) {
        return 0;
    }

    public String getItemCandidateLabel(int item, int candidate) {
        throw new IndexOutOfBoundsException("no item " + item);
    }

    public int getItemInkElementFirstStroke(int item, int element) {
        throw new IndexOutOfBoundsException("no item " + item);
    }

    public int getItemInkElementLastStroke(int item, int element) {
        throw new IndexOutOfBoundsException("no item " + item);
    }

    public int getItemInkElementFirstPoint(int item, int element) {
        throw new IndexOutOfBoundsException("no item " + item);
    }

    public int getItemInkElementLastPoint(int item, int element) {
        throw new IndexOutOfBoundsException("no item " + item);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public String toString() {
        return "";
    }
}
