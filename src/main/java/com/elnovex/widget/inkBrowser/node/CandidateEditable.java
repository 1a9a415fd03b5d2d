/*
 * An editable text buffer that stores an x/y offset in a leading-margin span pinned to its first
 * character, and keeps per-character candidate arrays as span objects. The constructor copies the
 * offset from a source that is itself candidate text, and replace and setOffset re-pin the margin
 * span to the first character after edits. getCandidates, getSpanStarts and getSpanEnds read the
 * inherited gap-buffer span arrays directly. They turn stored positions past the gap back into
 * text positions by subtracting the gap length. stripMarkers returns a copy without the 0x7f
 * marker characters, or this object when there are none.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.elnovex.util.EditableImpl;
import com.elnovex.widget.inkBrowser.node.TextSpans.CandidateStyle;
import com.elnovex.widget.inkBrowser.node.TextSpans.SpanTag;

public class CandidateEditable extends EditableImpl implements CandidateText {
	/**
	 * One MarginSpan per instance; its left and top fields are the offset that getOffsetX and
	 * getOffsetY return, and it is attached only while the text is non-empty.
	 */
	private MarginSpan margin;

	public CandidateEditable(CharSequence text, int start, int end) {
		super(text, start, end);
		margin = new MarginSpan(0, 0);
		// A CandidateText source passes on its offset; any other CharSequence leaves the offset at
		// 0,0.
		if (text instanceof CandidateText) {
			CandidateText st = (CandidateText) text;
			setOffset(st.getOffsetX(), st.getOffsetY());
		}
	}

	public CandidateEditable() {
		this("");
	}

	public CandidateEditable(CharSequence text) {
		this(text, 0, text.length());
	}

	@Override
	public EditableImpl replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
		// An incoming CandidateEditable is copied so that its own margin span is not spliced into
		// this text; removing the span from the copy leaves the argument unchanged.
		if (tb instanceof CandidateEditable) {
            // 复制一份，并去掉其中的 MarginSpan
			CandidateEditable dest = new CandidateEditable(tb);
			dest.removeSpan(dest.margin);
			tb = dest;
		}
		EditableImpl result = super.replace(start, end, tb, tbstart, tbend);

		// An edit at the start can leave the margin span no longer covering the first character,
		// so the same span object is set again over 0..1. For example, replacing 0..3 of "abcd"
		// with "x" gives "xd", with the margin over "x".
		if (start == 0) {
			if (length() > 0) {
				this.setSpan(margin, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return result;
	}

    /**
     * Removes all marker chars (0x7f) from a copy of the text.
     * 
     * @return this if there is no marker char in the current object.
     */
	@Override
	public CandidateText stripMarkers() {
	    CandidateText result = this; 
	    int pos = lastIndexOf((char) 127);
		if (pos > -1) {
			result = this.copy();
			// Deleting from the highest index downward leaves lower indices unshifted, so i still
			// names the same character; with markers at 1 and 3, index 3 goes first and index 1 is
			// still valid.
			for (int i = pos; i >= 0; i--) {
				if (result.charAt(i) == 127) {
					result.delete(i, i + 1);
				}
			}
			// Keep only the first margin span at the start of the text.
			if (result.length() > 0) {
				// Deletions can shift or shrink margin spans, so all spans on the first character
				// are removed and only spans[0] is set back over 0..1.
				MarginSpan[] spans = result.getSpans(0, 1, MarginSpan.class);
				MarginSpan savedMargin = spans[0];

				for (MarginSpan span : spans) {
					result.removeSpan(span);
				}
				result.setSpan(savedMargin, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	@Override
	public void setOffset(int x, int y) {
		margin.left = x;
		margin.top = y;
		if (length() > 0) {
			setSpan(margin, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void setCandidates(int offset, char[] candidates) {
		// Candidate spans touching this character are removed first, so the new array replaces the
		// old one rather than adding to it.
		CandidateStyle[] styles = getSpans(offset, offset + 1, CandidateStyle.class);
		for (CandidateStyle cs : styles) {
			removeSpan(cs);
		}
		CandidateStyle style = new CandidateStyle(candidates);
		setSpan(style, offset, offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public char[] getCandidates(int offset) {
		int textLength = length();
		// An out-of-range offset returns null before the span arrays are read.
		if (!(offset >= 0 && offset < textLength)) {
			return null;
		}
		char[] candiadates = null;

		Class<CandidateStyle> kind = CandidateStyle.class;
		int count = spanCount;
		Object[] spans = spanObjects;
		int[] starts = spanStarts;
		int[] ends = spanEnds;
		int[] flags = spanFlags;
		int insertpoint = gapStart;
		int gaplen = gapLength;
		// This is a linear scan over the raw span arrays. A stored position past gapStart is
		// shifted by the gap, so gapStart 5, gapLength 10 and a stored start of 16 give text
		// position 6. Only a span covering exactly offset..offset+1 matches, and the first such
		// CandidateStyle in storage order wins.
		for (int i = 0; i < count; i++) {
			int start = starts[i];
			int end = ends[i];

			if (start > insertpoint)
				start -= gaplen;
			if (end > insertpoint)
				end -= gaplen;
			if (start == offset && start + 1 == end) {
				if (kind.isInstance(spans[i])) {
					return ((CandidateStyle) spans[i]).getCandidates();
				}
			}
		}
		return candiadates;
	}

	@Override
	public CandidateText copy() {
		return new CandidateEditable(this);
	}

	public int lastIndexOf(char c) {
		for (int i = length() - 1; i >= 0; i--) {
			if (charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSpanArray() {
		// Entry i here describes the same span as entry i of getSpanStarts and getSpanEnds.
		Object[] spans = new Object[spanCount];
		System.arraycopy(spanObjects, 0, spans, 0, spanCount);
		return spans;
	}

	@Override
	public int[] getSpanStarts() {
		int[] spans = new int[spanCount];
		for (int i = 0; i < spanCount; i++) {
			spans[i] = spanStarts[i];
			// Applies the same gap correction as getCandidates, so the values are text positions.
			if (spans[i] > gapStart) {
				spans[i] -= gapLength;
			}
		}
		return spans;
	}

	@Override
	public int[] getSpanEnds() {
		int[] spans = new int[spanCount];
		for (int i = 0; i < spanCount; i++) {
			spans[i] = spanEnds[i];
			if (spans[i] > gapStart) {
				spans[i] -= gapLength;
			}
		}
		return spans;
	}

	@Override
	public int getOffsetX() {
		return margin.getLeft();
	}

	@Override
	public int getOffsetY() {
		return margin.getTop();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * A leading margin that indents only the first line by left and draws nothing; top is only
	 * stored and read back through getTop.
	 */
	public static class MarginSpan implements NoCopySpan, LeadingMarginSpan, SpanTag {
		public MarginSpan(int every) {
			this(every, every);
		}

		public MarginSpan(int left, int top) {
			super();
			this.left = left;
			this.top = top;
		}

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}

		/**
		 * Reads left, then top, from the parcel.
		 */
		public MarginSpan(Parcel src) {
			left = src.readInt();
			top = src.readInt();
		}

		private int left;
		private int top;

		private static final long serialVersion = 1L;

		@Override
		public int getLeadingMargin(boolean first) {
			return first ? left : 0;
		}

		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom, CharSequence text,
                                      int start, int end, boolean first, Layout layout) {
		}
	}
}
