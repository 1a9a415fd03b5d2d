/*
 * Keeps a paragraph's text together with its handwritten-stroke spans and style spans, on top of
 * the gap-buffer storage of EditableImpl. Each span passes through setSpan, which first copies its
 * style (color, bold, italic, underline, size, line metrics) onto StrokeSpans in its range and
 * then trims or merges Node2 spans of the same class so they do not overlap. replace prepares
 * spans of incoming InkEditable or Spannable text before inserting it. A NoCopySpan covering the
 * whole text applies the current baseline shift and is re-laid whenever the shift changes or text
 * arrives at position 0. applyStrokes inserts recognized words and attaches one StrokeSpan per
 * word.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateLayout;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.text.TextRun;
import com.elnovex.util.EditableImpl;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.node.StrokeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paragraph text whose StrokeSpans follow the style spans set over them and the line metrics set
 * on the paragraph.
 */
public class InkEditable extends EditableImpl implements ParagraphEditable {
    // Reported as an added span to make listeners lay the text out again.
    public static final Object LAYOUT_MARKER = new UpdateLayout() {
    };

    // Edit mode; in mode 1 newly set stroke spans take the current line metrics.
    private int editMode = 0;
    /**
     * Line metrics handed to StrokeSpans by applyLineMetrics; lineHeight is stored and copied but
     * not passed to the spans here.
     */
    private float lineTop = 0;
    private float lineBottom = 0;
    private float lineHeight = 0; 
    private float strokeWidth = 3;
    private float baselineShift = 0;
    /**
     * Notified from sendTextChanged after the regular TextWatchers have run.
     */
    private ParagraphListener layoutListener = null;
    
	/**
	 * Added only by updateShiftSpan; being a NoCopySpan, the copying constructor skips it, and
	 * each copy then adds its own.
	 */
	private final Object shiftSpan = new BaselineShiftSpan();
    
    class BaselineShiftSpan extends MetricAffectingSpan implements NoCopySpan {
		@Override
		public void updateMeasureState(TextPaint tp) {
			// Reads the outer field at measure and draw time, so a new baselineShift takes effect
			// without replacing the span.
			tp.baselineShift += baselineShift;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += baselineShift;
		}
    }
    
    public InkEditable() {
        this("");
    }

    public InkEditable(CharSequence text) {
        this(text, 0, text.length());
    }

    /**
     * Create a new InkEditable as a deep-copy of the specified text,
     * bounded by start (inclusive) and end (exclusive).
     *
     * @param text the source to copy the character content and spans from
     * @param start the beginning of the range of text to copy
     * @param end the end of the range to copy
     */
    public InkEditable(CharSequence text, int start, int end) {
        // The gap begins right after the copied characters and fills the rest of the buffer; the
        // extra 1 leaves room for at least one more character before the buffer must grow.
        int len = end - start;
        char[] buf = new char[idealCharArraySize(len + 1)];

        charBuffer = buf;
        gapStart = len;
        gapLength = buf.length - len;
        TextUtils.getChars(text, start, end, charBuffer, 0);

        spanCount = 0;
        int n = idealIntArraySize(0);
        spanObjects = new Object[n];
        spanStarts = new int[n];
        spanEnds = new int[n];
        spanFlags = new int[n];
        
        if (text instanceof Spanned) {
            Spanned sp = (Spanned) text;

            Object[] spans = sp.getSpans(start, end, Object.class);
            
            // Settings are copied before any span is added, so in edit mode 1 the copied
            // StrokeSpans receive this copy's line metrics through setSpan.
            if(text instanceof InkEditable) {
        	InkEditable k = (InkEditable)text;
        	editMode = k.editMode;
        	this.baselineShift = k.baselineShift;
        	this.lineTop = k.lineTop;
        	this.lineBottom = k.lineBottom;
        	this.lineHeight = k.lineHeight;
        	this.strokeWidth = k.strokeWidth;
            }

            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof NoCopySpan) {
                    continue;
                }

                Object span = spans[i];
                // Positions become relative to start and are clamped to [0, end - start]. For
                // example, when copying 3..8, a span at 1..6 becomes -2..3 and then 0..3.
                int st = sp.getSpanStart(span) - start;
                int en = sp.getSpanEnd(span) - start;
                int fl = sp.getSpanFlags(span);

                if (st < 0)
                    st = 0;
                if (st > end - start)
                    st = end - start;
                if (en < 0)
                    en = 0;
                if (en > end - start)
                    en = end - start;
                
                // StrokeSpans are duplicated rather than shared, and are dropped when clamping
                // leaves them empty; all other spans are attached as the same object.
                if(span instanceof StrokeSpan) {
                    if (st < en) {
                        StrokeSpan ws  = new StrokeSpan((StrokeSpan) span);
                        setSpan(false, ws, st, en, fl);
                    }                    
                } else {
                    setSpan(false, span, st, en, fl);
                }
            }
            
