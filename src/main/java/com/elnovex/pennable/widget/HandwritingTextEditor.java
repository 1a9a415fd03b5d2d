/*
 * Lays a full-size PennableLayout ink overlay on top of an EditText, sends each finished stroke
 * batch to a handwriting recognizer, and types the recognized sentence into the EditText. A stroke
 * that stays within a few pixels is treated as a tap and moves the caret instead of being
 * recognized. The listener, the recognizer callback and the commit step share requestSerial,
 * strokeActive, recognizedStrokes and recognizeStartTime. Only the newest request's result is
 * accepted, and only while no stroke is in progress. The text is committed no sooner than 500 ms
 * after the stroke ended, through the EditText's input connection.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.TypefaceUtil;

public class HandwritingTextEditor extends FrameLayout {
    private EditText editText;
    private PennableLayout pennableLayout;

    /**
     * Set when a stroke starts and cleared only when recognition is started, so results that
     * arrive while a stroke is still in progress are dropped.
     */
    private boolean strokeActive = false;
    /**
     * Holds the id returned by the latest recognizeSentence call; a completion is used only if its
     * id equals this value.
     */
    private int requestSerial = 0;

    private RecognizerCallBack recognizerCallback = new RecognizerCallBack();
    private final Recognizer.Handler myHandler = new Recognizer.Handler();
    private boolean handwritingEnabled;
    private HandwritingEventListener.PendingStrokes pendingStrokes;
    private Recognizer recognizer;

    private InputConnection inputConnection;
    private DrawingAttributes drawingAttributes;

    private static final float textSize = 30.0f;
    private static final float strokeWidth = 3.0f;
    private static final float tapSlop = 5.0f;

    public HandwritingTextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editText = new EditText(context, attrs, defStyle);
        initViews(context);
    }

    public HandwritingTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context, attrs);
        initViews(context);
    }

    public HandwritingTextEditor(Context context) {
        super(context);
        editText = new EditText(context);
        initViews(context);
    }

    public EditText getEditText() {
        return editText;
    }

    public PennableLayout getPennableLayout() {
        return pennableLayout;
    }

    /**
     * Only a change of state touches visibility. INVISIBLE hides the overlay but keeps its space
     * in the layout.
     */
    public void enableHandwriting(boolean fEnable) {
        if (fEnable != handwritingEnabled) {
            handwritingEnabled = fEnable;
            if (fEnable) {
                pennableLayout.setVisibility(View.VISIBLE);
            } else {
                pennableLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Closes any edit left open, then restores the drawing attributes saved when the view was
        // detached.
        pennableLayout.endEdit();
        if (drawingAttributes != null) {
            pennableLayout.setDrawingAttributes(drawingAttributes);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Keeps the overlay's attributes so they can be put back on the next attach. It also drops
        // any scheduled commit and clears the serial that callbacks are matched against.
        drawingAttributes = pennableLayout.getDrawingAttributes();
        messageHandler.removeMessages(MSG_COMMIT);
        requestSerial = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (recognizer != null) {
            // Passes the new height as the first and third values and half of it as the second,
            // e.g. h = 120 gives (120, 60, 120).
            recognizer.setPositionAndScaleIndicator(h, h/2, h);
        }
    }

    private static final int MSG_COMMIT = 1;
    private static final long commitDelayMs = 500;

    private Strokes recognizedStrokes;
    private long recognizeStartTime = 0;

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COMMIT) {
                String result = (String)msg.obj;
                commitRecognizedText(result);
            }
        }
    };

    // return values are status flags of the handwriting listener
    private HandwritingEventListener handwritingListener = new AbstractHandwritingEventListener() {
        // Bounding box of every point of the current stroke, used to decide whether it is a tap.
        private RectF strokeBounds = new RectF();
        private boolean tapCandidate = true;
        private PointF downPoint = new PointF();

        @Override
        public int onStrokeStart(PendingStrokes pending, PointF point) {
            strokeActive = true;

            // Each stroke starts as a tap with a zero-size box at the down point.
            tapCandidate = true;
            strokeBounds.set(point.x, point.y, point.x, point.y);
            downPoint.set(point.x, point.y);
            return 18;
        }

        @Override
        public int onPenMove(MotionEvent event) {
            // Once a stroke has left the tap box, it is never tested again for the rest of that
            // stroke.
            if (tapCandidate) {
                int n = event.getHistorySize();
                for (int i = 0; i < n; i++) {
                    strokeBounds.union(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                strokeBounds.union(event.getX(), event.getY());
                // Stays a tap only while the box is under 5 px in both directions, e.g. points
                // (10,10) and (13,12) give 3 by 2 and stay a tap, while adding (16,12) gives a
                // width of 6 and ends it.
                tapCandidate = strokeBounds.width() < tapSlop && strokeBounds.height() < tapSlop;

                int returnStatus = 2;
                if (tapCandidate) {
                    returnStatus |= 0x30;
                    // While still a tap, the latest point becomes the caret target and any pending
                    // commit is cancelled.
                    downPoint.set(event.getX(), event.getY());
                    messageHandler.removeMessages(MSG_COMMIT);
                }
                return returnStatus;
            }
            return 2;
        }

        @Override
        public int onStrokeEnd(PendingStrokes pending) {
            if (recognizer != null) {
                if (tapCandidate) {
                    int offset = editText.getOffsetForPosition(downPoint.x, downPoint.y);
                    int selStart = editText.getSelectionStart();
                    // A tap that lands on the current caret position falls through and is
                    // recognized like any other stroke.
                    if (selStart != offset) {
                        editText.setSelection(offset);
                        return 1;
                    }
                }

                strokeActive = false;
                pendingStrokes = pending;
                // Recognition works on a copy, so strokes added later do not change the request.
                // The copy is also what gets removed from the pending set on commit.
                recognizedStrokes = pendingStrokes.getStrokes().getCopy();
                recognizeStartTime = SystemClock.elapsedRealtime();
                requestSerial = recognizer.recognizeSentence(
                            recognizedStrokes, recognizerCallback, myHandler);
                return 2;
            }
            return 1;
        }
    };

    public void showSoftInput(boolean fShow) {
        InputMethodManager inputManager = (InputMethodManager) 
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (fShow) {
            // If the direct request is refused, forces the keyboard by toggling it through the
            // window token.
            if (!inputManager.showSoftInput(editText, 0)) {
                inputManager.toggleSoftInputFromWindow(getWindowToken(), 
                            InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    private void initViews(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The EditText is added first so the ink overlay, added next, is drawn above it and sees
        // touches first.
        addView(editText, layoutParams);
        EditorInfo editorInfo = new EditorInfo();
        // The connection comes from the EditText itself, with a fresh EditorInfo, and is later
        // used to commit recognized text.
        inputConnection = editText.onCreateInputConnection(editorInfo);

        pennableLayout = new PennableLayout(getContext());
        pennableLayout.setStoreSupported(false);
        addView(pennableLayout, layoutParams);
        handwritingEnabled = true;
        pennableLayout.setHandwritingEventListener(handwritingListener);

        Paint textPaint = editText.getPaint();
        Typeface typeface = TypefaceUtil.getDefaultTypeface();
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }

        // TextView.setTextSize(float) reads the value as scaled pixels, so this is 30 sp.
        editText.setTextSize(textSize);
        pennableLayout.getDrawingAttributes().setWidth(strokeWidth);

        recognizer = InkFactory.createRecognizer();
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the recognizer when the view is garbage-collected.
        releaseRecognizer();
        super.finalize();
    }

    private void releaseRecognizer() {
        if (recognizer != null) {
            recognizer.stop();
            recognizer = null;
        }
    }

    private void commitRecognizedText(String result) {
        // The cursor position 1 in commitText places the caret just after the inserted text.
        inputConnection.commitText(result, 1);
        // recognizedStrokes and pendingStrokes are assigned together at stroke end, so
        // pendingStrokes is set whenever this branch runs.
        if (recognizedStrokes != null) {
            pendingStrokes.remove(recognizedStrokes);
            recognizedStrokes = null;
        }
        requestSerial = 0;
    }

    private class RecognizerCallBack extends Recognizer.AbstractCallback {
        @Override
        public void completed(int id, String result) {
          if (!strokeActive && requestSerial == id) {
            // Waits out the rest of the 500 ms since the stroke ended. A result that takes 200 ms
            // is posted 300 ms later, while one that takes 600 ms gives -100 and is committed at
            // once.
            long delay = commitDelayMs - (SystemClock.elapsedRealtime() - recognizeStartTime);
            if (delay <= 0) {
                commitRecognizedText(result);
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_COMMIT;
                msg.obj = result;
                messageHandler.sendMessageDelayed(msg, delay);
            }
          }
        }
    }
}
