/*
 * A graphics node that lays out CandidateText using its parent TextStyleNode's font size, inner
 * width and line spacing, and positions it by the layer's padding and the text's own offset.
 * setText triggers a layout only when the parent is a TextStyleNode. layoutIn builds the Layout,
 * and applyLayout measures and shifts the bounds and then marks the node dirty. Painting,
 * character bounds, text end and origin all read the cached layout together with offsetX and
 * offsetY. compareTo orders nodes by their bounds with a tolerance.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;

public class TextNode extends AbstractGraphicsNode implements Comparable {

    /**
     * Bits 4 and 8 of dirtyFlags; markLocalDirty sets both, and getOutline reads and clears
     * FLAG_BOUNDS.
     */
    private static final int FLAG_OUTLINE = 4;
    private static final int FLAG_BOUNDS = 8;
    private static final int FLAG_LAYOUT = FLAG_OUTLINE | FLAG_BOUNDS;

    private Layout layout = null;

    /** 默认是 (0,0,0,0)，文本根据数据内容做布局后会改变这个 bounds。 */
    private RectF bounds = new RectF();

    private CandidateText text = null;

    private Path outlinePath;

    /**
     * The parent layer's left and top padding at the last layout; both stay 0 until a layout is
     * applied.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    @Override
    public int compareTo(Object other) {
        // Any argument that is not a TextNode throws ClassCastException.
        return compareBounds((TextNode) other);
    }

    public void setText(CandidateText text) {
        this.text = text;
        // The text is stored even without a TextStyleNode parent, in which case layout keeps its
        // previous value until layoutIn runs.
        applyParentLayer();
    }

    public CandidateText getText() {
        return text;
    }

    private void applyParentLayer() {
        AbstractGraphicsNode parent = getParent();
        if (parent instanceof TextStyleNode) {
            layoutIn((TextStyleNode) parent);
        }
    }

    void layoutIn(TextStyleNode layer) {
        // With either one null, the current layout and bounds are left unchanged.
        if (layer == null || text == null) {
            return;
        }
        // 按 layer 的字号、宽度和行距对文本重新布局。
        Layout layout = LayoutUtil.makeLayout(text,
                layer.getFontSize(), layer.getInnerWidth(),
                layer.getSpacingMult(), layer.getSpacingAdd(), false);
        applyLayout(layer, layout);
    }

    private void applyLayout(TextStyleNode layer, Layout layout) {
        this.layout = layout;

        // 计算文本 bounds，并加上父 layer 的 Padding 值。
        measureLayout(this.layout, bounds);
        offsetX = layer.getPaddingLeft();
        offsetY = layer.getPaddingTop();
        float left = offsetX + bounds.left;
        float top = offsetY + bounds.top;
        bounds.set(left, top, left + bounds.width(), top + bounds.height());

        markLocalDirty();
        markDirty();
        fireAttrChangedEvent(65536);
    }

    public Layout getLayout() {
        return layout;
    }

    public Layout getCurrentLayout() {
        if (layout == null || text == null) {
            return null;
        }
        // stripMarkers returns the same object when there are no markers, so the cached layout is
        // reused. Otherwise a new StaticLayout is built with the same paint, width and spacing,
        // and the stored layout is left untouched.
        CandidateText saveText = text.stripMarkers();

        Layout saveLayout = layout;

        if (saveText != text) {
            saveLayout = new StaticLayout(saveText, layout.getPaint(), 
                            layout.getWidth(), Layout.Alignment.ALIGN_NORMAL,
                            layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
        }
        return saveLayout;
    }

    public float getLineCount() {
        return layout == null ? 0 : layout.getLineCount();
    }

    public float getLineHeight(int line) {
        return layout == null ? 0 : layout.getLineBottom(line) - layout.getLineTop(line);
    }

    @Override
    public int getNodeType() {
        return 8;
    }

    /**
     * Gets the bounds of the character at the specified offset.
     */
    public RectF getCharBounds(int offset) {
        if (layout != null) {
            int lineNumber = layout.getLineForOffset(offset);

            // The character's left and right edges are its primary horizontal positions at offset
            // and offset+1; top and bottom are its line's extent measured from the bounds top.
            float left = offsetX + layout.getPrimaryHorizontal(offset);

            float right = offsetX + layout.getPrimaryHorizontal(offset + 1);
            // This is non-null here because layout is non-null.
            RectF rect = this.getPrimitiveBounds();
            float top = rect.top + layout.getLineTop(lineNumber);

            float bottom = rect.top + layout.getLineBottom(lineNumber);
            // A zero or reversed width, as at a line end, is widened to one text size: left 30,
            // right 30 and text size 24 give 30..54.
            if (left >= right) {
                right = left + layout.getPaint().getTextSize();
            }
            RectF box = new RectF(left, top, right, bottom);

            return box;
        } else {
            return null;
        }
    }

    @Override
    protected void paintContent(Canvas canvas) {
        if (layout != null) {
            int count = canvas.save();

            float layerAscent = getLayerAscent();
            // bounds.top already includes the top padding and the text's Y offset; horizontally
            // only the padding is applied, since the first-line X offset reaches the layout
            // through the text's leading-margin span.
            canvas.translate(offsetX, bounds.top + layerAscent);
            // Draw the text on the canvas.
            layout.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    public float getLayerAscent() {
        TextStyleNode layer = (TextStyleNode) getParent();

        return layer != null ? layer.getAscent() : 0.0f;
    }

    /**
     * Returns the bounds of the laid-out text, or null if there is no layout.
     */
    @Override
    public RectF getPrimitiveBounds() {
        // Returns the node's own RectF, not a copy.
        return layout == null ? null : bounds;
    }

    @Override
    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }

    /**
     * 如果 outlinePath 未初始化，那么会新建一个空的 Path 对象。如果空 Path 对象已经被初始化，
     * 则上面的数据就会被清除。
     */
    @Override
    public Path getOutline() {
        // The outline is rebuilt only while FLAG_BOUNDS is set. Width and height are truncated to
        // int, so a width of 100.7 gives a rectangle 100 wide. rewind clears the path but keeps
        // its storage.
        if ((dirtyFlags & FLAG_BOUNDS) != 0) {
            RectF bound = getPrimitiveBounds();
            int width = (int) bound.width();
            int height = (int) bound.height();

            if (outlinePath == null) {
                outlinePath = new Path();
            } else {
                outlinePath.rewind();
            }
            outlinePath.addRect(bound.left, bound.top, bound.left + width, bound.top
                    + height, Path.Direction.CW);
            dirtyFlags &= ~FLAG_BOUNDS;
        }
        return outlinePath;
    }

    /**
     * Need to update the layout.
     */
    @Override
    protected void markLocalDirty() {
        super.markLocalDirty();
        dirtyFlags |= FLAG_LAYOUT;
    }

    /**
     * 按 this 和 other 的 bounds 进行比较，容差为 3.1。
     * 
     * @param other the other text node.
     */
    public int compareBounds(TextNode other) {
        RectF bounds = getPrimitiveBounds();
        RectF otherBounds = other.getPrimitiveBounds();
        return Helper.compareTo(bounds, otherBounds, 3.1f);
    }

    public PointF getTextEnd() {
        Layout layout = this.layout;
        if (layout != null) {
            PointF p = LayoutUtil.getTextEnd(layout);

            PointF pTextOrigin = getTextOrigin();

            // Sometimes last empty line should be counted into the line count.
            // Thus the horizontal origin may be 0.
            if (layout.getLineCount() == 1) {
                // A single line adds the full origin, including the text's X offset; with more
                // lines only the padding is added.
                p.x += pTextOrigin.x;
            } else {
                p.x += offsetX;
            }
            p.y += pTextOrigin.y;

            return p;
        }

        return null;
    }
    
    public PointF getBaselineEnd() {
        CandidateText curText = this.text;
        Layout layout = this.layout;
        if (curText != null && layout != null) {
            PointF p = new PointF();
            p.x = offsetX + curText.getOffsetX();
            // y is the bottom of the first line, shifted by both the padding and the text offsets.
            p.y = offsetY + curText.getOffsetY() + layout.getLineBottom(0);
            return p;
        }
        return null;
    }

    public PointF getTextOrigin() {
        CandidateText curText = this.text;
        if (curText != null) {
            PointF p = new PointF();
            p.x = offsetX + curText.getOffsetX();
            p.y = offsetY + curText.getOffsetY();
            return p;
        }
        return null;
    }

    /**
     * Computes the bound for a Layout
     */
    public static void measureLayout(Layout layout, RectF bounds) {

        // The height is always the full layout height, and the top comes from the text's Y offset.
        // A single line starts at the text's X offset and uses the text's desired width, so layout
        // width 300, a text measuring 40 and offset X 12 give 12..52. Multiple lines start at 0
        // and use the layout width.
        float width = layout.getWidth();
        float height = layout.getHeight();
        int lineCount = layout.getLineCount();
        float offsetX = 0;
        float offsetY = 0;

        CandidateText text = (CandidateText) layout.getText();
        offsetY = text.getOffsetY();

        if (lineCount == 1) {
            offsetX = text.getOffsetX();

            // The width should be the width of the content text.
            width = Layout.getDesiredWidth(text, layout.getPaint());
        }
        bounds.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }
}
