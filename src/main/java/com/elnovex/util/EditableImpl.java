package com.elnovex.util;

import android.text.Editable;
import android.text.GetChars;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.lang.reflect.Array;

/**
 * Editable text with markup, kept in a gap buffer so that subclasses can read the text and spans
 * in place (the layout of the platform's SpannableStringBuilder).
 * <p>
 * The characters are in charBuffer, with a gap of gapLength unused chars at gapStart. Span i is
 * spanObjects[i] with flags spanFlags[i]; its start and end are stored in spanStarts[i] and
 * spanEnds[i], where a position after the gap is stored shifted by gapLength (a stored value
 * greater than gapStart means value - gapLength).
 */
public class EditableImpl implements Editable, GetChars, Spannable, Appendable {

    /**
     * One shared empty array; with it the filter loop in replace does nothing.
     */
    private static final InputFilter[] NO_FILTERS = new InputFilter[0];

    /**
     * Boundary kinds as held in each 4-bit half of the Spanned flags: 0x21
     * (SPAN_EXCLUSIVE_EXCLUSIVE) has start kind 2 (POINT) and end kind 1 (MARK).
     */
    private static final int MARK = 1;
    private static final int POINT = 2;
    private static final int PARAGRAPH = 3;

    private static final int START_MASK = 0xF0;
    private static final int END_MASK = 0x0F;
    private static final int START_SHIFT = 4;

    /**
     * length() is charBuffer.length - gapLength; the unused chars always sit at gapStart.
     */
    protected char[] charBuffer;
    protected int gapStart;
    protected int gapLength;

    protected Object[] spanObjects;
    protected int[] spanStarts;
    protected int[] spanEnds;
    protected int[] spanFlags;
    protected int spanCount;

    private InputFilter[] filters = NO_FILTERS;

    /**
     * Leaves every field unset; subclasses that use it fill them.
     */
    protected EditableImpl() {
    }

