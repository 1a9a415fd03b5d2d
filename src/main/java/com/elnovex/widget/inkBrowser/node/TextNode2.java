/*
 * Represents an editable block of laid-out text as a shape node that draws glyph outlines inside a
 * rectangular area. The nested TextContent holds the characters, a parallel string of candidate
 * characters and a per-character count into it, plus layout arrays giving where each line starts
 * and its left-bottom point relative to the area. From these it measures character widths with a
 * shared Paint, builds glyph paths, and maps between document offsets and points. The outer node
 * keeps its own copy of a TextContent, compares each incoming copy field by field to fire
 * attribute-changed events, and caches its outline and transformed bounds behind dirty bits.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.elnovex.util.Helper;
import com.elnovex.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TextNode2 extends ShapeNode {
    /**
     * Smallest width and height setArea allows; a narrower or shorter rectangle is widened to the
     * right or extended downward to this size.
     */
    public static final float MIN_AREA_SIZE = 16.0F;
    /**
     * Dirty bits in dirtyFlags: markLocalDirty sets all three, getGlobalBounds clears
     * DIRTY_GLOBAL_BOUNDS and getOutline clears DIRTY_OUTLINE once they have rebuilt their caches.
     */
    static final int DIRTY_GLOBAL_BOUNDS = 1;
    private static final int DIRTY_REGION = 4;
    private static final int DIRTY_OUTLINE = 8;

    /**
     * Text model plus its layout. Entry i of charLengths is the number of candidate characters
     * that belong to text character i, so candidates holds each character's run back to back.
     * lineStarts and lineLeftBottoms are filled in from outside and must match the text before any
     * geometry method is called.
     */
    public static class TextContent implements Cloneable {
        public static final float DEFAULT_FONT_SIZE = 25.0F;
        public static final float DEFAULT_SPACING_ADD = 3.0F;
        public final static float DEFAULT_SPACING_MULT = 1.3F;
        public static final int DEFAULT_FONT_STYLE = Typeface.NORMAL;
        public static final float DEFAULT_LINE_WIDTH = 888.0F;
        public static final float DEFAULT_EXTRA_SPACING = 0.0F;
        public float fontSize = DEFAULT_FONT_SIZE;
        public String fontName;
        public int fontStyle = DEFAULT_FONT_STYLE;
        public float spacingMult = DEFAULT_SPACING_MULT; // 行距倍数
        public float spacingAdd = DEFAULT_SPACING_ADD; // 附加行距
        public int[] lineStarts = new int[0];
        /**
         * Flat pairs (x, y) per line, relative to area.left and area.top; y is the bottom of the
         * line, so line i uses indices 2i and 2i+1.
         */
        public float[] lineLeftBottoms = new float[0]; // 每行左下角坐标
        public float extraSpacing = 0.0f; //文本底部到Path底部的固定距离
        public RectF area;

        /**
         * With the defaults, fontSize 25 gives 25 * 1.3 + 3 = 35.5.
         */
        public static float computeLineHeight(float fontSize, float fontSpacingMult, float fontSpacingAdd) {
            // the default additional spacing is always used here
            return fontSize * fontSpacingMult + DEFAULT_SPACING_ADD;
        }

        public static float computeLineHeight(float fontSize) {
            return computeLineHeight(fontSize, DEFAULT_SPACING_MULT, DEFAULT_SPACING_ADD);
        }

        /**
         * Inverse of computeLineHeight for the same add value: with the defaults, (35.5 - 3) / 1.3
         * = 25.
         */
        public static float computeFontSize(float lineHeight, float fontSpacingMult, float fontSpacingAdd) {
            return (lineHeight - fontSpacingAdd) / fontSpacingMult;
        }

        public static float computeFontSize(float lineHeight) {
            return computeFontSize(lineHeight, DEFAULT_SPACING_MULT, DEFAULT_SPACING_ADD);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * super.clone copies field references, so lineStarts, lineLeftBottoms and cachedOutline
         * stay shared with the original while area gets its own RectF. Text, candidates and
         * lengths are rebuilt through setText, which also clears charWidths. Returns null only if
         * cloning throws.
         */
        public TextContent copy() {
            TextContent clone = null;
            try {
                clone = (TextContent) super.clone();
                if (area != null) {
                    clone.area = new RectF(area);
                }
                String newText = text == null ? null : text.toString();
                String newCtdts = candidates == null ? null : candidates
                        .toString();
                clone.setText(newText, newCtdts, charLengths == null ? null
                        : new ArrayList(charLengths));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return clone;
        }

        /**
         * The three fields below move together: text length equals charLengths size, and the sum
         * of charLengths is kept in line with candidates length.
         */
        private StringBuilder text;
        private StringBuilder candidates = null;
        private List<Byte> charLengths = new ArrayList<Byte>();

        public String getText() {
            return text == null ? null : text.toString();
        }

        public String getCandidates() {
            return candidates == null ? null : this.candidates.toString();
        }

        /**
         * Copies the Byte list into a primitive array of the same length, one count per text
         * character.
         */
        public byte[] getCharLengthBytes() {
            byte[] ret = new byte[charLengths.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = charLengths.get(i);
            }
            return ret;
        }

        /**
         * Returns the live list rather than a copy; concat relies on this to append to a fresh
         * copy's list.
         */
        List<Byte> getCharLengthList() {
            return charLengths;
        }

        /**
         * Per-line glyph advances, built lazily by computeCharWidths and set back to null by each
         * text edit so the next geometry call measures again.
         */
        float[][] charWidths;
        Path cachedOutline;

        /**
         * Takes the area rectangle and trims two corners so the hit area follows the text flow.
         * getStartPoint and getEndPoint give null when there is no text, so this method needs text
         * to be present.
         */
        public boolean containsPoint(PointF p) {
            if (area.contains(p.x, p.y)) {
                PointF startPoint = getStartPoint();
                // Left of the first character and at or above the first line's bottom is the empty
                // space before the text starts.
                if (p.x < startPoint.x && p.y <= startPoint.y) {
                    return false;
                }
                PointF endPoint = getEndPoint();
                // Right of the last character and below the top of the last line (end y minus one
                // line height) is the empty space after the text ends.
                if (p.x > endPoint.x && p.y >= endPoint.y - getLineHeight()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * MEASURE_PAINT is static, so building any TextContent applies the default typeface to the
         * paint every instance uses.
         */
        public TextContent() {
            Typeface dtf = TypefaceUtil.getDefaultTypeface();
            if (dtf != null) {
                MEASURE_PAINT.setTypeface(dtf);
            }
        }

        /**
         * 显式拷贝数据
         */
        public void setText(String text, String candidates, List<Byte> lengths) {
            // FIXME 重用， 避免重新生成对象
            charWidths = null;
            // Null or empty text clears text and candidates but leaves charLengths as it was.
            if (text == null || text.length() == 0) {
                this.text = null;
                this.candidates = null;
            } else {
                this.text = new StringBuilder(text);
                // A null candidate string is stored as empty, and lengths are padded or cut to one
                // entry per character before they are kept.
                candidates = candidates == null ? "" : candidates;
                List<Byte> list = adjustLengths(lengths, text.length());
                this.candidates = new StringBuilder(candidates);
                this.charLengths = list;
            }
        }

        /**
         * Sums the candidate counts of all characters before offset: with charLengths [2, 0, 3],
         * offset 2 gives 2, offset 3 gives 5.
         */
        private int getCandidateStart(int offset) {
            int id = 0;
            for (int i = 0; i < offset; i++) {
                id += charLengths.get(i);
            }
            return id;
        }

        /**
         * Replaces text[start, end) with replacement and keeps candidates and charLengths aligned
         * with it. A start at or past the text end turns into an append; start > end does nothing.
         */
        public void insertText(int start, int end, String replacement,
                String candidate, List<Byte> lengths) {
            if (start > end) {
                return;
            }
            int len = text.length();
            if (start >= len) {
                appendText(replacement, candidate, lengths);
                return;
            }
            text.replace(start, end, replacement);
            if (candidate != null) {
                // Both candidate offsets must be computed before charLengths is edited below,
                // because they are read from the old per-character counts.
                int cstart = getCandidateStart(start);
                int cend = getCandidateStart(end);
                candidates.replace(cstart, cend, candidate);
            }
            // Removing at the same index end - start times drops the old counts for the replaced
            // range, since each removal shifts the next entry into that index.
            for (int i = start; i < end; i++) {
                charLengths.remove(start);
            }
            // A lengths list that does not match replacement's length is padded with zeros or cut,
            // so text length and charLengths size stay equal.
            List<Byte> l = adjustLengths(lengths, replacement.length());
            charLengths.addAll(start, l);
            // Needed when the candidate argument was null or its length differed from the sum of
            // the new counts.
            normalizeCharLengths();
            charWidths = null;
        }

        // keeps the summed candidate lengths equal to the candidate text length
        private void normalizeCharLengths() {
            // Makes the sum of charLengths equal candidates length. Too many counted characters:
            // counts are lowered from the last character backward. Too few: the trailing
            // candidates are cut off. Example: counts [2, 3] with 4 candidate characters give
            // remain 1, and the last count becomes 2.
            int sum = 0;
            for (int i = 0; i < charLengths.size(); i++) {
                sum += charLengths.get(i);
            }
            int len = candidates.length();
            if (sum != len) {
                if (sum > len) {
                    int remain = sum - len;
                    for (int i = charLengths.size() - 1; i >= 0; i--) {
                        int val = charLengths.get(i);
                        if (remain <= val) {
                            charLengths.set(i, (byte) (val - remain));
                            break;
                        } else {
                            charLengths.set(i, (byte) 0);
                            remain -= val;
                        }
                    }
                } else {
                    // The sum is smaller here, so the candidate characters that no count covers
                    // are removed.
                    candidates.replace(sum, len, "");
                }
            }
        }

        /**
         * Returns a list of exactly len entries. A null list becomes len zeros. A given list is
         * changed in place: padded with zeros, or cut from the end, so [2, 1, 3] with len 2
         * becomes [2, 1].
         */
        private List<Byte> adjustLengths(List<Byte> lengths, int len) {
            if (lengths == null) {
                List<Byte> list = new ArrayList<Byte>(len);
                for (int i = 0; i < len; i++) {
                    list.add((byte) 0);
                }
                lengths = list;
            } else {
                int diff = len - lengths.size();
                if (diff > 0) {
                    for (int i = 0; i < diff; i++) {
                        lengths.add((byte) 0);
                    }
                } else if (diff < 0) {
                    diff = -diff;
                    for (int i = 0; i < diff; i++) {
                        // Removing at index len each time drops the surplus tail one entry at a
                        // time.
                        lengths.remove(len);
                    }
                }
            }
            return lengths;
        }

        /**
         * Appends to the existing builders, so text and candidates must not be null here; the
         * caller's candidate string is added as given, without checking it against lengths.
         */
        public void appendText(String str, String candidates, List<Byte> lengths) {
            if (str == null || str.length() == 0) {
                return;
            }
            text.append(str);
            if (candidates != null) {
                this.candidates.append(candidates);
            }
            List<Byte> list = adjustLengths(lengths, str.length());
            charLengths.addAll(list);
            charWidths = null;
        }

        /**
         * Pure insertion at offset: start equals end, so nothing is removed.
         */
        public void replaceText(int offset, String text, String candidate,
                List<Byte> lengths) {
            if (text == null || text.length() == 0) {
                return;
            }
            insertText(offset, offset, text, candidate, lengths);
        }

        /**
         * Works on a copy, so neither input changes. The copy's own length list is taken, extended
         * with the other's counts, and passed to setText together with the joined strings, which
         * pads or cuts it to the joined text length.
         */
        public TextContent concat(TextContent content) {
            TextContent nc = copy();
            String ntext = new StringBuilder().append(nc.getText() == null ? "" : nc.getText()).append(
                    content.getText() == null ? "" : content.getText()).toString();
            String ncandidates = new StringBuilder().append(nc.getCandidates() == null ? "" : nc.getCandidates())
                    .append(content.getCandidates() == null ? "" : content.getCandidates()).toString();
            List<Byte> lengths = nc.getCharLengthList();
            lengths.addAll(content.getCharLengthList());
            nc.setText(ntext, ncandidates, lengths);
            nc.charWidths = null;
            return nc;
        }

        /**
         * Returns the candidate run for one character, with the character currently in the text
         * moved to index 0 if it appears in the run. Returns null for an offset past the last
         * character, or when the character's count is zero or negative.
         */
        public char[] getCandidateChars(int offset) {
            char[] rets = null;
            if (candidates == null || charLengths == null
                    || offset >= charLengths.size()) {
                return null;
            }
            int start = getCandidateStart(offset);
            if (start == -1) {
                return null;
            }
            int len = charLengths.get(offset);
            if (len > 0) {
                String chars = candidates.substring(start, start + len);
                rets = chars.toCharArray();
                // Swapping with index 0 puts the current character first while every other
                // candidate stays in the array.
                char cur = text.charAt(offset);
                for (int i = 0; i < rets.length; i++) {
                    if (cur == rets[i]) {
                        char t = rets[i];
                        rets[i] = rets[0];
                        rets[0] = t;
                        break;
                    }
                }
            }
            return rets;
        }

        /**
         * 设置指定偏移位上文字——不改变候选字内容，也不改变长度 偏移是全局文档内的偏移
         */
        public void setCharAt(int offset, char value) {
            // Only the character changes; candidates and charLengths keep their content.
            text.setCharAt(offset, value);
            char[] cdts = getCandidateChars(offset);
            int index = -1;
            if (cdts != null) {
                for (int i = 0; i < cdts.length; i++) {
                    if (value == cdts[i]) {
                        index = i;
                        break;
                    }
                }
            }
            if (index != -1) {
                char tmp = cdts[0];
                cdts[0] = value;
                cdts[index] = tmp;
            }
            // The new character may have a different advance, so widths are measured again on next
            // use.
            charWidths = null;
        }

        /**
         * Copies the values in, so later changes to the caller's RectF do not reach this content.
         */
        public void setArea(RectF area) {
            if (this.area == null) {
                this.area = new RectF(area);
            } else {
                this.area.set(area);
            }
            // Example: an area 10 wide gets right = left + 16; the left and top edges are never
            // moved.
            if (this.area.width() < MIN_AREA_SIZE) {
                this.area.right = this.area.left + MIN_AREA_SIZE;
            }
            if (this.area.height() < MIN_AREA_SIZE) {
                this.area.bottom = this.area.top + MIN_AREA_SIZE;
            }
            // The glyph outline depends on the area's position, so it is dropped.
            cachedOutline = null;
        }

        /**
         * One Paint shared by every instance; getMeasurePaint sets its text size on each call, so
         * a returned paint holds this content's size only until another content asks for it.
         */
        private static Paint MEASURE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        public Paint getMeasurePaint() {
            Paint paint = MEASURE_PAINT;
            paint.setTextSize(fontSize);
            return paint;
        }

        public float getLineHeight() {
            return computeLineHeight(fontSize, spacingMult, spacingAdd);
        }

        /**
         * Lazy entry point used by every geometry method before it reads charWidths.
         */
        public void ensureCharWidths() {
            if (charWidths == null) {
                computeCharWidths();
            }
        }

        /**
         * Splits the text at lineStarts[1..] and asks the paint for the advance of each character,
         * one array per line. Example: 10 characters with lineStarts [0, 4, 7] give arrays of 4, 3
         * and 3 widths. With no lines, charWidths is left unchanged.
         */
        public void computeCharWidths() {
            int lineSize = lineStarts.length;
            cachedOutline = null;
            if (lineSize > 0) {
                Paint paint = getMeasurePaint();
                final int N = text.length();
                ArrayList<float[]> widths = new ArrayList();
                int base = 0;
                for (int i = 1; i < lineSize; i++) {
                    int n = lineStarts[i] - base;
                    float buf[] = new float[n];
                    paint.getTextWidths(text, base, base + n, buf);
                    widths.add(buf);
                    base += n;
                }
                // The last line runs to the end of the text, since no next line start bounds it.
                int n = N - base;
                {
                    float buf[] = new float[n];
                    paint.getTextWidths(text, base, base + n, buf);
                    widths.add(buf);
                }
                charWidths = widths.toArray(new float[widths.size()][]);
            }
        }

        /**
         * 获取docPoint所在的文档偏移
         *
         * @param relaxed
         *            就近原则
         */
        public int getOffsetAt(PointF docPoint, boolean relaxed) {
            // Maps a document point to a character offset. Without relaxed, points above, below,
            // left of the area or past a line's end give -1. With relaxed, they snap to the
            // nearest line or column.
            final RectF area = this.area;
            final float[] lineLeftBottoms = this.lineLeftBottoms;
            final int[] lineStarts = this.lineStarts;
            // Point made relative to the area's top-left, the same frame lineLeftBottoms uses.
            float pageX = docPoint.x - area.left;
            float pageY = docPoint.y - area.top;
            int line = -1;
            int offset = -1;
            if (pageY > 0) {
                final int size = lineLeftBottoms.length / 2;
                for (int i = 0; i < size; i++) {
                    // This test does not depend on i, so a point below the area is caught on the
                    // first pass and line becomes -1; the relaxed rule after the loop then turns
                    // it into the last line.
                    if (pageY > area.height()) {
                        // 落在Path下方
                        line = relaxed ? (i - 1) : line;
                        break;
                    }
                    // The first line whose bottom lies below the point is the line under it.
                    if (pageY < lineLeftBottoms[i * 2 + 1]) {
                        line = i;
                        break;
                    }
                }
                // In relaxed mode, a point past every line bottom but still inside the area also
                // falls onto the last line.
                line = line == -1 && relaxed ? (size - 1) : line;
            } else {
                line = relaxed ? 0 : -1; // 点在Path上方
            }
            if (line == -1) {
                return -1;
            }
            int column = -1;
            // Walks the running right edge of each character: with the line starting at x 0 and
            // widths [10, 12, 8], pageX 15 passes 10 and stops at 22, giving column 1.
            if (pageX > 0) {
                ensureCharWidths();
                float curX = lineLeftBottoms[line * 2];
                for (int i = 0; i < charWidths[line].length; i++) {
                    curX += charWidths[line][i];
                    if (pageX < curX) {
                        column = i;
                        break;
                    }
                }
                // Past the line's last character, relaxed mode picks that last character.
                column = column == -1 && relaxed ? (charWidths[line].length - 1) : column;
            } else {
                column = relaxed ? 0 : -1;
            }
            if (column != -1) {
                offset = lineStarts[line] + column;
            }
            return offset;
        }

        /**
         * Area-relative left edge and line bottom of the character at offset. An offset equal to
         * the text length lies on the last line and sums all its widths, giving the point just
         * after the final character.
         */
        private PointF getOffsetPoint(int offset) {
            ensureCharWidths();
            final float[] lineLeftBottoms = this.lineLeftBottoms;
            final int line = getLineIndex(offset);
            float curY = lineLeftBottoms[line * 2 + 1];
            float curX = lineLeftBottoms[line * 2];
            // Column within the line: offset minus the line's start.
            int column = offset - lineStarts[line];
            for (int i = 0; i < column; i++) {
                curX += charWidths[line][i];
            }
            return new PointF(curX, curY);
        }

        /**
         * 获取offset位置上文字的坐标
         */
        public PointF getCharPosition(int offset) {
            PointF pos = getOffsetPoint(offset);
            pos.x += area.left;
            pos.y += area.top;
            return pos;
        }

        /**
         * 获取文本行最后一个文字之后的坐标
         */
        public PointF getEndPoint() {
            PointF pos = null;
            if (text == null || text.length() < 1) {
                return pos;
            }
            // Passing the text length gives the right edge of the last character on the last line.
            pos = getOffsetPoint(text.length());
            pos.x += area.left;
            pos.y += area.top;
            return pos;
        }

        /**
         * 获取文本行第一个文字的坐标
         */
        public PointF getStartPoint() {
            PointF pos = null;
            if (text == null || text.length() < 1) {
                return pos;
            }
            // The first line's left-bottom point, in document coordinates.
            int line = 0;
            pos = new PointF(lineLeftBottoms[line * 2],
                    lineLeftBottoms[line * 2 + 1]);
            pos.x += area.left;
            pos.y += area.top;
            return pos;
        }

        /**
         * 收集所有str在该文字行上的外框矩形
         */
        public void collectRects(String str, Collection<RectF> rects) {
            final int ntarget = str.length();
            if (text == null || ntarget == 0) {
                return; // 不存在
            }
            // TODO test it
            float lineHeight = getLineHeight();
            ensureCharWidths();
            int offset = 0;
            // Each search resumes after the previous match, so overlapping matches are not
            // reported.
            do {
                offset = text.indexOf(str, offset);
                if (offset < 0) {
                    break;
                }
                int preLine = -1;
                int end = offset + ntarget;
                int lastm = offset;
                int rightm;
                // 循环遍历, 以字符为单位, 并记录存在x坐标变化的两处, 每当x坐标发生变化,
                // 将上一段x坐标变化不大的内容输出到缓冲器
                for (int i = offset; i < end; i++) {
                    // Line of the character at i; a rectangle is only emitted when this changes,
                    // which closes the run on the previous line.
                    int line = getLineIndex(i);
                    if (preLine == line || preLine == -1) {
                        // 开始一行
                        preLine = line;
                        continue;
                    }
                    // 新的一行开始了
                    rightm = i - lineStarts[preLine];
                    lastm -= lineStarts[preLine];
                    float pageY = lineLeftBottoms[preLine * 2 + 1] + area.top;
                    float pageLeft = lineLeftBottoms[preLine * 2] + area.left;
                    for (int j = 0; j < lastm; j++) {
                        pageLeft += charWidths[preLine][j];
                    }
                    float pageRight = pageLeft;
                    for (int j = lastm; j < rightm; j++) {
                        pageRight += charWidths[preLine][j];
                    }
                    // The rectangle spans from the top of the line (bottom minus line height) to
                    // the line bottom.
                    rects.add(new RectF(pageLeft, pageY - lineHeight,
                            pageRight, pageY));
                    preLine = line;
                    lastm = i;
                }
                // Emits the last run, which never ended at a line change inside the loop.
                if (lastm < end) {
                    rightm = end - lineStarts[preLine];
                    lastm -= lineStarts[preLine];
                    float pageY = lineLeftBottoms[preLine * 2 + 1] + area.top;
                    float pageLeft = lineLeftBottoms[preLine * 2] + area.left;
                    for (int i = 0; i < lastm; i++) {
                        pageLeft += charWidths[preLine][i];
                    }
                    float pageRight = pageLeft;
                    for (int i = lastm; i < rightm; i++) {
                        pageRight += charWidths[preLine][i];
                    }
                    rects.add(new RectF(pageLeft, pageY - lineHeight,
                            pageRight, pageY));
                }
                // Moves past the whole match so the next indexOf starts after it.
                offset += ntarget;
            } while (offset < text.length());
        }

        /**
         * 获取offset位置上的文字外框矩形
         */
        public RectF getCharBounds(int offset) {
            // Returns null for an offset before the first line start; otherwise the character's
            // box, one line height tall, in document coordinates.
            int line = getLineIndex(offset);
            if (line < 0) {
                return null;
            }
            ensureCharWidths();
            int column = offset - lineStarts[line];
            float pageY = lineLeftBottoms[line * 2 + 1] + area.top;
            float pageLeft = lineLeftBottoms[line * 2] + area.left;
            for (int i = 0; i < column; i++) {
                pageLeft += charWidths[line][i];
            }
            float pageRight = pageLeft + charWidths[line][column];
            return new RectF(pageLeft, pageY - getLineHeight(), pageRight,
                    pageY);
        }

        /**
         * Builds the glyph outline of every line that fits inside the area and returns a cached
         * outline if one is set. Each line's baseline is placed at area.top + lineBottom -
         * lineHeight + fontSize + extraSpacing: with top 100, bottom 35.5, line height 35.5, size
         * 25 and no extra spacing, that is 125.
         */
        public Path getPath() {
            Path path;
            if (cachedOutline != null) {
                path = cachedOutline;
            } else {
                path = new Path();
                final int line_size = lineStarts.length;
                if (line_size > 0) {
                    final int text_length = text.length();
                    Path tmpPath = new Path();
                    int endOffset;
                    int offset;
                    int line;
                    Paint paint = getMeasurePaint();
                    float sx;
                    float sy;
                    final String text = getText();
                    final float x1 = area.left;
                    // Top of the area minus one line height; adding a line bottom to it gives that
                    // line's top.
                    final float y1 = area.top - getLineHeight();
                    // Distance from a line's top to the baseline passed to getTextPath.
                    final float lineHeightOffset = fontSize + extraSpacing;
                    for (int i = 0; i < line_size; i++) {
                        offset = lineStarts[i];
                        if (i == line_size - 1) {
                            endOffset = text_length;
                        } else {
                            endOffset = lineStarts[i + 1];
                        }
                        line = i;
                        sx = lineLeftBottoms[line * 2];
                        sy = lineLeftBottoms[line * 2 + 1];
                        // Lines are laid out top to bottom, so once a line's bottom is below the
                        // area, the lines before it are the whole visible outline.
                        if (sy > area.height()) {
                            return path;
                        }
                        paint.getTextPath(text, offset, endOffset, sx + x1, sy + y1 + lineHeightOffset, tmpPath);
                        path.addPath(tmpPath);
                    } // end for (int i = 0; i < line_size; i++)
                }
            }
            return path;
        }

        /**
         * Glyph outline of text[start, end), built line by line with each line clipped to the
         * range. The x of a partial first line comes from getOffsetPoint, so it starts under the
         * first selected character instead of at the line's left edge.
         */
        public Path getRangePath(int start, int end) {
            Path path = new Path();
            int line_size = lineStarts.length;
            int startLineIndex = getLineIndex(start);
            // Exclusive end for the loop, so the line holding end is included.
            int endLineIndex = getLineIndex(end) + 1;
            float lineHeight = getLineHeight();
            if (endLineIndex > startLineIndex) {
                int text_length = text.length();
                Path tmpPath = new Path();
                int endOffset, offset;
                Paint paint = getMeasurePaint();
                float x1 = area.left;
                float y1 = area.top - lineHeight;
                final String text = getText();
                float sx;
                float sy;
                final float lineHeightOffset = fontSize + extraSpacing;
                for (int i = startLineIndex; i < endLineIndex; i++) {
                    offset = lineStarts[i];
                    if (offset < start) {
                        offset = start;
                    }
                    if (i == line_size - 1) {
                        endOffset = text_length;
                    } else {
                        endOffset = lineStarts[i + 1];
                    }
                    if (endOffset > end) {
                        endOffset = end;
                    }
                    // Uses the clipped start offset, not the line start, so the x position matches
                    // the first character in the range.
                    PointF pos = getOffsetPoint(offset);
                    sx = pos.x;
                    sy = pos.y;
                    if (sy > area.height()) {
                        return path;
                    }
                    paint.getTextPath(text, offset, endOffset, sx + x1, sy + y1 + lineHeightOffset, tmpPath);
                    path.addPath(tmpPath);
                }
            }
            return path;
        }

        /**
         * 获取offset文档偏移的字符所在文字行索引
         */
        public int getLineIndex(int offset) {
            // Returns the last line whose start is at or before offset: with lineStarts [0, 4, 7],
            // offsets 5, 9 and 10 give 1, 2 and 2. Any offset below lineStarts[0] gives -1, and an
            // empty array also gives -1.
            int[] tmpLineStarts = lineStarts;
            for (int i = 0; i < tmpLineStarts.length; i++) {
                if (offset < tmpLineStarts[i]) {
                    return i - 1;
                }
            }
            return tmpLineStarts.length - 1;
        }
    }

    /**
     * Static paint shared by every node; paintContent locks on it while setting the colour and
     * drawing.
     */
    private static Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        drawPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Private copy of the last content passed to setTextContent; getContent hands out this copy
     * itself.
     */
    private TextContent content;
    private RectF transformedBounds;
    /**
     * Rectangle path of the area, rebuilt by getOutline only when DIRTY_OUTLINE is set.
     */
    private Path outlineCache;

    public TextNode2() {
        mStatus = 0;
    }

    public TextNode2(Path path) {
        super(path);
        mStatus = 0;
    }
    @Override
    public int getNodeType() {
        return 7;
    }

    /**
     * The first call stores a copy and marks the node dirty without firing events. Later calls
     * compare the incoming content with the stored one, keep a copy of the new one, mark local
     * caches dirty, then fire one attribute event per changed field. Float fields are compared
     * through Helper.equals with a tolerance of 0.1, the spacing values with Float.MIN_VALUE.
     */
    public void setTextContent(TextContent content0) {
        if (content == null) {
            content = content0.copy();
            markLocalDirty();
            markDirty();
        } else {
            boolean content_changed;
            if (content0.text == null) {
                if (content.text == null) {
                    content_changed = false;
                } else {
                    content_changed = true;
                }
            } else {
                // Text is compared by its string value; null counts as unchanged only when both
                // sides are null.
                if (content.text != null && content0.text.toString().equals(content.text.toString())) {
                    content_changed = false;
                } else {
                    content_changed = true;
                }
            }

            boolean contentArea_changed;
            if (content0.area == null) {
                if (content.area == null) {
                    contentArea_changed = false;
                } else {
                    contentArea_changed = true;
                }
            } else {
                // A null stored area together with a non-null incoming one is decided by
                // Helper.equals.
                if (Helper.equals(content0.area,content.area, 1e-1f)) {
                    contentArea_changed = false;
                } else {
                    contentArea_changed = true;
                }
            }

            boolean fontName_changed;
            if (content0.fontName == null) {
                if (content.fontName == null) {
                    fontName_changed = false;
                } else {
                    fontName_changed = true;
                }
            } else {
                if (content0.fontName.equals(content.fontName)) {
                    fontName_changed = false;
                } else {
                    fontName_changed = true;
                }
            }

            boolean fontSize_changed;
            if (Helper.equals(content0.fontSize, content.fontSize, 1e-1f)) {
                fontSize_changed = false;
            } else {
                fontSize_changed = true;
            }

            boolean fontAscent_changed;
            if (Helper.equals(content0.extraSpacing,content.extraSpacing, 1e-1f)) {
                fontAscent_changed = false;
            } else {
                fontAscent_changed = true;
            }

            boolean fontStyle_changed;
            if (content0.fontStyle != content.fontStyle) {
                fontStyle_changed = true;
            } else {
                fontStyle_changed = false;
            }

            boolean spacingMult_changed;
            // Float.MIN_VALUE as the tolerance makes this close to an exact comparison.
            if (Helper.equals(content0.spacingMult, content.spacingMult,
                    Float.MIN_VALUE)) {
                spacingMult_changed = false;
            } else {
                spacingMult_changed = true;
            }

            boolean spacingAdd_changed;
            if (Helper.equals(content0.spacingAdd, content.spacingAdd,
                    Float.MIN_VALUE)) {
                spacingAdd_changed = false;
            } else {
                spacingAdd_changed = true;
            }

            boolean lineStarts_changed;
            // A null incoming array always counts as a change. Otherwise lengths are compared
            // first and then each entry, exactly.
            if (content0.lineStarts == null) {
                lineStarts_changed = true;
            } else if (content.lineStarts == null || content0.lineStarts.length != content.lineStarts.length) {
                lineStarts_changed = true;
            } else {
                lineStarts_changed = false;
            }
            if (!lineStarts_changed) {
                for (int i = 0; i < content0.lineStarts.length; i++) {
                    if (content0.lineStarts[i] != content.lineStarts[i]) {
                        lineStarts_changed = true;
                        break;
                    }
                }
            }

            boolean lineLB_changed;
            if (content0.lineLeftBottoms == null) {
                lineLB_changed = true;
            } else if (content.lineLeftBottoms == null || content0.lineLeftBottoms.length != content.lineLeftBottoms.length) {
                lineLB_changed = true;
            } else {
                lineLB_changed = false;
            }

            if (!lineLB_changed) {
                for (int i = 0; i < content0.lineLeftBottoms.length / 2; i++) {
                    if (!Helper.equals(content0.lineLeftBottoms[i * 2], content.lineLeftBottoms[i * 2], 1e-1f)
                            || !Helper.equals(content0.lineLeftBottoms[i * 2 + 1], content.lineLeftBottoms[i * 2 + 1], 1e-1f)) {
                        lineLB_changed = true;
                        break;
                    }
                }
            }

            // The copy is taken only after every comparison, because the comparisons read the old
            // content.
            content = content0.copy();

            // Outline, region and global bounds depend on the area and layout, so they are marked
            // stale whatever changed.
            markLocalDirty();

            // A text change fires two separate event ids; each other field fires one id of its
            // own.
            if (content_changed) {
                fireAttrChangedEvent(5);
                fireAttrChangedEvent(54);
            }

            if (contentArea_changed) {
                fireAttrChangedEvent(11);
            }

            if (fontName_changed) {
                fireAttrChangedEvent(93);
            }
            if (fontSize_changed) {
                fireAttrChangedEvent(94);
            }
            if (fontStyle_changed) {
                fireAttrChangedEvent(95);
            }
            if (spacingMult_changed) {
                fireAttrChangedEvent(96);
            }
            if (spacingAdd_changed) {
                fireAttrChangedEvent(97);
            }
            if (lineStarts_changed) {
                fireAttrChangedEvent(98);
            }
            if (lineLB_changed) {
                fireAttrChangedEvent(99);
            }
            if (fontAscent_changed) {
                fireAttrChangedEvent(108);
            }
        }
    }

    public TextContent getContent() {
        return content;
    }

    @Override
    public boolean contains(PointF pos) {
        // The point is truncated to int, since Region works on integer coordinates.
        Region r = super.getRegion();
        return r != null && r.contains((int) pos.x, (int) pos.y);
    }

    /**
     * Reused for each getPrimitiveBounds result, so callers see it change on the next call and
     * should copy it to keep a value.
     */
    private RectF primitiveRect = new RectF();

    @Override
    public RectF getPrimitiveBounds() {
        // Null until both content and its area are set.
        RectF b = null;
        if (content != null && content.area != null) {
            primitiveRect.set(content.area);
            b = primitiveRect;
        }
        return b;
    }

    @Override
    public RectF getGeometryBounds() {
        return this.getPrimitiveBounds();
    }

    @Override
    public Path getOutline() {
        Path outline = null;
        if (content == null) {
            outline = null;
        } else {
            if ((dirtyFlags & DIRTY_OUTLINE) != 0) {
                // Width and height are truncated to int, so the rectangle can be up to one unit
                // smaller than the area: a width of 40.7 becomes 40.
                int width = (int) content.area.width();
                int height = (int) content.area.height();
                if (outlineCache == null) {
                    outlineCache = new Path();
                } else {
                    outlineCache.rewind();
                }
                outlineCache.addRect(content.area.left, content.area.top, content.area.left
                        + width, content.area.top + height, Path.Direction.CW);
                dirtyFlags &= ~DIRTY_OUTLINE;
            }
            outline = outlineCache;
        }
        return outline;
    }

    public RectF getGlobalBounds() {
        // Recomputed only while DIRTY_GLOBAL_BOUNDS is set; otherwise the cached rectangle is
        // returned. It stays null if no area has been seen yet.
        if ((dirtyFlags & DIRTY_GLOBAL_BOUNDS) != 0) {
            RectF box = content.area;
            if (box != null) {
                if (transformedBounds == null) {
                    transformedBounds = new RectF(box);
                } else {
                    transformedBounds.set(box);
                }
                // Without a global transform, the bounds are the area's own rectangle.
                Matrix globalTransform = getGlobalTransform(false);
                if (globalTransform != null) {
                    globalTransform.mapRect(transformedBounds);
                }
            } else {
                if (transformedBounds != null) {
                    transformedBounds.setEmpty();
                }
            }

            dirtyFlags &= ~DIRTY_GLOBAL_BOUNDS;
        }
        return transformedBounds;
    }

    public void setTextColor(int color) {
        // Calls the parent's setter directly, since this class's own setStrokeColor override
        // throws; text colour is kept in the stroke colour.
        super.setStrokeColor(color);
    }

    public int getTextColor() {
        return super.getStrokeColor();
    }

    @Override
    public void setStyle(Paint.Style style) {
        // text is always filled
    }

    @Override
    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    @Override
    public void setStrokeColor(int color) {
        // Text colour goes through setTextColor instead.
        throw new UnsupportedOperationException(
                "Can't set stroke color for a TextNode at present");
    }

    @Override
    public void setStrokeWidth(float width) {
        throw new UnsupportedOperationException(
                "Can't set stroke width for a TextNode at present");
    }

    @Override
    protected void markLocalDirty() {
        // Marks the three caches owned by this class stale along with the parent's local state.
        super.markLocalDirty();
        dirtyFlags |= DIRTY_OUTLINE | DIRTY_REGION | DIRTY_GLOBAL_BOUNDS;
    }

    @Override
    protected void paintContent(Canvas canvas) {
        if (path != null) {
            // drawPaint is shared by every instance, so setting its colour and drawing are done
            // under one lock to keep another node's colour from being used in between.
            synchronized (drawPaint) {
                drawPaint.setColor(strokeColor);
                canvas.drawPath(path, drawPaint);
            }
        }
    }
}
