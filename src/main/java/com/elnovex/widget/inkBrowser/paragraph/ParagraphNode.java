/*
 * Holds one paragraph as two parallel editables: a text editable in edit mode 0 and a stroke
 * editable in edit mode 1. The parent ParagraphsNode lays out each editable on its own. Edits
 * through setRuns, insertRuns and deleteBefore go to both editables so their offsets stay aligned,
 * and they mark the paragraph dirty in ParagraphCache. displayMode picks which layouts are drawn,
 * measured, hit tested and returned. Layouts are rebuilt by relayout, either directly or lazily
 * through refreshIfDirty after setDirty(true). Changes in the text editable come back through
 * onChanged, which asks the parent to mark this paragraph.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;

import com.elnovex.pennable.text.Paragraph;
import com.elnovex.pennable.text.TextException;
import com.elnovex.pennable.text.TextRun;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ContainerNode;

import java.util.Iterator;
import java.util.List;

/**
 * Paragraph node that keeps its text and its ink strokes in two separate
 * editables and lays each of them out on its own.
 *
 * @see ParagraphEditable
 * @see ParagraphsNode
 */
public class ParagraphNode extends AbstractGraphicsNode implements Paragraph,
	ParagraphEditable.ParagraphListener
{

    private static final String TAG = "ParagraphNode";
    private static final int DEFAULT_MODE = 2;

    // 0: text only, 1: strokes only, 2: strokes above text
    private int displayMode = 1;
    /**
     * Set by updateBounds: the width always comes from the text layout and the height from the
     * layouts the display mode selects. getPrimitiveBounds returns this same instance, so a caller
     * holding it sees later updates.
     */
    private RectF bounds = new RectF();
    /**
     * Changed only through setDirty and consumed by refreshIfDirty before painting, measuring or
     * getLayouts.
     */
    private boolean dirty = false;
    private ParagraphEditable textEditable;
    private ParagraphEditable strokeEditable;
    private Layout textLayout;
    private Layout strokeLayout;
    /**
     * Vertical position set through setOffsetY; hitTest reads it to find the bottom of the stroke
     * band.
     */
    private float offset;
    private Paint paint = new Paint();
    public void setDirty(boolean dirty) {
	this.dirty = dirty;
    }
    /**
     * Rebuilds the layouts only when setDirty(true) was called since the last rebuild, then clears
     * the flag.
     */
    private void refreshIfDirty() {
	if (dirty) {
	    relayout();
	    dirty = false;
	}
    }

    public ParagraphNode() {

    }

    /**
     * The given editable becomes the text side (mode 0). The stroke side is a new editable that
     * the factory builds from it, switched to mode 1. A null argument changes nothing.
     */
    public void setEditable2(ParagraphEditable editable) {
	if (editable != null) {
	    editable.setEditMode(0);
	    ParagraphEditable stroke = ParagraphEditable.EditableFactory.create(editable);
	    stroke.setEditMode(1);
	    setEditables(editable, stroke);
	}
    }

    /**
     * StrokeSpans are stripped from the text editable so that strokes live only in the stroke
     * editable; a null stroke editable is replaced by an empty one in relayout when the parent is
     * a ParagraphsNode.
     */
    public void setEditables(ParagraphEditable string, ParagraphEditable stroke) {
	if (string != null) {
	    StrokeSpan[] strokeSpans = string.getSpans(0, string.length(), StrokeSpan.class);
	    for (StrokeSpan strokeSpan : strokeSpans) {
		string.removeSpan(strokeSpan);
	    }
	}

        textEditable = string;
        strokeEditable = stroke;
	relayout();
    }

    @Override
    public Layout getStrokeLayout() {
	return strokeLayout;
    }

    @Override
    public Layout getLayout() {
	return textLayout;
    }

    @Override
    public int getNodeType() {
	return 100;
    }

    @Override
    protected void markDirty() {
        super.markDirty();
        // Adds bit 2 to the flags that the base markDirty sets.
        dirtyFlags |= 2;
    }

    @Override
    protected void paintContent(Canvas canvas) {
	// Layouts are brought up to date before drawing. In mode 2 the strokes come first and the text
	// is shifted down below them.
	refreshIfDirty();
	if (displayMode == 0) {
	    textLayout.draw(canvas);
	} else if (displayMode == 1) {
	    drawCached(canvas);
	} else if (displayMode == 2) {
	    drawCached(canvas);
	    canvas.save();
	    // For example, with a stroke layout 40 px tall the text starts at y = 40; save and restore
	    // undo the shift for later drawing.
	    canvas.translate(0.0F, strokeLayout.getHeight());
	    textLayout.draw(canvas);
	    canvas.restore();
	}
    }

    @Override
    public RectF getPrimitiveBounds() {
	return bounds;
    }

    @Override
    public RectF getGeometryBounds() {
	return null;
    }

    @Override
    public Path getOutline() {
	return null;
    }

    public void setDisplayMode(int mode) {
	displayMode = mode;
    }

    public int getDisplayMode() {
	return displayMode;
    }

    @Override
    public float getLineHeight() {
	// An empty text or stroke editable falls back to the parent's line height; otherwise the
	// height follows the mode, e.g. text 30 and strokes 40 give 70 in mode 2. The result stays 0
	// while either layout is null.
	float height = 0.0F;
	refreshIfDirty();
	if (textLayout != null && strokeLayout != null) {
	    if (textEditable.length() <= 0 || strokeEditable.length() <= 0) {
		height = getParagraphsNode().getLineHeight();
	    } else {
		if (displayMode == 0) {
		    height = textLayout.getHeight();
		} else if (displayMode == 1) {
		    height = strokeLayout.getHeight();
		} else if (displayMode == 2) {
		    height = textLayout.getHeight() + strokeLayout.getHeight();
		}
	    }
	}
	return height;
    }

    @Override
    public void setRuns(List<TextRun> runs) 
    {

	// Null or empty runs clear both layouts and return without touching the editables or the
	// cache.
	if (runs == null || runs.size() < 1) {
	    textLayout = null;
	    strokeLayout = null;
	    return;
	}

	// Marks the cached bitmap for this paragraph stale, so the next drawCached does not reuse old
	// content.
	ParagraphCache.getInstance().markDirty(this);
	
	if (textEditable == null) {
	    textEditable = new InkEditable();
	    textEditable.setEditMode(0);
	} 
	if (strokeEditable == null) {
	    strokeEditable = new InkEditable();
	    strokeEditable.setEditMode(1);
	}
	StringBuffer buff = new StringBuffer();
	for (TextRun run : runs) {
	    // A null-text run adds one '\0' so it still takes up a position; e.g. runs "ab", null, "c"
	    // give "ab\0c" of length 4.
	    if (run.text == null) {
		buff.append('\0');
	    } else {
		buff.append(run.text);
	    }
	}
	// The same string replaces the text of both editables, so their lengths and offsets stay equal.
	textEditable.replace(0, textEditable.length(), buff.toString());
	strokeEditable.replace(0, strokeEditable.length(), buff.toString());
    }

    public void setStrokeWidth(float width) {
	if (strokeEditable != null) {
	    // Casts the stroke editable to InkEditable. The cache is marked dirty even when no stroke
	    // editable exists yet.
	    InkEditable edit = (InkEditable) getStrokeText();
	    edit.setStrokeWidth(width);
	}
	ParagraphCache.getInstance().markDirty(this);
    }

    private ParagraphsNode getParagraphsNode() {
	return (ParagraphsNode) getParent();
    }

    /**
     * Lazily creates missing editables, lays each one out with the parent, then recomputes the
     * bounds. The listener is set on the text editable only, so onChanged fires for text changes
     * and not for stroke changes.
     */
    void relayout() {
	ContainerNode parent = getParent();
	if (parent != null && parent instanceof ParagraphsNode)	 {
	    if (textEditable == null) {
		textEditable = new InkEditable();
		textEditable.setEditMode(0);
	    } 
	    if (strokeEditable == null) {
		strokeEditable = new InkEditable();
		strokeEditable.setEditMode(1);
	    }
            ParagraphsNode paragraphs = (ParagraphsNode) parent;
	    textLayout = paragraphs.layout(textEditable);
	    strokeLayout = paragraphs.layout(strokeEditable);
	    textEditable.setListener(this);
	    this.updateBounds();
	} else { // parent没有设置
	    textLayout = null;
	    strokeLayout = null;
	}
    }

    public void updateBounds() {
	// Does nothing while either layout is null; a mode other than 0, 1 or 2 leaves the bounds as
	// they were but still calls markDirty.
	if (textLayout != null && strokeLayout != null) {
	    if (displayMode == 0) {
		bounds.set(0.0F, 0.0F, textLayout.getWidth(), textLayout.getHeight());
	    } else if (displayMode == 1) {
		bounds.set(0.0F, 0.0F, textLayout.getWidth(), strokeLayout.getHeight());
	    } else if (displayMode == 2) {
		bounds.set(0.0F, 0.0F, textLayout.getWidth(),
			textLayout.getHeight() +
			strokeLayout.getHeight());
	    }
	    markDirty();
	}
    }
  
    @Override
    public boolean hitTest(float x, float y, float yOffset) {
	boolean ret = true;
	if (displayMode == 1) {
	    // stroke mode always hits
	} else if (displayMode == 2) {
	    if (getOffsetY() + strokeLayout.getHeight() < y + yOffset) {
		ret = false;
	    }
	} else {
	    ret = false;
	}
	return ret;
    }
  

    @Override 
      public int length() {     
      return (textEditable != null) ? textEditable.length() : 0;
    }

  
    @Override
      public void insertRun(TextRun run, int offset) 
    {
    }

    @Override 
      public int deleteCharBefore(int offset) {
	return deleteBefore(offset,1);
    }
  
    @Override
    public int deleteBefore(int offset, int count) {
	// Removes [offset - count, offset) from both editables, e.g. offset 5 and count 2 remove
	// indexes 3 and 4. Returns count, or 0 when an editable is missing or count < 1. The parent is
	// invalidated as well.
	int ret = 0;
	if (textEditable != null && strokeEditable != null && count >= 1) {
	    ParagraphCache.getInstance().markDirty(this);
	    textEditable.delete(offset - count, offset);
	    strokeEditable.delete(offset - count, offset);
	    ret = count;
	    invalidate();
	    updateBounds();
	    getParent().invalidate();
	} else {
	    ret = 0;
	}
	return ret;
    }


    @Override 
    public int insertRuns(List<TextRun> runs, int offset) {
	ParagraphCache.getInstance().markDirty(this);
	if (textEditable == null) {
	    textEditable = new InkEditable();
	    textEditable.setEditMode(0);
	} 
	if (strokeEditable == null) {
	    strokeEditable = new InkEditable();
	    strokeEditable.setEditMode(1);
	}

	// Both editables receive the same runs at the same offset, with the last flag false for the
	// text side and true for the stroke side. The text result is returned, and the node is redrawn
	// only when both results are positive.
	int textRet = textEditable.applyStrokes(offset, runs, false);
	int strokeRet = strokeEditable.applyStrokes(offset, runs, true);
	if (textRet > 0 && strokeRet > 0) {
	    updateBounds();
	    invalidate();
	    getParent().invalidate();
	}
	
	
	return textRet;
    }

    @Override
    public float getOffsetY() {
	return offset;
    }

    @Override
    public void setOffsetY(float h) {
	offset = h;
    }

    @Override
      public Layout[] getLayouts() {
	// Mode 1 gives the stroke layout, mode 0 the text layout, and any other value both, stroke
	// first, matching the order paintContent uses.
	refreshIfDirty();
	Layout[] ret;
	if (displayMode == 1) {
	    ret = new Layout[]{getStrokeLayout()};
	} else if (displayMode == 0) {
	    ret = new Layout[]{getLayout()};
	} else { // BOTH
	    ret = new Layout[]{getStrokeLayout(), getLayout()};
	}
	return ret;
    }
  

    @Override
    public Editable[] getEditables() {
	// Unlike getLayouts, a mode other than 0, 1 or 2 yields null here.
	Editable[] ret = null;
	if (displayMode == 0) {
	    ret = new Editable[]{getEditable()};
	} else if (displayMode == 1) {
	    ret = new Editable[]{getStrokeText()};
	} else if (displayMode == 2) {
	    ret = new Editable[]{getStrokeText(), getEditable()};
	}
	return ret;
    }


    @Override
    public void invalidate() {
	// The range for the stroke editable comes from the text editable's length, which works because
	// both editables hold the same string. Each StrokeSpan rebuilds its path before the base
	// invalidation runs.
	if (strokeEditable != null) {
	    StrokeSpan[] strokespans = strokeEditable.getSpans(0, length(), StrokeSpan.class);
	    for (StrokeSpan span : strokespans) {
		span.ensurePath();
	    }
	}
	super.invalidate();
    }

    @Override
    public Editable getEditable() {
	return textEditable;
    }
  
    @Override
    public Editable getStrokeText() {
	return strokeEditable;
    }

    public ParagraphEditable[] getEditables2() {
	// Same order as getLayouts: any mode other than 0 or 1 returns stroke then text.
	ParagraphEditable[] ret;
	if (displayMode == 0) {
	    ret = new ParagraphEditable[]{getTextEditable()};
	} else if (displayMode == 1) {
	    ret = new ParagraphEditable[]{getStrokeEditable()};
	} else {
	    ret = new ParagraphEditable[]{getStrokeEditable(),
		getTextEditable()};
	}
	return ret;
    }

    
    public ParagraphEditable getTextEditable() {
	return textEditable;
    }

    public ParagraphEditable getStrokeEditable() {
	return strokeEditable;
    }

    public void notifyAttrChanged() {
        fireAttrChangedEvent(49);
    }

    @Override
    public void onChanged() {
	// Called by the text editable's listener; only a ParagraphsNode parent is told, and any other
	// parent is ignored.
	ContainerNode parent = getParent();
	if (parent != null && parent instanceof ParagraphsNode)	 {
            ParagraphsNode paragraphs = (ParagraphsNode) parent;
	    paragraphs.markDIRTY(this);
	}
    }

    public void setParagraphSpans(ParagraphSpans spans) {
	if (spans == null) {
	    Log.w(TAG, "[setParagrphSpans] paragraphSpans is null");
	    return;
	}
	Editable textEditable = this.getEditable(), strokeEditable = this
		.getStrokeText();
	if (textEditable == null || strokeEditable == null) {
	    Log.e(TAG, "textEditable == null or strokeEditable == null");
	    return;
	}
	// BranchNode spans go into the text editable and all other spans into the stroke editable;
	// null spans are skipped. The cache is marked dirty once all spans are set.
	Iterator<SpanData> spansIter = spans.iterator();
	while (spansIter.hasNext()) {
	    SpanData spanData = spansIter.next();
	    Node2 span = spanData.getSpan();
	    if (span == null) {
		continue;
	    } else if (span instanceof Node2.BranchNode) {
		((InkEditable) this.getEditable()).setSpan(false, span,
			spanData.getStart(), spanData.getEnd(), spanData
				.getFlag());
	    } else {
		((InkEditable) this.getStrokeText()).setSpan(false, span,
			spanData.getStart(), spanData.getEnd(), spanData
				.getFlag());
	    }
	}
	ParagraphCache.getInstance().markDirty(this);
    }

    public ParagraphSpans getAllSpans() {
	int start = 0;
	// The end comes from the text editable's length and is used for both editables.
	int end = this.length();
	return this.getSpansInRange(start, end);
    }
    
    public ParagraphSpans getSpansInRange(int start, int end) {
	return getSpansOfClass(start, end, Node2.class);
    }
    
    public <T extends Node2> ParagraphSpans getSpansOfClass(int start, int end,
	    Class<T> classType) {
	// Collects the matching spans from the text editable first, then from the stroke editable.
	// Each entry records the start, end and flags from its own editable. Both editables must be
	// non-null.
	ParagraphSpans paragraphSpans = new ParagraphSpans();
	Editable textEditable = this.getEditable();
	Node2[] textSpans = textEditable.getSpans(start, end, classType);
	for (Node2 span : textSpans) {
	    paragraphSpans.addSpan(span, textEditable.getSpanStart(span),
		    textEditable.getSpanEnd(span), textEditable
			    .getSpanFlags(span));
	}

	Editable strokeEditable = this.getStrokeText();
	Node2[] strokeSpans = strokeEditable.getSpans(start, end, classType);
	for (Node2 span : strokeSpans) {
	    paragraphSpans.addSpan(span, strokeEditable.getSpanStart(span),
		    strokeEditable.getSpanEnd(span), strokeEditable
			    .getSpanFlags(span));
	}

	return paragraphSpans;
    }

    public Bitmap renderBitmap() throws TextException
    {
	// Draws only the stroke layout into an ARGB_8888 bitmap of its exact size; OutOfMemoryError
	// and any Exception are rethrown wrapped in TextException.
	Bitmap cache = null;
	try {
	    cache = Bitmap.createBitmap(strokeLayout.getWidth(), strokeLayout.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(cache);
	    strokeLayout.draw(c);
	} catch (OutOfMemoryError err) {
	    throw new TextException(err);
	} catch (Exception e) {
	    throw new TextException(e);
	}
	return cache;
    }

    private void drawCached(Canvas canvas) {
	// Draws the bitmap that ParagraphCache holds for this paragraph at (0, 0) when there is one;
	// otherwise it draws the stroke layout directly.
	ParagraphCache cache = ParagraphCache.getInstance();
	if (cache == null) {
	    strokeLayout.draw(canvas);
	} else {
	    Bitmap box = cache.getBitmap(this);
	    if (box == null) {
		strokeLayout.draw(canvas);
	    } else {
		canvas.drawBitmap(box, 0, 0, paint);
	    }
	}
    }
}
