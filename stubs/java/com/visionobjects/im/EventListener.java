// A stand-in for the VisionObjects handwriting engine's com.visionobjects.im.EventListener (vendor SDK, no served jar).
package com.visionobjects.im;

/**
 * Stand-in for the VisionObjects handwriting engine's listener (vendor SDK): told when the engine
 * starts and ends recognising the strokes it was given.
 */
public abstract class EventListener {
    public void onRecognitionStart(int type, int strokeAt, int remaining) {
    }

    public void onRecognitionEnd() {
    }
}
