// A stand-in for the device's VisionObjects engine loader com.elnovex.engine.VoEngine (not in the tree).
package com.elnovex.engine;

import com.visionobjects.im.Recognizer;

/**
 * Stand-in for the device's VisionObjects engine loader (vendor code, not in the tree): hands out
 * a recogniser from the com.visionobjects.im stand-in.
 */
public class VoEngine {
    public static Recognizer createRecognizer(boolean gesture) {
        return new Recognizer();
    }
}
