/*
 * Turns handwriting on the text layer of an ink editor into editable text. Finished strokes go to
 * an asynchronous recognizer, and the result comes back through a Handler no sooner than a minimum
 * delay after the request. It then becomes laid-out text, text inserted at a marked spot, or a
 * delete or insert gesture. A single shared Intent2 records the pending edit (mode, node and
 * character range) and is read by nearly every method, so stroke handling, recognition results,
 * the candidate popup and erasing all move through its modes and end in handleIntent, which
 * applies the edit and resets it. A tap on a recognized character opens a popup of alternative
 * characters, and picking one replaces that character.
 */
package com.elnovex.widget.ink;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.content.ink.Recognizer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.util.Helper;
import com.elnovex.util.Log;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.inkBrowser.node.CandidateText;
import com.elnovex.widget.inkBrowser.node.TextNode;
import com.elnovex.widget.inkBrowser.node.TextSpans;
import com.elnovex.widget.inkBrowser.node.TextStyleNode;

import java.util.List;

/**
 * Implements CandidateListener so the popup it creates reports picks back to onCandidateSelected.
 */
public final class SpannedTextShape extends StrokeShapeTool implements CandidatePopup.CandidateListener {
    private static final String LOG_TAG = "SpannedTextShape";
    /**
     * Minimum time between sending a recognition request and applying its result; charCandidate
     * delays delivery by whatever part of this is left.
     */
    private static final long RECOGNIZE_DELAY_MS = 600L;

    private static final int MSG_RECOGNIZED = 1;
    private static final int MSG_HIDE_TIP = 2;

    /**
     * Value of requestSerial while no request is outstanding; charCandidate drops any result that
     * arrives while it holds this value.
     */
    private static final int NO_REQUEST = -1;

    public static final String SHAPE_NAME = LOG_TAG;

    // ///////////////////////////////////////////////////////////////////////////
    // Members
    // ///////////////////////////////////////////////////////////////////////////

    private ShapeHost shapeHost;
    /**
     * Passed to the recognizer with every recognizeSentence call, together with callback.
     */
    private final Recognizer.Handler recognizerHandler = new Recognizer.Handler();
    private Recognizer recognizer;
    private RecognizerCallback callback;
    /**
     * Serial returned by the latest recognizeSentence call; a result is applied only if its serial
     * still equals this.
     */
    private int requestSerial = NO_REQUEST;
    /**
     * Elapsed-realtime timestamp of the latest request, used to compute the remaining delivery
     * delay.
     */
    private long lastRequestTime = 0L;
    /**
     * The strokes last taken from pendingStrokes; recognition results lay out, test and remove
     * this set.
     */
    private Strokes strokes = null;
    /**
     * The one pending-edit state shared by every handler in this tool.
     */
    Intent2 intent = new Intent2();
    private CandidatePopup candidateWindow = null;
    /**
     * True from sendRecognition until onRecognizeResult; while set, a delayed MSG_HIDE_TIP leaves
     * the cursor shown.
     */
    private boolean recognizing = false;
    /**
     * Set while recognition, candidate selection or a marked selection is pending; it stops
     * onTouch from scrolling, and handleIntent and dismissCandidates clear it.
     */
    private boolean inputBlocked = false;
    private boolean candidatesShown = false;
    /**
     * Scratch point reused by eraseAlong and tryEditCandidates to avoid allocating on each event.
     */
    private PointF tempPoint = new PointF();
    private boolean textVisible = true;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this tool; results and cursor hiding are applied on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RECOGNIZED:
                // Results that arrive while a stroke is being drawn, or that belong to an older
                // request, are dropped.
                if (!drawing && msg.arg1 == requestSerial) {
                    String[][] result = (String[][]) msg.obj;
                    onRecognizeResult(result);
                }
                break;

            case MSG_HIDE_TIP:
                // Hide the cursor only if no recognition is in flight.
                if (shapeHost != null && !recognizing) {
                    shapeHost.getCursor().setShown(false);
                }
                break;