    /**
     * A copy of text from start to end, with the spans that are not NoCopySpan cut to the range.
     */
    public EditableImpl(CharSequence text, int start, int end) {
        int len = end - start;
        // len + 1 leaves room for a gap; for empty text idealCharArraySize(1) gives a 2-char
        // buffer that is all gap.
        charBuffer = new char[idealCharArraySize(len + 1)];
        // The copied text fills the front, so the gap starts right after it.
        gapStart = len;
        gapLength = charBuffer.length - len;
        TextUtils.getChars(text, start, end, charBuffer, 0);

        // idealIntArraySize(0) is 1, so the first setSpan calls grow the arrays.
        int n = idealIntArraySize(0);
        spanObjects = new Object[n];
        spanStarts = new int[n];
        spanEnds = new int[n];
        spanFlags = new int[n];

        if (text instanceof Spanned) {
            Spanned sp = (Spanned) text;
            Object[] spans = sp.getSpans(start, end, Object.class);
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof NoCopySpan) {
                    continue;
                }
                // Spans reaching outside start..end are cut to it and made relative to start,
                // which keeps them within setSpan's range check.
                int st = Math.min(Math.max(sp.getSpanStart(spans[i]) - start, 0), len);
                int en = Math.min(Math.max(sp.getSpanEnd(spans[i]) - start, 0), len);
                // send is false, so no SpanWatcher is told while the copy is built.
                setSpan(false, spans[i], st, en, sp.getSpanFlags(spans[i]));
            }
        }
    }

    protected static int idealCharArraySize(int need) {
        // For example, 50 chars need 100 bytes, which round up to 128 - 12 = 116 bytes, that is 58
        // chars.
        return idealByteArraySize(need * 2) / 2;
    }

    protected static int idealIntArraySize(int need) {
        return idealByteArraySize(need * 4) / 4;
    }

    private static int idealByteArraySize(int need) {
        // This picks the smallest power of two from 16 up, less 12, that holds need; past the
        // loop, need is returned unchanged.
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }

    @Override
    public char charAt(int where) {
        int len = length();
        if (where < 0 || where >= len) {
            throw new IndexOutOfBoundsException("charAt: " + where + " of " + len);
        }
        // Positions at or after gapStart lie past the gap: with gapStart 3 and gapLength 5,
        // charAt(3) reads charBuffer[8].
        return where >= gapStart ? charBuffer[where + gapLength] : charBuffer[where];
    }

    @Override
    public int length() {
        return charBuffer.length - gapLength;
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        checkRange("getChars", start, end);
        // There are three cases: the range lies wholly before the gap, wholly after it, or across
        // it and is copied in two pieces.
        if (end <= gapStart) {
            System.arraycopy(charBuffer, start, dest, destoff, end - start);
        } else if (start >= gapStart) {
            System.arraycopy(charBuffer, start + gapLength, dest, destoff, end - start);
        } else {
            System.arraycopy(charBuffer, start, dest, destoff, gapStart - start);
            System.arraycopy(charBuffer, gapStart + gapLength, dest, destoff + gapStart - start,
                    end - gapStart);
        }
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // The result has its own buffer; spans are copied except NoCopySpan ones.
        return new EditableImpl(this, start, end);
    }

    @Override
    public String toString() {
        int len = length();
        char[] buf = new char[len];
        getChars(0, len, buf, 0);
        return new String(buf);
    }

    // ---- editing

    @Override
    public EditableImpl replace(int start, int end, CharSequence tb) {
        return replace(start, end, tb, 0, tb.length());
    }

    /**
     * Runs the input filters, then replaces start..end with tb's tbstart..tbend, telling the
     * TextWatchers before and after.
     */
    @Override
    public EditableImpl replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        // Each filter sees what the previous one returned; null keeps the current source, and a
        // replacement is used whole.
        for (int i = 0; i < filters.length; i++) {
            CharSequence repl = filters[i].filter(tb, tbstart, tbend, this, start, end);
            if (repl != null) {
                tb = repl;
                tbstart = 0;
                tbend = repl.length();
            }
        }
        // This is checked after filtering, so a filter that empties an insertion makes it a no-op
        // and no watcher is told.
        if (end == start && tbstart == tbend) {
            return this;
        }
        change(start, end, tb, tbstart, tbend);
        return this;
    }

    @Override
    public EditableImpl insert(int where, CharSequence tb, int start, int end) {
        return replace(where, where, tb, start, end);
    }

    @Override
    public EditableImpl insert(int where, CharSequence tb) {
        return replace(where, where, tb, 0, tb.length());
    }

    @Override
    public EditableImpl delete(int start, int end) {
        return replace(start, end, "", 0, 0);
    }

    @Override
    public EditableImpl append(CharSequence text) {
        int length = length();
        return replace(length, length, text, 0, text.length());
    }

    @Override
    public EditableImpl append(CharSequence text, int start, int end) {
        int length = length();
        return replace(length, length, text, start, end);
    }

    @Override
    public EditableImpl append(char text) {
        return append(String.valueOf(text));
    }

    @Override
    public void clear() {
        replace(0, length(), "", 0, 0);
    }

    @Override
    public void clearSpans() {
        // The loop runs from the end so that removeSpanAt's shifting skips no entry. Each span is
        // reported after it is gone, so a SpanWatcher is not told of its own removal or of spans
        // removed after it.
        for (int i = spanCount - 1; i >= 0; i--) {
            Object what = spanObjects[i];
            int start = logical(spanStarts[i]);
            int end = logical(spanEnds[i]);
            removeSpanAt(i);
            sendSpanRemoved(what, start, end);
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // The array is kept as given and getFilters returns it, so later changes to it change
        // filtering.
        if (filters == null) {
            throw new IllegalArgumentException();
        }
        this.filters = filters;
    }

    @Override
    public InputFilter[] getFilters() {
        return filters;
    }

    private void change(int start, int end, CharSequence tb, int tbstart, int tbend) {
        checkRange("replace", start, end);
        int oldLength = length();
        int inserted = tbend - tbstart;
        int delta = inserted - (end - start);
        // Only paragraph boundaries use this: at the end of the text they act like points.
        boolean atEnd = end == oldLength;

        // The recipients are fixed here, so the same watchers get all three calls even if the
        // change moves or drops their spans.
        TextWatcher[] recipients = getSpans(start, start + (end - start), TextWatcher.class);
        for (TextWatcher w : recipients) {
            // The arguments follow TextWatcher: end - start chars are replaced by inserted chars.
            w.beforeTextChanged(this, start, end - start, inserted);
        }

        // new span positions: those inside start..end collapse to start, then an insertion moves
        // point boundaries after the new text and leaves mark boundaries before it
        int n = spanCount;
        int[] newStarts = new int[n];
        int[] newEnds = new int[n];
        boolean[] collapsed = new boolean[n];
        // These are computed from logical positions before the gap moves, since stored positions
        // depend on gapStart.
        for (int i = 0; i < n; i++) {
            int st = logical(spanStarts[i]);
            int en = logical(spanEnds[i]);
            newStarts[i] = moved(st, start, end, inserted, delta,
                    (spanFlags[i] & START_MASK) >> START_SHIFT, atEnd);
            newEnds[i] = moved(en, start, end, inserted, delta, spanFlags[i] & END_MASK, atEnd);
            // This marks spans that had length and lose it; of these only exclusive-exclusive ones
            // are dropped below.
            collapsed[i] = st != en && newStarts[i] == newEnds[i];
        }

        // the text
        moveGapTo(end);
        gapStart = start;
        gapLength += end - start;
        // >= keeps at least one free char after the insertion; length() here already excludes the
        // replaced text.
        if (inserted >= gapLength) {
            resizeFor(length() + inserted);
        }
        TextUtils.getChars(tb, tbstart, tbend, charBuffer, start);
        gapStart += inserted;
        gapLength -= inserted;

        // store the spans again; empty exclusive spans the change made are dropped
        Object[] removed = new Object[n];
        // The loop runs backwards, so removing entry i shifts only entries already rewritten and
        // newStarts[i] still matches entry i.
        for (int i = n - 1; i >= 0; i--) {
            // End before start arises when both boundaries fall in the changed range with a point
            // start and a mark end. An empty exclusive-exclusive span at 2, with 3 chars inserted
            // at 2, maps to 5..2 and is dropped.
            if (newEnds[i] < newStarts[i] || (collapsed[i]
                    && (spanFlags[i] & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)) {
                removed[i] = spanObjects[i];
                removeSpanAt(i);
            } else {
                spanStarts[i] = stored(newStarts[i], (spanFlags[i] & START_MASK) >> START_SHIFT);
                spanEnds[i] = stored(newEnds[i], spanFlags[i] & END_MASK);
            }
        }
        for (int i = 0; i < n; i++) {
            if (removed[i] != null) {
                // Removals are sent once all spans are stored, with positions in the new text; max
                // keeps the end from coming before the start.
                sendSpanRemoved(removed[i], newStarts[i], Math.max(newStarts[i], newEnds[i]));
            }
        }

        Object[] added = new Object[0];
        if (tb instanceof Spanned) {
            Spanned sp = (Spanned) tb;
            Object[] spans = sp.getSpans(tbstart, tbend, Object.class);
            added = new Object[spans.length];
            for (int i = 0; i < spans.length; i++) {
                // A span object already in this text keeps its place; only new ones are copied,
                // cut to tbstart..tbend and shifted to start.
                if (getSpanStart(spans[i]) >= 0) {
                    continue;
                }
                int st = Math.max(sp.getSpanStart(spans[i]), tbstart);
                int en = Math.min(sp.getSpanEnd(spans[i]), tbend);
                setSpan(false, spans[i], st - tbstart + start, en - tbstart + start,
                        sp.getSpanFlags(spans[i]));
                added[i] = spans[i];
            }
        }

        for (TextWatcher w : recipients) {
            w.onTextChanged(this, start, end - start, inserted);
        }
        sendTextChanged(recipients);
        // The spans that came with the text are reported after the text watchers, which update
        // the layout first.
        for (Object what : added) {
            // A watcher may have removed the span meanwhile; such a span is not reported.
            if (what != null && getSpanStart(what) >= 0) {
                sendSpanAdded(what, getSpanStart(what), getSpanEnd(what));
            }
        }
    }

    /**
     * Boundaries before start stay and those after end shift by delta. Those in start..end go to
     * start, or after the new text for a point (or a paragraph at the end). Replacing 2..4 with 3
     * chars moves 6 to 7, and 3 to 2 as a mark or to 5 as a point.
     */
    private static int moved(int p, int start, int end, int inserted, int delta, int flag,
            boolean atEnd) {
        if (p < start) {
            return p;
        }
        if (p > end) {
            return p + delta;
        }
        return flag == POINT || (flag == PARAGRAPH && atEnd) ? start + inserted : start;
    }

    /**
     * The stored form of text position p for a boundary of the given kind.
     */
    private int stored(int p, int flag) {
        // At gapStart, a point boundary (or a paragraph one at the end of the text) is stored
        // after the gap, so text inserted at the gap lands before it. With gapStart 4 and
        // gapLength 10 it is stored as 14; after 3 chars are inserted the gap is 7 long from 7,
        // and 14 reads back as 7.
        if (p > gapStart) {
            return p + gapLength;
        }
        if (p == gapStart && (flag == POINT || (flag == PARAGRAPH && p == length()))) {
            return p + gapLength;
        }
        return p;
    }

    private int logical(int storedPos) {
        // A stored value equal to gapStart is a mark at the gap and stays as it is.
        return storedPos > gapStart ? storedPos - gapLength : storedPos;
    }

    private void moveGapTo(int where) {
        if (where == gapStart) {
            return;
        }
        // Positions are taken as logical first, because the stored form changes with gapStart.
        int[] starts = new int[spanCount];
        int[] ends = new int[spanCount];
        for (int i = 0; i < spanCount; i++) {
            starts[i] = logical(spanStarts[i]);
            ends[i] = logical(spanEnds[i]);
        }
        // Moving left copies where..gapStart to the end of the gap; moving right copies the chars
        // just after the gap down to gapStart.
        if (where < gapStart) {
            int overlap = gapStart - where;
            System.arraycopy(charBuffer, where, charBuffer, gapStart + gapLength - overlap, overlap);
        } else {
            int overlap = where - gapStart;
            System.arraycopy(charBuffer, where + gapLength - overlap, charBuffer, gapStart, overlap);
        }
        gapStart = where;
        for (int i = 0; i < spanCount; i++) {
            spanStarts[i] = stored(starts[i], (spanFlags[i] & START_MASK) >> START_SHIFT);
            spanEnds[i] = stored(ends[i], spanFlags[i] & END_MASK);
        }
    }

    private void resizeFor(int size) {
        // size + 1 keeps the gap non-empty. The text after the gap moves to the end of the new
        // array, and the gap grows by the added length.
        int newLength = idealCharArraySize(size + 1);
        char[] newText = new char[newLength];
        int after = charBuffer.length - (gapStart + gapLength);
        System.arraycopy(charBuffer, 0, newText, 0, gapStart);
        System.arraycopy(charBuffer, charBuffer.length - after, newText, newLength - after, after);
        int grow = newLength - charBuffer.length;
        for (int i = 0; i < spanCount; i++) {
            // Stored positions past gapStart, including points at the gap, move with the text
            // after the gap.
            if (spanStarts[i] > gapStart) {
                spanStarts[i] += grow;
            }
            if (spanEnds[i] > gapStart) {
                spanEnds[i] += grow;
            }
        }
        charBuffer = newText;
        gapLength += grow;
    }

    // ---- spans

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        setSpan(true, what, start, end, flags);
    }

    /**
     * Sets or moves a span; send tells the SpanWatchers.
     */
    public void setSpan(boolean send, Object what, int start, int end, int flags) {
        checkRange("setSpan", start, end);
        // At the gap, start and end may be stored differently, each according to its own kind.
        int storedStart = stored(start, (flags & START_MASK) >> START_SHIFT);
        int storedEnd = stored(end, flags & END_MASK);

        for (int i = 0; i < spanCount; i++) {
            // The match is by identity, not equals: each object has at most one entry, and setting
            // it again moves it and replaces its flags.
            if (spanObjects[i] == what) {
                int ostart = logical(spanStarts[i]);
                int oend = logical(spanEnds[i]);
                spanStarts[i] = storedStart;
                spanEnds[i] = storedEnd;
                spanFlags[i] = flags;
                if (send) {
                    sendSpanChanged(what, ostart, oend, start, end);
                }
                return;
            }
        }

        // The new size is at least spanCount + 1, enough for the slot written below.
        if (spanCount + 1 >= spanObjects.length) {
            int n = idealIntArraySize(spanCount + 1);
            spanObjects = grow(spanObjects, new Object[n]);
            spanStarts = grow(spanStarts, new int[n]);
            spanEnds = grow(spanEnds, new int[n]);
            spanFlags = grow(spanFlags, new int[n]);
        }
        spanObjects[spanCount] = what;
        spanStarts[spanCount] = storedStart;
        spanEnds[spanCount] = storedEnd;
        spanFlags[spanCount] = flags;
        spanCount++;

        if (send) {
            sendSpanAdded(what, start, end);
        }
    }

    private <A> A grow(A old, A bigger) {
        System.arraycopy(old, 0, bigger, 0, spanCount);
        return bigger;
    }

    @Override
    public void removeSpan(Object what) {
        // Only the last match is removed; an object that is not a span here is ignored.
        for (int i = spanCount - 1; i >= 0; i--) {
            if (spanObjects[i] == what) {
                int ostart = logical(spanStarts[i]);
                int oend = logical(spanEnds[i]);
                removeSpanAt(i);
                sendSpanRemoved(what, ostart, oend);
                return;
            }
        }
    }

    private void removeSpanAt(int i) {
        int count = spanCount - (i + 1);
        System.arraycopy(spanObjects, i + 1, spanObjects, i, count);
        System.arraycopy(spanStarts, i + 1, spanStarts, i, count);
        System.arraycopy(spanEnds, i + 1, spanEnds, i, count);
        System.arraycopy(spanFlags, i + 1, spanFlags, i, count);
        spanCount--;
        // This clears the freed slot so it keeps no reference. The remaining entries keep their
        // order, which getSpans relies on for equal priorities.
        spanObjects[spanCount] = null;
    }

    @Override
    public int getSpanStart(Object what) {
        // Gives -1 for an object that is not a span here; getSpanFlags gives 0.
        for (int i = spanCount - 1; i >= 0; i--) {
            if (spanObjects[i] == what) {
                return logical(spanStarts[i]);
            }
        }
        return -1;
    }

    @Override
    public int getSpanEnd(Object what) {
        for (int i = spanCount - 1; i >= 0; i--) {
            if (spanObjects[i] == what) {
                return logical(spanEnds[i]);
            }
        }
        return -1;
    }

    @Override
    public int getSpanFlags(Object what) {
        for (int i = spanCount - 1; i >= 0; i--) {
            if (spanObjects[i] == what) {
                return spanFlags[i];
            }
        }
        return 0;
    }

    /**
     * The spans of the kind that touch queryStart..queryEnd, higher priority first; an empty span
     * or query matches at its position, otherwise spans that only touch the ends do not.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        if (kind == null) {
            kind = (Class<T>) Object.class;
        }
        int found = 0;
        Object[] ret = new Object[spanCount];
        int[] prio = new int[spanCount];
        for (int i = 0; i < spanCount; i++) {
            int start = logical(spanStarts[i]);
            int end = logical(spanEnds[i]);
            // Disjoint spans are skipped. When both span and query have length, touching only at
            // an end does not count: a span 2..5 misses query 5..8 but matches 5..5.
            if (start > queryEnd || end < queryStart) {
                continue;
            }
            if (start != end && queryStart != queryEnd) {
                if (start == queryEnd || end == queryStart) {
                    continue;
                }
            }
            if (!kind.isInstance(spanObjects[i])) {
                continue;
            }
            // This is an insertion sort by SPAN_PRIORITY, highest first; the strict < keeps equal
            // priorities in stored order.
            int p = spanFlags[i] & Spanned.SPAN_PRIORITY;
            int j = found;
            while (j > 0 && prio[j - 1] < p) {
                ret[j] = ret[j - 1];
                prio[j] = prio[j - 1];
                j--;
            }
            ret[j] = spanObjects[i];
            prio[j] = p;
            found++;
        }
        // The array is created with kind's component type, so the cast to T[] holds for the
        // caller.
        T[] result = (T[]) Array.newInstance(kind, found);
        System.arraycopy(ret, 0, result, 0, found);
        return result;
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class kind) {
        if (kind == null) {
            kind = Object.class;
        }
        // Returns the nearest start or end of a span of the kind strictly between start and limit,
        // or limit if none: spans 3..9 and 5..6, from 2 with limit 8, give 3.
        for (int i = 0; i < spanCount; i++) {
            if (!kind.isInstance(spanObjects[i])) {
                continue;
            }
            int st = logical(spanStarts[i]);
            int en = logical(spanEnds[i]);
            if (st > start && st < limit) {
                limit = st;
            }
            if (en > start && en < limit) {
                limit = en;
            }
        }
        return limit;
    }

    // ---- notification

    /**
     * Tells the TextWatchers that the text has changed.
     */
    protected void sendTextChanged(TextWatcher[] recip) {
        for (TextWatcher w : recip) {
            w.afterTextChanged(this);
        }
    }

    protected void sendSpanAdded(Object what, int start, int end) {
        // Only SpanWatchers whose own span touches the range are told, by getSpans's rules.
        SpanWatcher[] recip = getSpans(start, end, SpanWatcher.class);
        for (SpanWatcher w : recip) {
            w.onSpanAdded(this, what, start, end);
        }
    }

    private void sendSpanRemoved(Object what, int start, int end) {
        SpanWatcher[] recip = getSpans(start, end, SpanWatcher.class);
        for (SpanWatcher w : recip) {
            w.onSpanRemoved(this, what, start, end);
        }
    }

    private void sendSpanChanged(Object what, int s, int e, int st, int en) {
        // This uses the union of the old and new ranges, so watchers at either place are told.
        SpanWatcher[] recip = getSpans(Math.min(s, st), Math.max(e, en), SpanWatcher.class);
        for (SpanWatcher w : recip) {
            w.onSpanChanged(this, what, s, e, st, en);
        }
    }

    private void checkRange(String operation, int start, int end) {
        // Negative, reversed and past-the-end ranges are rejected; end == length() is allowed.
        if (end < start || start < 0 || end > length()) {
            throw new IndexOutOfBoundsException(operation + " " + start + " ... " + end
                    + " of " + length());
        }
    }
}
