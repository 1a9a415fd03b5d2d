package com.elnovex.pennable.content.ink;

import android.os.Message;

/**
 * A interface class which provides methods for characters input methods.
 */
public interface Recognizer {
    /**
     * An invalid serial number.
     */
    final static int INVALID_SERIAL = 0x0;

    /**
     * Range bits for setRange, combined with OR; for example LATIN_LOWERCASE | NUMERALS gives
     * 0x50.
     */
    final static int CHN_GB2312_1 = 0x1;
    final static int CHN_GB2312_2 = 0x2;
    final static int CHN_RADICAL = 0x4;
    final static int LATIN_LOWERCASE = 0x10;
    final static int LATIN_UPPERCASE = 0x20;
    final static int NUMERALS = 0x40;
    final static int PUNC_COMMON = 0x100;
    final static int PUNC_RARE = 0x200;
    final static int SYM_COMMON = 0x400;
    final static int SYM_RARE = 0x800;
    final static int GESTURE = 0x1000;

    /** Cancel this request. */
    void cancel(int serial);

    /** Stops this recognizer. */
    void stop();

    /** Recognition callbacks. */
    interface Callback {
        /**
         * Called with the recognition result.
         */
        void completed(int requestSerial, String result);

        /**
         * Whether the call back wants segment
         */
        boolean wantsSegments(int requestSerial);

        /**
         * Whether the call back wants candidates
         */
        public boolean wantsCandidate(int requestSerial);

        /**
         * called with the candidates
         * 
         * @param requestSerial
         * @param candidates
         * @see wantsCandidate
         */
        public void candidate(int requestSerial, String[] candidates);

        /**
         * Whether the call back wants char candidate
         */
        public boolean wantsCharCandidate(int requestSerial);

        /**
         * called with the char candidates
         * 
         * @param requestSerial
         * @param candidates
         * @see wantsCharCandidate
         */
        public void charCandidate(int requestSerial, String[][] candidates);

        /**
         * Called with the stroke and point ranges of the segments.
         */
        void segment(int requestSerial, int[] firstStroke, int[] lastStroke,
                int[] firstPoint, int[] lastPoint);

        /**
         * Called when the request is canceled.
         */
        void canceled(int requestSerial);

        /**
         * Indicates want to get temporary result or not
         */
        boolean wantsTemporaryResult();
    }

    /** 用于调度识别回调的Handler。 */
    class Handler extends android.os.Handler {

        /** Message for running callbacks */
        private static final int MSG_RUN_CALLBACK = 1;

        /**
         * Only MSG_RUN_CALLBACK is handled; other what values are ignored.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN_CALLBACK:
                    ((Runnable) msg.obj).run();
                    break;
            }
        }
       
        /**
         * A delay of 0 still queues the callback behind pending messages instead of running it
         * inline.
         */
        public void postRecognizeCallback(Runnable callback) {
            postDelayedRecognizeCallback(callback,0);
        }

        /**
         * A null callback throws on the posting thread before anything is queued, so handleMessage
         * never casts a null obj.
         */
        public void postDelayedRecognizeCallback(Runnable callback, long delay) {
            if (callback == null)
                throw new NullPointerException();

            // Message.obtain takes a message from the shared pool instead of allocating.
            Message msg = Message.obtain();
            msg.what = MSG_RUN_CALLBACK;
            msg.obj = callback;
            
            // Runs on the Looper of the thread that created this Handler; the implicit no-arg
            // constructor throws when that thread has no Looper.
            sendMessageDelayed(msg, delay);
        }

        /**
         * Drops queued callbacks posted through this class; a callback already running is not
         * affected.
         */
        public void removeAllCallbacks() {
           removeMessages(MSG_RUN_CALLBACK);
        }
    }

    /**
     * All methods are no-ops and every wants method returns false, so a subclass overrides only
     * what it needs and asks for nothing extra by default.
     */
    class AbstractCallback implements Callback {
        public void canceled(int requestSerial) {
        }

        public void completed(int requestSerial, String result) {
        }

        public boolean wantsSegments(int requestSerial) {
            return false;
        }

        public boolean wantsCandidate(int requestSerial) {
            return false;
        }

        public void candidate(int requestSerial, String[] result) {
        }

        public boolean wantsCharCandidate(int requestSerial) {
            return false;
        }

        public void charCandidate(int requestSerial, String[][] result) {
        }

        public void segment(int requestSerial, int[] firstStroke,
                int[] lastStroke, int[] firstPoint, int[] lastPoint) {
        }

        public boolean wantsTemporaryResult() {
            return false;
        }
    }

    /**
     * Recognizes each strokes as a character.
     */
    String recognizeChar(Strokes strokes);

    /**
     * Recognizes a set of strokes.
     */
    int recognizeSentence(Strokes strokes, Callback callback, Handler handler);

    /**
     * Sets the recognition range which is a bit mask of the range constants
     * above.
     */

    void setRange(int range);

    /**
     * Sets the position and scale indicator for recognition.
     */

    void setPositionAndScaleIndicator(float x, float y, float scale);
}