            default:
                break;
            }
        }

    };

    public SpannedTextShape(EditorContext editor) {
        super(editor);

        // The recognizer lives until onFinish stops it and clears the field.
        recognizer = InkFactory.createRecognizer();
        callback = new RecognizerCallback();
        // Builds or refreshes the text layer node and creates shapeHost, which most other methods
        // use.
        initTextLayer();
    }

    public ShapeHost getShapeHost() {
        return shapeHost;
    }

    public void onTextRecognized(String rogText, String[] candidates) {
        // A non-empty result replaces the intent's text and candidates; with no edit pending, it
        // becomes a plain layout of the strokes.
        if (rogText != null && rogText.length() > 0) {
            intent.text = rogText;
            intent.candidates = candidates;
            if (intent.mode == Intent2.MODE_NONE) {
                intent.mode = Intent2.MODE_LAYOUT_TEXT;
            }
        }
        // Insert mode, set by matchInsertMarker: the recognized text goes into the existing node
        // at intent.start instead of being laid out as a new item.
        if (intent.mode == Intent2.MODE_INSERT_TEXT && intent.text != null) {
            final TextNode node = intent.node;
            final CandidateText text = node.getText();
            final CandidateText newText = text.copy();

            // New characters take the host's current scale, color and font family so they match
            // the surrounding text.
            final CandidateText content = CandidateText.CandidateTextFactory.createStyled(intent.text,
                    shapeHost.getScale(), shapeHost.getTextColor(), shapeHost.getFontFamily());
            newText.insert(intent.start, content);

            int strlen = intent.text.length();
            // Each inserted character keeps its own alternatives, which lets a later tap on it
            // open the candidate popup; for example, text "ac" from candidates {"ab","cd"} stores
            // ab for index start and cd for start+1.
            for (int i = 0; i < strlen; i++) {
                newText.setCandidates(intent.start + i, intent.candidates[i].toCharArray());
            }
            shapeHost.replaceText(node, newText);
            // Re-marking puts the intent back into MODE_WAITING_INPUT, so the user can keep
            // writing into the same spot.
            markSelection(intent.node, intent.start, intent.end);
        } else {
            // Any other mode, or insert mode with no text, is finished by handleIntent, which lays
            // out or clears markers and then resets the intent.
            handleIntent(intent);
        }

    }

    public void setInputEnabled(boolean enable) {
        inputBlocked = !enable;
    }

    /**
     * Starts or ends text editing; ending it closes the candidates and hides the caret.
     */
    public void setEditing(boolean editing) {
        if (!editing) {
            // A marked selection still waiting for input is closed, and its markers removed,
            // before editing ends.
            if (intent.mode == Intent2.MODE_WAITING_INPUT) {
                handleIntent(intent);
            }
            dismissCandidates();
        }
        getShapeHost().getCursor().setShown(editing);
    }

    @Override
    protected int onStrokeStart(PointF point) {
        int result = 0;
        // A new stroke cancels any pending delayed cursor hide.
        handler.removeMessages(MSG_HIDE_TIP);
        if (candidatesShown) {
            dismissCandidates();
            result = 1;
        } else if (shapeHost != null && !shapeHost.getCursor().isVisible() && !isBusy()) {
            shapeHost.scrollBy(point.x, point.y);
        }
        return result;
    }

    @Override
    protected int handlePendingStrokes(Strokes inputStrokes) {
        int control = 1;
        // Works on the strokes from getCopy(), kept in the strokes field so the later result is
        // matched against this set.
        strokes = pendingStrokes.getStrokes().getCopy();
        List<Stroke> lists = strokes.getStrokeData();

        Log.i(LOG_TAG, " onStrokeEnd() : " + intent);

        if (intent.mode == Intent2.MODE_NONE) {
            // A single tap on a character that has alternatives opens the popup and skips
            // recognition.
            if (lists.size() == 1) {
                Stroke stroke = lists.get(0);
                if (tryEditCandidates(stroke)) {
                    return control;
                }
            }
            sendRecognition(strokes);
            control = 2;
        } else if (intent.mode == Intent2.MODE_WAITING_INPUT) {
            // While a selection waits, a single stroke on an insert marker starts recognition for
            // insertion; a tap on a character opens its alternatives.
            if (lists.size() == 1) {
                Stroke stroke = lists.get(0);
                if (matchInsertMarker(stroke)) {
                    sendRecognition(strokes);
                    return 2;
                } else if (tryEditCandidates(stroke)) {
                    return control;
                }
            }
            // Any other input ends the waiting selection and strips its markers without
            // recognizing it.
            handleIntent(intent);
        } else if (intent.mode == Intent2.MODE_INSERT_TEXT) {
            sendRecognition(strokes);
            control = 2;
        }

        return control;
    }

    protected void onRecognizeResult(String[][] result) {
        Log.i(LOG_TAG, " onResponseRecognizer() : " + intent);
        // Cleared first so a delayed MSG_HIDE_TIP can hide the cursor again.
        recognizing = false;

        final List<Stroke> lists = strokes.getStrokeData();

        // With no edit pending, a lone stroke is first tested as a delete or insert gesture; a
        // match removes the stroke from the pending set and skips the text result.
        if (intent.mode == Intent2.MODE_NONE && lists.size() == 1) {
            final Stroke stroke = lists.get(0);
            if (tryDelete(stroke) || tryInsert(stroke)) {
                if (strokes != null)
                    pendingStrokes.remove(strokes);

                shapeHost.getCursor().setShown(false);
                return;
            }
        }

        commitRecognition(result);
    }

    @Override
    public void onCandidateSelected(char selectedChar) {
        // A pick counts only while candidate editing is active; handleIntent applies it and closes
        // the popup.
        if (intent.mode == Intent2.MODE_EDIT_CANDIDATES) {
            intent.selectedChar = selectedChar;
            handleIntent(intent);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (recognizer != null) {
            // Stopping and nulling the recognizer ends this tool's use of it; sendRecognition
            // would fail after this.
            recognizer.stop();
            recognizer = null;
        }
    }

    @Override
    public void reset() {
        // Finishes whatever edit is pending according to the current mode and returns the intent
        // to its idle state.
        handleIntent(intent);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        boolean handled = false;
        // A pen coming back into hover range cancels a scheduled cursor hide.
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
            handler.removeMessages(MSG_HIDE_TIP);
        }
        if (shapeHost != null) {
            // Eraser contact, or any pending edit, hides the cursor and consumes the event.
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER || isBusy()) {
                shapeHost.getCursor().setShown(false);
                handled = true; // true means input is blocked here
            } else {
                // Leaving hover range with no edit pending hides the visible cursor after 100 ms,
                // unless the pen returns first.
                if (intent.mode == Intent2.MODE_NONE
                        && event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT
                        && shapeHost.getCursor().isVisible()) {
                    handler.removeMessages(MSG_HIDE_TIP);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 100);
                }
                if (!isInputSuppressed()) {
                    shapeHost.scrollBy(event.getX(), event.getY());
                }
                // The event is consumed whenever a host exists, even if it did not scroll.
                handled = true;
            }
        }

        return handled;
    }

    private boolean isBusy() {
        // Busy while an edit is in progress or while no text layer node exists yet.
        return intent.mode == Intent2.MODE_EDIT_CANDIDATES ||
                intent.mode == Intent2.MODE_INSERT_TEXT ||
                intent.mode == Intent2.MODE_WAITING_INPUT ||
                editor.getInk().getTextLayerNode() == null;
    }

    private boolean isInputSuppressed() {
        // Scrolling follows the pen except while input is blocked or recognized text is being laid
        // out.
        return inputBlocked || intent.mode == Intent2.MODE_LAYOUT_TEXT;
    }

    /**
     * Rebuilds the text layer only when a style attribute, the padding or the page size differs
     * from what the node holds.
     */
    public void updateTextLayer() {
        InkObject ink = editor.getInk();
        if (ink.isReady()) {
            final float fontSize = context.getStyleState().getTextSize();
            final float ascent = context.getStyleState().getAscent();
            final int fontStyle = context.getStyleState().getFlags();
            final String fontName = context.getStyleState().getFontFamily();
            // These spacing values must match those written in initTextLayer; otherwise every call
            // would see a change and rebuild the layer.
            final float spaceMult = 1.3f;
            final float spaceAdd = 3f;

            final float pageWidth = editor.getBrowser().getWidth();
            final float pageheight = editor.getBrowser().getHeight();
            final RectF rect = context.getStyleState().getBounds();

            TextStyleNode tln = ink.getTextLayerNode();
            if (tln != null) {
                boolean change = tln.getFontFamily() != fontName || tln.getAscent() != ascent
                        || tln.getSpacingAdd() != spaceAdd || tln.getSpacingMult() != spaceMult
                        || tln.getFontSize() != fontSize || tln.getFontStyle() != fontStyle || pageWidth != tln.getWidth()
                        || pageheight != tln.getHeight();
                if (!change) {
                    // Padding is compared edge by edge only when every other attribute is
                    // unchanged.
                    RectF r = tln.getPadding();
                    change = r.left != rect.left || r.right != rect.right
                            || r.bottom != rect.bottom || r.top != rect.top;
                }
                if (change) {
                    initTextLayer();
                }
            } else {
                initTextLayer();
            }
        }
    }

    /**
     * This creates the text layer node if it is missing and applies the default style and page
     * size. It always replaces shapeHost, even when the ink is not ready.
     */
    private void initTextLayer() {
        InkObject ink = editor.getInk();
        if (ink.isReady()) {
            TextStyleNode tln = ink.getTextLayerNode();
            if (tln == null) {
                tln = new TextStyleNode();
                // A new node is attached under the GVT root and registered as the ink's text layer
                // before it is styled.
                ink.getGVTTree().getRoot().add(tln);
                ink.setTextLayerNode(tln);
            }

            tln.setAscent(context.getStyleState().getAscent());
            tln.setFontFamily(context.getStyleState().getFontFamily());
            tln.setFontSize(context.getStyleState().getTextSize());
            tln.setFontStyle(context.getStyleState().getFlags());
            // Line spacing is 1.3 times the line height plus 3 units; updateTextLayer compares
            // against these same numbers.
            tln.setSpacingAdd(3f);
            tln.setSpacingMult(1.3f);
            tln.setPadding(context.getStyleState().getBounds());
            tln.setHeight(editor.getBrowser().getHeight());
            tln.setWidth(editor.getBrowser().getWidth());
            // Reapplies the current visibility flag to the layer, so a rebuilt layer does not lose
            // a hidden state.
            applyTextVisibility();
        }
        shapeHost = new TextInsertHandler(editor);
    }

    @Override
    protected void eraseAlong(MotionEvent event) {
        tempPoint.x = event.getX();
        tempPoint.y = event.getY();
        // The screen point is mapped into ink coordinates with the inverse view matrix before hit
        // testing.
        Helper.transform(editor.inverseViewMatrix, tempPoint, tempPoint);

        TextNode eraseNode = shapeHost.eraseCharAt(tempPoint.x, tempPoint.y);
        if (eraseNode != null) {
            // Erasing in a different node first closes the edit on the old node: it is redrawn and
            // its insert markers are removed.
            if (intent.node != null && intent.node != eraseNode) {
                RectF r = intent.node.getGeometryBounds();
                intent.node.invalidate();
                editor.invalidateArea(r);

                final CandidateText text = intent.node.getText();
                CandidateText newText = text.stripMarkers();
                if (text != newText) {
                    shapeHost.replaceText(intent.node, newText);
                }
            }

            if (eraseNode.mStatus == 4) {
                // erased all content, then quit edit mode
                handleIntent(intent);
            } else {
                // Erasing part of a node starts a waiting selection over the previous intent range
                // and blocks input.
                markSelection(eraseNode, intent.start, intent.end);
                hideEditorBubble();
            }
        }
    }

    public void insertText(int x, int y, String str) {
        // The existing text layer is discarded first, so the new node is placed in a freshly built
        // layer.
        clearTextLayer();
        if (this.shapeHost != null) {
            final CandidateText content = CandidateText.CandidateTextFactory.createStyled(str,
                    shapeHost.getScale(), shapeHost.getTextColor(), shapeHost.getFontFamily());
            // x and y become the text's offset within the layer.
            content.setOffset(x, y);
            TextNode node = new TextNode();
            // New nodes follow the current visibility flag, so hidden text stays hidden.
            node.setVisible(textVisible);
            node.setText(content);
            shapeHost.addItem(node);
        }
    }

    public void setTextVisible(boolean visiable) {
        this.textVisible = visiable;
        this.applyTextVisibility();
    }

    private void applyTextVisibility() {
        if (this.editor != null) {
            final InkObject ink = editor.getInk();
            if (ink != null) {
                final TextStyleNode textLayer = ink.getTextLayerNode();
                if (textLayer != null) {
                    textLayer.setVisible(textVisible);
                    textLayer.invalidate();
                    // Passes a null area to invalidateArea.
                    editor.invalidateArea((RectF) null);
                }
            }
        }
    }

    /**
     * Detaches the current text layer node and clears the ink's reference, then initTextLayer
     * builds a new layer and a new shapeHost.
     */
    public void clearTextLayer() {
        if (this.editor != null) {
            final InkObject ink = editor.getInk();
            if (ink == null)
                return;
            final TextStyleNode node = ink.getTextLayerNode();
            if (node != null)
                ink.updateShapeNode(node, 3, false);
            ink.setTextLayerNode(null);
        }
        initTextLayer();
    }

    protected void handleIntent(Intent2 action) {
        switch (action.mode) {
        case Intent2.MODE_LAYOUT_TEXT:
            if (action.text != null)
                shapeHost.insertStrokes(strokes, action.text, action.candidates);
            break;

        case Intent2.MODE_INSERT_TEXT:
        case Intent2.MODE_WAITING_INPUT:
            intent.node.invalidate();

            final CandidateText text = intent.node.getText();
            // Removes the insert markers; the node is replaced only when stripping produced a
            // different text object.
            CandidateText newText = text.stripMarkers();
            if (text != newText) {
                shapeHost.replaceText(intent.node, newText);
            }
            break;

        case Intent2.MODE_EDIT_CANDIDATES:
            // A selected character of 0 means nothing was picked, so the text is left as it was.
            if (intent.selectedChar != 0) {
                intent.node.invalidate();

                final TextNode node = intent.node;
                newText = node.getText().copy();
                // Replaces the range set by tryEditCandidates, one character, with the picked
                // character.
                newText.replace(intent.start, intent.end, "" + intent.selectedChar);
                shapeHost.replaceText(node, newText);

                intent.selectedChar = 0;
            }
            // dismissCandidates resets the intent; in this mode that restores any saved waiting
            // selection, which is then finished by a nested handleIntent.
            dismissCandidates();
            break;

        default:
            break;
        }
        // Every path ends by resetting the intent and unblocking input.
        action.reset();
        inputBlocked = false;
    }

    private boolean matchInsertMarker(Stroke stroke) {
        boolean matched = true;
        // Tests the character under the center of the stroke's bounding box.
        RectF r = new RectF(stroke.getBoundingBox());
        centerPoint.x = (r.left + r.right) / 2;
        centerPoint.y = (r.top + r.bottom) / 2;
        TextNode textNode = shapeHost.itemAt(centerPoint);
        if (textNode != null) {

            int offset = shapeHost.hitTest(textNode, centerPoint, true);
            // A miss, or an offset past the end of the text, means the stroke is not on a marker.
            if (offset < 0 || offset >= textNode.getText().length()) {
                return false;
            }

            // U+007F marks a pending insert position
            char ch = textNode.getText().charAt(offset);
            if (ch == '\u007f') {
                // Walks back over consecutive markers so start is the first one; for example, in a
                // b M M c (M the marker) a hit at 3 steps to 1 and gives start 2.
                offset--;
                while (offset >= 0 && textNode.getText().charAt(offset) == '\u007f') {
                    offset--;
                }
                intent.mode = Intent2.MODE_INSERT_TEXT;
                intent.start = offset + 1;
                return matched;
            }
        }
        return false;
    }

    private boolean tryDelete(Stroke stroke) {
        boolean matched = true;
        // Only a stroke recognized as a delete symbol is mapped to a character range.
        if (Helper.isDeleteSymbol(stroke)) {
            RectF r = new RectF(stroke.getBoundingBox());

            centerPoint.x = (r.left + r.right) / 2;
            centerPoint.y = (r.top + r.bottom) / 2;

            TextNode textNode = shapeHost.itemAt(centerPoint);

            // Both ends are probed 10 units inside the stroke box, so the edges of the scribble do
            // not catch neighbouring characters.
            float tolerate = 10.0f;
            if (textNode != null) {

                centerPoint.x = r.left + tolerate;
                int start = shapeHost.hitTest(textNode, centerPoint, true);
                if (start >= 0) {
                    centerPoint.x = r.right - tolerate;
                    int end = shapeHost.hitTest(textNode, centerPoint, true);

                    // The end is made exclusive and never allowed before start; for example, hits
                    // 2 and 4 erase [2,5), and an end miss of -1 gives the empty range
                    // [start,start).
                    if (++end < start) {
                        end = start;
                    }

                    shapeHost.eraseRange(textNode, start, end);
                    if (textNode.mStatus != 4) {
                        markSelection(textNode, start, end);
                    } else {
                        // deleted all content, then quit edit mode
                        handleIntent(intent);
                    }
                    return matched;
                }
            }
        }
        return false;
    }

    private boolean tryInsert(Stroke stroke) {
        boolean matched = true;
        // A non-null point means the stroke is an insert symbol, and gives the place to insert.
        PointF insertPoint = Helper.isInsertSymbol(stroke);

        if (insertPoint != null) {
            TextNode textNode = shapeHost.itemAt(insertPoint);

            if (textNode != null) {
                int start = shapeHost.hitTest(textNode, insertPoint, true);

                if (start >= 0) {
                    CandidateText newText = textNode.getText().copy();
                    final float shift = textNode.getLayerAscent();
                    // Two marker characters hold the insert position; each gets its own underline
                    // span, shifted by the layer ascent, to draw the slot.
                    newText.insert(start, "\u007f\u007f");
                    newText.setSpan(new TextSpans.UnderlineSpan2(shift), start, start + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newText.setSpan(new TextSpans.UnderlineSpan2(shift), start + 1, start + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shapeHost.replaceText(textNode, newText);
                    // The two markers become the waiting selection, so later writing on them is
                    // recognized and inserted there.
                    markSelection(textNode, start, start + 2);
                    return matched;
                }
            }
        }
        return false;
    }

    private boolean tryEditCandidates(Stroke stroke) {
        boolean matched = false;
        // Only a tap-like stroke opens the candidate list.
        if (Helper.isPointTouch(stroke)) {
            RectF r = stroke.getBoundingBox();
            tempPoint.x = (r.left + r.right) / 2;
            tempPoint.y = (r.top + r.bottom) / 2;

            TextNode node = shapeHost.itemAt(tempPoint);

            if (node != null) {
                // Unlike the other hit tests, this one passes false as the last argument.
                int offset = shapeHost.hitTest(node, tempPoint, false);
                if (offset != -1) {
                    char[] candidates = node.getText().getCandidates(offset);
                    if (candidates != null && candidates.length > 0) {
                        intent.mode = Intent2.MODE_EDIT_CANDIDATES;
                        intent.start = offset;
                        intent.end = offset + 1;
                        intent.node = node;

                        // Works on a copy so the reordering below does not change the node's
                        // stored candidates.
                        char[] ch = new char[candidates.length];
                        System.arraycopy(candidates, 0, ch, 0, candidates.length);

                        char c = node.getText().charAt(offset);

                        // move the current character to the front of the list
                        for (int i = 0; i < ch.length; i++) {
                            if (c == ch[i]) {
                                ch[i] = ch[0];
                                ch[0] = c;
                                break;
                            }
                        }

                        matched = true;

                        RectF area = node.getCharBounds(offset);
                        showCandidates(ch, area);
                    }
                }
            }

        }
        return matched;
    }

    private void showCandidates(char[] candidates, RectF area) {
        // The popup is created once and reused; showing it again first removes the visible
        // instance.
        if (candidateWindow == null) {
            candidateWindow = new CandidatePopup(editor.getContext());
            candidateWindow.setListener(this);
        } else if (candidatesShown) {
            dismissCandidates();
        }
        // Input stays blocked until a pick or dismissal runs handleIntent or dismissCandidates.
        inputBlocked = true;

        shapeHost.getCursor().setShown(false);
        candidateWindow.setTransform(editor.viewMatrix);
        // The popup is placed from the character bounds, the view matrix and the host's top
        // padding and inner right edge.
        candidateWindow.show(candidates, area, shapeHost.getPaddingTop(), shapeHost.getInnerRight());
        editor.addView(candidateWindow);
        candidatesShown = true;
    }

    private void dismissCandidates() {
        if (candidatesShown) {
            if (editor != null && candidateWindow != null) {
                editor.removeView(candidateWindow);
            }
            candidatesShown = false;
        }

        // Resetting in candidate mode restores a saved waiting selection, and the restored mode is
        // then finished by handleIntent; in other modes the reset leaves MODE_NONE and nothing
        // more is done.
        intent.reset();
        if (intent.mode != Intent2.MODE_NONE) {
            handleIntent(intent);
        }
        inputBlocked = false;
    }

    private void hideEditorBubble() {
        inputBlocked = true;
        getShapeHost().getCursor().setShown(false);
    }

    private void sendRecognition(Strokes strokes) {
        inputBlocked = true;
        lastRequestTime = SystemClock.elapsedRealtime();
        recognizing = true;
        // The returned serial is kept so only this request's result is applied.
        requestSerial = recognizer.recognizeSentence(strokes, callback, recognizerHandler);
    }

    private void markSelection(TextNode node, int start, int end) {
        RectF dirty = node.getGeometryBounds();
        shapeHost.getCursor().setShown(false);

        final float ascent = shapeHost.getAscent();
        // The dirty area is widened by the ascent above and below so underlines and markers are
        // redrawn as well.
        editor.invalidateRect(dirty.left, dirty.top - ascent, dirty.right, dirty.bottom + ascent);

        intent.node = node;
        intent.start = start;
        intent.end = end;
        intent.mode = Intent2.MODE_WAITING_INPUT;

        // Snapshots this selection so that candidate editing started from it can return to it when
        // reset.
        intent.saveState();
    }

    private void commitRecognition(String[][] result) {
        inputBlocked = false;
        String str = null;
        String[] candidates = null;
        // Only the first row of results is used; a null or empty result leaves text and candidates
        // null, which ends the pending edit without laying out text.
        if (result != null && result.length > 0 && result[0] != null) {
            int len = result[0].length;
            candidates = new String[len];
            char[] text = new char[len];
            // the first character of each candidate string forms the recognized text
            for (int i = 0; i < len; i++) {
                String s = result[0][i];
                // For example, row {"ab","cd"} yields text "ac", with candidates "ab" and "cd".
                text[i] = s.charAt(0);
                candidates[i] = s;
            }
            str = new String(text);
        }
        // Clearing the serial before applying the result makes later callbacks for this request be
        // ignored.
        requestSerial = NO_REQUEST;
        onTextRecognized(str, candidates);
        if (strokes != null) {
            // The recognized strokes leave the pending set after their text has been applied.
            pendingStrokes.remove(strokes);
        }
    }

    /**
     * Asks the recognizer only for per-character candidates; the other result kinds are declined
     * and their callbacks do nothing.
     */
    private class RecognizerCallback extends Recognizer.AbstractCallback {

        @Override
        public boolean wantsCharCandidate(int requestSerial) {
            return true;
        }

        @Override
        public boolean wantsSegments(int requestSerial) {
            return false;
        }

        @Override
        public boolean wantsCandidate(int requestSerial) {
            return false;
        }

        @Override
        public void charCandidate(int rs, String[][] result) {
            // Only the newest result stays queued; an earlier one not yet delivered is discarded.
            handler.removeMessages(MSG_RECOGNIZED);
            if (!drawing && requestSerial == rs && requestSerial != NO_REQUEST) {
                Message msg = Message.obtain();
                msg.arg1 = rs;
                msg.obj = result;
                msg.what = MSG_RECOGNIZED;

                // deliver the result no sooner than RECOGNIZE_DELAY_MS after the request
                final long waiting = RECOGNIZE_DELAY_MS
                        - (SystemClock.elapsedRealtime() - lastRequestTime);

                if (waiting > 0) {
                    handler.sendMessageDelayed(msg, waiting);
                } else {
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void canceled(int requestSerial) {
        }

        @Override
        public void completed(int requestSerial, String result) {

        }

        @Override
        public void candidate(int requestSerial, String[] result) {

        }

    }

    /**
     * Holds the pending edit: mode, target node, character range [start, end), recognized text
     * with per-character candidates, and one saved snapshot.
     */
    static class Intent2 implements Cloneable {

        /** No pending edit */
        public static final int MODE_NONE = 0;

        /** Layout the recognized text */
        public static final int MODE_LAYOUT_TEXT = 1;

        /** After marking text for inserting or deleting, wait for further input */
        public static final int MODE_WAITING_INPUT = 3;

        /** Choosing a character from the candidate list, and replace the old one */
        public static final int MODE_EDIT_CANDIDATES = 5;

        /** Input a word at selected position, using recognizer result */
        public static final int MODE_INSERT_TEXT = 6;

        public int mode;
        public int start;
        public int end;

        public TextNode node;
        public PointF pointA, pointB;
        public String text;
        public String[] candidates;

        /**
         * When change to edit character mode, a operation of character
         * replacement is pending, with a selected character
         */
        public char selectedChar = (char) 0;

        /**
         * Snapshot from saveState; reset and restoreState consume it when leaving candidate
         * editing.
         */
        private SpannedTextShape.Intent2 savedState = null;

        public Intent2() {
            reset();
        }

        @Override
        public String toString() {
            String s;
            switch (mode) {
            case MODE_LAYOUT_TEXT:
                s = "INTENT_LAYOUT_TEXT";
                break;

            case MODE_WAITING_INPUT:
                s = "INTENT_WAITING_INPUT_TEXT";
                break;

            case MODE_EDIT_CANDIDATES:
                s = "INTENT_EDIT_CANDIDATES";
                break;

            case MODE_INSERT_TEXT:
                s = "INTENT_INSERT_TEXT";
                break;

            default:
                s = "INTENT_UNDEFINED";
            }

            // Used in log lines; MODE_NONE falls through to the undefined label.
            return "[ intent = " + s + "]";
        }

        /**
         * start and end are not cleared, so a later step can reuse the last range.
         */
        public void reset() {
            node = null;
            text = null;
            candidates = null;
            // Leaving candidate editing returns to the snapshot taken by markSelection, if there
            // is one, instead of going idle.
            if (mode == MODE_EDIT_CANDIDATES && savedState != null) {
                restoreState();
            } else {
                mode = MODE_NONE;
            }
        }

        public void saveState() {
            SpannedTextShape.Intent2 action = new SpannedTextShape.Intent2();
            action.mode = mode;
            action.start = start;
            // The snapshot shares the candidates array, node and points with this intent rather
            // than copying them.
            action.candidates = candidates;
            action.end = end;
            action.node = node;
            action.pointA = pointA;
            action.pointB = pointB;
            action.text = text;
            action.selectedChar = selectedChar;

            savedState = action;
        }

        public void restoreState() {
            if (savedState != null) {
                mode = savedState.mode;
                start = savedState.start;
                candidates = savedState.candidates;
                end = savedState.end;
                node = savedState.node;
                pointA = savedState.pointA;
                pointB = savedState.pointB;
                text = savedState.text;
                selectedChar = savedState.selectedChar;

                // A snapshot is restored only once; a later reset goes back to MODE_NONE.
                savedState = null;
            } else {
                // With no snapshot, reset sets MODE_NONE when the mode is candidate editing, so
                // this does not recurse.
                reset();
            }
        }
    }

}