            // Puts back the shift span that the NoCopySpan check left out.
            updateShiftSpan();
            
            return;
        }
    }

    public void setBaselineShift(float baselineShift) {
	    // Only a real change re-lays the shift span, so repeating the same value causes no layout
	    // notification.
	    if(this.baselineShift != baselineShift) {
		this.baselineShift = baselineShift;
		updateShiftSpan();
	    }
	}
    
    public void setLineMetrics(float lineTop, float lineBottom, float lineHeight, float strokeWidth) {
	// All four values are compared through Helper.equals with 0.1f; only when one of them differs
	// are the fields stored and every StrokeSpan updated.
	if(!(Helper.equals(this.lineTop, lineTop, 0.1f) 
		&& Helper.equals(this.lineBottom, lineBottom, 0.1f) 
		&& Helper.equals(this.lineHeight, lineHeight, 0.1f) 
		&& Helper.equals(this.strokeWidth, strokeWidth, 0.1f))){
	    this.lineTop = lineTop;
	    this.lineBottom = lineBottom;
	    this.lineHeight = lineHeight;
	    this.strokeWidth = strokeWidth;
	    
	    StrokeSpan[] spans = getSpans(0, length(), StrokeSpan.class);
	    
	    if(spans != null) {
		for(int i = 0; i < spans.length; ++i) {
		    applyLineMetrics(spans[i]);
		}
	    }
	}
    }

    /**
     * Sets baselines and stroke width only; size, color and font style are left as they are.
     */
    private void applyLineMetrics(StrokeSpan ws) {
            ws.setBaselines(lineTop, lineBottom);
            ws.setStrokeWidth(strokeWidth);
    }
    
    @Override
    public CharSequence subSequence(int start, int end) {
        return new InkEditable(this, start, end);
    }

    /**
     * @param st begin position
     * @param en end position
     * @param tb the source text
     * @param tbstart source text begin position
     * @param tbend source text end position
     */
    @Override
    public InkEditable replace(int st, int en, CharSequence tb, int tbstart, int tbend) {
	int originLen = length();
	// Takes the source's shift span out so it does not come in with the inserted text; this text's
	// own shift span is re-laid afterwards.
	if(tb instanceof InkEditable) {
	    InkEditable pet = (InkEditable)tb;
	    pet.removeSpan(pet.shiftSpan);
	}
        if (tb instanceof InkEditable) {
            // This changes the source: each ranged non-stroke Node2 span in it is swapped for a
            // fresh copy, so the spans inserted here are not shared with the source's earlier span
            // objects.
            List<Node2> resetSpanList = ((InkEditable) tb).detachCloneableSpans();
            Iterator<Node2> iter = resetSpanList.iterator();
            while (iter.hasNext()) {
                Node2 span = iter.next();
                if (span instanceof SpanFactory.ImageSpanBase) {
                    SpanFactory.ImageSpanBase imageSpan = (SpanFactory.ImageSpanBase) span;
                    imageSpan.setEditable(this);
                }
            }
            // When inserting into non-empty text, alignment spans touching the start of the source
            // are dropped so they do not come into this paragraph.
            if (length() > 0) {
                SpanFactory.AlignmentSpanBase[] paraAlignSpanArr = ((InkEditable)tb).getSpans(0, 0, SpanFactory.AlignmentSpanBase.class);
                for (SpanFactory.AlignmentSpanBase paraAlignSpan : paraAlignSpanArr) {
                    ((InkEditable)tb).removeSpan(paraAlignSpan);
                }
            }
        } else if (tb instanceof Spannable) {
            Spannable s = (Spannable)(tb);
            // For other spannable sources, every span except StrokeSpans found in 0..en of the
            // source is removed from it before the insert.
            Object[] spans = s.getSpans(0, en, Object.class);
            for (Object span : spans) {
                if (span instanceof StrokeSpan) {
                    
                } else {
                    s.removeSpan(span);
                }
            }
        }
        
        super.replace(st, en, tb, tbstart, tbend);
        
        // The shift span is EXCLUSIVE_INCLUSIVE, so text put in at position 0, or into empty text,
        // lies outside it; re-laying it stretches it over the whole text again.
        if (st == 0 || originLen == 0) {
            updateShiftSpan();
        }
        return this;
    }


    @Override
    public void setSpan(boolean send, Object what, int s, int e, int flags) {
	// Styling runs before the span is stored, so the getSpans lookups inside applySpanStyle do not
	// return the span being set.
	applySpanStyle(what, s, e);
	
	super.setSpan(send, what, s, e, flags);
	
	// Merging runs after storing because mergeOverlappingSpan works only on spans already
	// attached.
	if(what instanceof Node2){
	    Node2 span = (Node2) what;
	    mergeOverlappingSpan(span);
	}
    }
    
    @Override
    public void setEditMode(int mode) {
    	editMode = mode;
    }

	@Override
	public int getEditMode() {
		return editMode;
	}
	
	@Override
    public int applyStrokes(int pos, List<TextRun> strokes, boolean isHandWrite) {
    	// Returns how many characters were inserted, or 0 for a null or empty list. For example,
    	// runs "he" and "llo" at pos 4 insert "hello", give spans 4..6 and 6..9, and return 5.
    	if (strokes != null && strokes.size() > 0) {
            String content = joinWordText(strokes);
            if (content != null) {
                insert(pos, content);
                if (isHandWrite) {
                    // offset follows each run's start; null runs are skipped here just as
                    // joinWordText skips them, so the offsets match the inserted text.
                    int offset = pos;
                    for (TextRun stroke : strokes) {
                        if (stroke == null) {
                            continue;
                        }
                        String text = stroke.text;
                        int length = text.length();
                        if (stroke.strokes != null) {
                            // All strokes of one run are merged into a single StrokeNode, so each
                            // word gets exactly one StrokeSpan.
                            StrokeNode stk = (StrokeNode) InkFactory.mergerStorkes(stroke.strokes);
                            StrokeSpan ws = new StrokeSpan(stk);
                            // Only when offset lies inside the text does the span take the style
                            // at that spot; for each kind, the last span returned for the word's
                            // range wins.
                            if (this.length() >= offset+1) {
                            	SpanFactory.ColorHolderSpanSet [] span1Arr = getSpans(offset, offset+length, SpanFactory.ColorHolderSpanSet.class);
                            	if (span1Arr != null && span1Arr.length>0) {
                            		ws.setColor(span1Arr[span1Arr.length-1].getColor());
                            	}
                            	ws.setStrokeWidth(strokeWidth);
                            	SpanFactory.AbsoluteSizeSpanSet [] span2Arr = getSpans(offset, offset+length, SpanFactory.AbsoluteSizeSpanSet.class);
                            	if (span2Arr != null && span2Arr.length>0) {
                            		ws.setStrokeSize(span2Arr[span2Arr.length-1].getSize() );
                            	}
                            	
                            	SpanFactory.BoldSpanSet [] span3Arr = getSpans(offset, offset+length, SpanFactory.BoldSpanSet.class);
                            	if (span3Arr != null && span3Arr.length>0) {
                            		ws.setBold(span3Arr[span3Arr.length-1].isBold());
                            	}
                            	
                            	SpanFactory.ItalicSpanSet [] span4Arr = getSpans(offset, offset+length, SpanFactory.ItalicSpanSet.class);
                            	if (span4Arr != null && span4Arr.length>0) {
                            		ws.setItalic(span4Arr[span4Arr.length-1].isItalic());
                            	}
                            	
                            	SpanFactory.UnderlineSpanSet [] span5Arr = getSpans(offset, offset+length, SpanFactory.UnderlineSpanSet.class);
                            	if (span5Arr != null && span5Arr.length>0) {
                            		ws.setUnderline(span5Arr[span5Arr.length-1].isUnderline());
                            	}
                            }
                            // setSpan then adds line metrics in edit mode 1 and merges the span
                            // with overlapping ones of its class.
                            setSpan(false, ws, offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        offset += length;
                    }
                }
                return   content.length();
            }
        }
        return  0;
    }
    
    @Override
	protected void sendTextChanged(TextWatcher[] recip) {
		super.sendTextChanged(recip);
		// Runs after the TextWatchers so the listener sees the text in its edited state.
		if(layoutListener != null) {
			layoutListener.onChanged();
		}
    }
    
	@Override
	public Object [] getAllSpans() {
		// Gives the spans in internal storage order, the same order as getStarts and getEnds.
		Object [] spanObjs = new Object[spanCount];
		System.arraycopy(spanObjects, 0, spanObjs, 0, spanCount);
		return spanObjs;
	}
	
    @Override
    public int []getStarts()
    {
    	int [] k = new int[spanCount];
    	for (int i=0;i<k.length;i++) {
    		k[i] = spanStarts[i];
    		// Stored positions after the gap are shifted by its length; a position equal to
    		// gapStart is left as it is. For example, with gapStart 5 and gapLength 10, a stored
    		// 17 becomes 7.
    		if(k[i] > gapStart) {
    			k[i] -= gapLength;
    		}
    	}
		return k;
    }
    
    @Override
    public int []getEnds()
    {
    	int [] k = new int [spanCount];
    	for (int i=0;i<k.length;i++) {
    		k[i] = spanEnds[i];
    		if(k[i] > gapStart) {
    			k[i] -= gapLength;
    		}
    	}
		return k;
    }

	/**
	 * Unlike setLineMetrics, this updates every StrokeSpan even when the width has not changed,
	 * and leaves baselines alone.
	 */
	public void setStrokeWidth(float strokeWidth) {
	    this.strokeWidth  = strokeWidth;
	    StrokeSpan[] wordSpans = getSpans(0, length(), StrokeSpan.class);
	    for(StrokeSpan wordSpan : wordSpans) {
	            wordSpan.setStrokeWidth(strokeWidth);
	    }
	}
	
	private void updateShiftSpan() {
	   // A zero shift removes the span; with non-zero shift and empty text, nothing is changed.
	   if(baselineShift == 0) {
		removeSpan(shiftSpan);
	    }else if(length()!=0) {
		// EXCLUSIVE_INCLUSIVE lets text typed at the end grow the span; the send flag is true so
		// listeners re-measure with the new shift.
		setSpan(true, shiftSpan, 0, length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	    }
	}
    
	 private void clearWordSpans() {
        removeSpansOfKind(StrokeSpan.class);
    }

    /**
     * Packs the span arrays in place. For example, [A,S,B,S,C] with kind S: the first match is 1,
     * B and C move to 1 and 2, slots 3 and 4 are cleared and spanCount drops from 5 to 3.
     */
    private void removeSpansOfKind(Class kind) {
        int start = -1;
        int cnt = spanCount;

        for (int i = 0; i < cnt; i++) {
            if (kind.isInstance(spanObjects[i])) {
                start = i;

                spanObjects[i] = null;

                break;
            }
        }

        // Without a match nothing changes and no layout notification is sent.
        if (start == -1)
            return;

        int count = start;
        for ( int i = start + 1; i < cnt; i++) {
            if (kind.isInstance(spanObjects[i]))
                continue;

            spanObjects[count] = spanObjects[i];
            spanStarts[count] = spanStarts[i];
            spanEnds[count] = spanEnds[i];
            spanFlags[count] = spanFlags[i];

            count++;
        }

        for (int i = count; i < cnt; i++) {
            spanObjects[i] = null;
            spanCount--;
        }

        // Entries were removed from the arrays directly, with no span-removed callbacks, so the
        // marker asks listeners to lay the text out again.
        sendSpanAdded(LAYOUT_MARKER,0, length());
    }
    
    /**
     * Returns null for a null or empty list; null entries add nothing.
     */
    private String joinWordText(List<TextRun> strokes) {
        StringBuffer buffer = new StringBuffer();
        if (strokes != null && strokes.size() > 0) {
            for (TextRun word : strokes) {
                if (word != null) {
                    buffer.append(word.text);
                }
            }
            return buffer.toString();
        }
        return null;
    }

	@Override
	public void setListener(ParagraphListener ls) {
		layoutListener = ls;
	}
	
	private boolean containsSpan(Object span) {
		boolean contains = false;
		
		// Compares by identity and scans the whole array, including slots past spanCount.
		for(Object itemSpan : spanObjects) {
			if(itemSpan == span) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
    private List<Node2> detachCloneableSpans() {
	ArrayList<Node2> cloneSpanList = new ArrayList<Node2>(spanObjects.length);
	// Loops over a snapshot, so swapping spans during the loop does not disturb the iteration.
	for (Object span : getAllSpans()) {
	    if (span instanceof StrokeSpan) {
	        continue;
	    } else if (span instanceof Node2) {
            final int spanStart = getSpanStart(span);
            final int spanEnd = getSpanEnd(span);
            final int spanFlag = getSpanFlags(span);
            // A copy takes the original's range and flags; an empty span is only removed and is
            // not returned.
            if (spanStart != spanEnd) {
                final Node2 cloneSpan = SpanFactory.copySpan((Node2) span);
                setSpan(cloneSpan, spanStart, spanEnd, spanFlag);
                cloneSpanList.add(cloneSpan);
            }
            removeSpan(span);
	    }
	}

	return cloneSpanList;
    }
    
    private void mergeOverlappingSpan(Node2 span) {
        // Does nothing when the span was not attached, for instance when storing it failed.
        if (span == null || !containsSpan(span)) {
            return;
        }
        
        final int spanStart = getSpanStart(span);
	final int spanEnd = getSpanEnd(span);
	final int spanFlag = getSpanFlags(span);
	
	// Only spans of the same runtime class as the new span that fall in its range are checked.
	Node2[] spanArr = (Node2[]) (InkEditable.this)
		.getSpans(spanStart, spanEnd, span.getClass());

        for (Node2 checkingSpan : spanArr) {
            final int checkingSpanStart = (InkEditable.this).getSpanStart(checkingSpan);
            // Spans removed earlier in this loop no longer report a valid position and are
            // skipped.
            if (checkingSpanStart < 0) {
                continue;
            }
            final int checkingSpanEnd = (InkEditable.this).getSpanEnd(checkingSpan);
            if (checkingSpanEnd < 0) {
                continue;
            }

            // An equal-valued span is absorbed: for example, new bold 2..5 next to equal bold 4..9
            // ends as one span 2..9. The bounds read above are not updated after this.
            if (checkingSpan.isSameSpan(span)) {
                if (checkingSpan != span) {
                    removeSpan(checkingSpan);
                    setSpan(span, Math.min(spanStart, checkingSpanStart), Math
                        .max(spanEnd, checkingSpanEnd), spanFlag);
                }
            } else {
                final boolean isCheckingSpanStartBigger = checkingSpanStart > spanStart ? true : false;
                final boolean isCheckingSpanEndBigger = checkingSpanEnd > spanEnd ? true : false;

                // A differing span is trimmed so the new one wins. One that lies inside it is
                // removed; one that starts before and ends within it keeps only its left part, or
                // is removed if both start at the same place.
                if (isCheckingSpanStartBigger && !isCheckingSpanEndBigger) {
                    removeSpan(checkingSpan);
                } else if (!isCheckingSpanStartBigger && !isCheckingSpanEndBigger) {
                    if (spanStart == checkingSpanStart) {
                        removeSpan(checkingSpan);
                    } else {
                        setSpan(checkingSpan, checkingSpanStart, spanStart, getSpanFlags(checkingSpan));
                    }
                } else if (isCheckingSpanStartBigger && isCheckingSpanEndBigger) {
                    // A span that starts inside and runs past the end keeps only the part after
                    // spanEnd.
                    setSpan(checkingSpan, spanEnd, checkingSpanEnd, getSpanFlags(checkingSpan));
                } else {
                    // A span covering the new one on both sides is split around it: new red 4..6
                    // over blue 2..9 leaves blue 2..4 and a copy at 6..9.
                    if (checkingSpanStart != spanStart) {
                        setSpan(checkingSpan, checkingSpanStart, spanStart, getSpanFlags(checkingSpan));
                    } else {
                        removeSpan(checkingSpan);
                    }
                    setSpan(SpanFactory.copySpan(checkingSpan), spanEnd, checkingSpanEnd, getSpanFlags(checkingSpan));
                }
            }
        }
    }
    
    private void applySpanStyle(Object what, int start, int end) {
	if (what instanceof StrokeSpan) {
	    // Line metrics are given only in edit mode 1; in other modes a StrokeSpan keeps the values
	    // it was given.
	    if(editMode == 1) {
		StrokeSpan ws = (StrokeSpan) what;	
		applyLineMetrics(ws);
	    }
	} else if (what instanceof SpanFactory.ColorHolderSpanSet) {
            int strokeColor =  ((SpanFactory.ColorHolderSpanSet)what).getColor();
    		StrokeSpan[] wordSpans = getSpans(start, end, StrokeSpan.class);
    		if(wordSpans != null) {
    			for(StrokeSpan wordSpan : wordSpans) {
    				wordSpan.setColor(strokeColor);
    			}
    		}
        } else if (what instanceof SpanFactory.BoldSpanSet) {
            boolean isBold =  ((SpanFactory.BoldSpanSet)what).isBold();
    		StrokeSpan[] wordSpans = getSpans(start, end, StrokeSpan.class);
    		if(wordSpans != null) {
    			for(StrokeSpan wordSpan : wordSpans) {
    				wordSpan.setBold(isBold);
    			}
    		}
        } else if(what instanceof SpanFactory.ItalicSpanSet) {
            boolean isItalic = ((SpanFactory.ItalicSpanSet)what).isItalic();
    		StrokeSpan[] wordSpans = getSpans(start, end, StrokeSpan.class);
    		if(wordSpans != null) {
    			for(StrokeSpan wordSpan : wordSpans) {
    				wordSpan.setItalic(isItalic);
    			}
    		}
        } else if (what instanceof SpanFactory.UnderlineSpanSet) {
            boolean isUnderline = ((SpanFactory.UnderlineSpanSet)what).isUnderline();
    		StrokeSpan[] wordSpans = getSpans(start, end, StrokeSpan.class);
    		if(wordSpans != null) {
    			for(StrokeSpan wordSpan : wordSpans) {
    				wordSpan.setUnderline(isUnderline);
    			}
    		}
        } else if (what instanceof SpanFactory.AbsoluteSizeSpanSet) {
            int strokeSize = ((SpanFactory.AbsoluteSizeSpanSet)what).getSize();
    		StrokeSpan[] wordSpans = getSpans(start, end, StrokeSpan.class);
    		if(wordSpans != null) {
    			for(StrokeSpan wordSpan : wordSpans) {
    				wordSpan.setStrokeSize(strokeSize);
    			}
    		}
        } else if (what instanceof SpanFactory.ImageSpanBase) {
            SpanFactory.ImageSpanBase imageSpan = (SpanFactory.ImageSpanBase) what;
            imageSpan.setEditable(this);
        } else if (what instanceof SpanFactory.AlignmentSpanBase) {
            // Indent spans anywhere in the paragraph stay enabled only under ALIGN_NORMAL
            // alignment.
            SpanFactory.AlignmentSpanBase paraAlignSpan = (SpanFactory.AlignmentSpanBase) what;
            boolean isParaIndentEnable = paraAlignSpan.getAlignment() == Layout.Alignment.ALIGN_NORMAL ? true : false;
            SpanFactory.IndentSpanBase[] paraIndentSpanArr = getSpans(0, length(), SpanFactory.IndentSpanBase.class);
            for (SpanFactory.IndentSpanBase paraIndentSpan : paraIndentSpanArr) {
                paraIndentSpan.setEnabled(isParaIndentEnable);
            }
        } else if (what instanceof SpanFactory.IndentSpanBase) {
            // An indented span is enabled when there is no alignment span; otherwise the first one
            // found decides, as for alignment spans above.
            if (((SpanFactory.IndentSpanBase)what).isIndented()) {
                SpanFactory.AlignmentSpanBase[] paraAlignSpanArr = getSpans(0, length(), SpanFactory.AlignmentSpanBase.class);
                if (paraAlignSpanArr.length > 0 && paraAlignSpanArr[0] != null) {
                    ((SpanFactory.IndentSpanBase)what).setEnabled((paraAlignSpanArr[0].getAlignment() == Layout.Alignment.ALIGN_NORMAL ? true : false));
                } else {
                    ((SpanFactory.IndentSpanBase)what).setEnabled(true);
                }
            }
        }
    }
}
