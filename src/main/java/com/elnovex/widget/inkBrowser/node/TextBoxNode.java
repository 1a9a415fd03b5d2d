/*
 * A shape node that keeps its own copy of a TextContent and reports its bounds and outline from
 * that content's area. It paints an optional background and then its glyph path, filled in the
 * stroke color. setTextContent compares each field of the incoming content with the stored copy,
 * then replaces the copy and marks the node dirty. After that it fires one attribute event for
 * each field that changed. markDirty sets the FLAG_STROKE bit, which getOutline checks to decide
 * when to rebuild its cached rectangle path.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.util.Helper;

public class TextBoxNode extends ShapeNode  {
    /**
     * Bits OR'd into the inherited dirtyFlags by markDirty; of these, only FLAG_STROKE is read in
     * this class, by getOutline, which clears it after rebuilding the outline.
     */
    private static final int FLAG_FILL = 1;
    private static final int FLAG_STROKE = 4;
    private static final int ATTR_CONTENT = 5;
    /**
     * One Paint is shared by every instance, so paintContent sets its color and draws inside a
     * block synchronized on it.
     */
    private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * textbox的最小宽度和高度
     */
    public static final float MIN_SIZE = 16;
    static {
        fillPaint.setStyle(Paint.Style.FILL); 
    }
    /**
     * Holds the copy made by setTextContent and is null before the first call; getOutline and
     * getPrimitiveBounds return null while it is null.
     */
    private TextContent content;

    private RectF tmpBounds = new RectF();
    private Drawable background = null;
    public TextBoxNode() {
        super();
        mStatus = 0;
    }

    public TextBoxNode(Path path) {
        super(path);
        mStatus = 0;
    }

    @Override
    public int getNodeType() {
        return 2;
    }

    /**
     * The background is created on the first paint and sized from content.area at that moment;
     * later area changes resize it through setTextContent.
     */
    private Drawable ensureBackground() {
        if (background == null) {
            background = UIResource.newTextBoxBackgrouond();
            updateBackgroundBounds();
        }
        return background;
    }

    /**
     * Reads content.area, so content must already be set whenever a background exists; the float
     * edges are truncated, e.g. left 10.7 becomes 10 and right 50.9 becomes 50.
     */
    private void updateBackgroundBounds() {
        if (background != null) {
            RectF b = content.area;
            background.setBounds((int)b.left, (int)b.top, (int)b.right, (int)b.bottom);
        }
    }

    /**
     * 设置Text内容（保存其副本），并为每个发生变化的属性发出属性变化事件
     */
    public void setTextContent(TextContent text) {
        // On the first call the copy is stored without any comparison, so only the dirty marks
        // happen and no attribute events fire.
        if (content == null) {
            content = text.copy();
            markDirty();
            markLocalDirty();
        } else {
            boolean isContentChanged;
            // For the nullable fields, a null incoming value counts as changed only when the
            // stored value is non-null.
            if (text.text == null) {
                isContentChanged = (content.text != null);
            } else {
                isContentChanged = !text.text.equals(content.text);
            }
            
            boolean isAreaChanged;
            if (text.area == null) {
                isAreaChanged = (content.area != null);
            } else {
                // The area is compared through Helper.equals with 0.1f, while the spacing fields
                // below pass Float.MIN_VALUE.
                isAreaChanged = !Helper.equals(text.area, content.area, 0.1f);
            }
            
            boolean isFontNameChanged;
            if (text.fontName == null) {
                isFontNameChanged = (content.fontName != null);
            } else {
                isFontNameChanged = !text.fontName.equals(content.fontName);
            }
            
            boolean isFontSizeChanged;
            isFontSizeChanged = !Helper.equals(text.fontSize, content.fontSize, 0.1f);
            
            boolean isFontStyleChanged;
            isFontStyleChanged = (text.fontStyle != content.fontStyle);
            
            boolean isSpacingMultChanged;
            isSpacingMultChanged = !Helper.equals(text.spacingMult, content.spacingMult, Float.MIN_VALUE);
            
            boolean isSpacingAddChanged;
            isSpacingAddChanged = !Helper.equals(text.spacingAdd, content.spacingAdd, Float.MIN_VALUE);
            
            boolean isLinesStartChanged;
            // A null incoming linesStart always counts as changed, even when the stored array is
            // null too. Otherwise the lengths are compared first, so the element loop only runs on
            // arrays of equal length.
            if (text.linesStart == null) {
                isLinesStartChanged = (true);
            } else {
                isLinesStartChanged = (content.linesStart == null
                        || text.linesStart.length != content.linesStart.length);
            }
            if (!isLinesStartChanged) {
                for (int i=0;i<text.linesStart.length;++i) {
                    if (text.linesStart[i] != content.linesStart[i]) {
                        isLinesStartChanged = true;
                        break;
                    }
                }
            }
            
            boolean isLinesBottomChanged;
            if (text.linesBottom == null) {
                isLinesBottomChanged = (true);
            } else {
                isLinesBottomChanged = (content.linesBottom == null
                        || text.linesBottom.length != content.linesBottom.length);
            }
            if (!isLinesBottomChanged) {
                // linesBottom is compared as pairs, running length/2 times; length 6 compares
                // (0,1), (2,3) and (4,5), and with an odd length the last element is never
                // compared.
                for (int i=0;i<text.linesBottom.length/2;++i) {
                    if (!Helper.equals(text.linesBottom[i*2],content.linesBottom[i*2], 0.1f) 
                            || 
                        !Helper.equals(text.linesBottom[i*2+1],content.linesBottom[i*2+1], 0.1f)) 
                    {
                        isLinesBottomChanged = true;
                        break;
                    }
                }
            }
            
            
            // The copy is replaced before any event fires, so listeners that call getContent see
            // the new values, and updateBackgroundBounds reads the new area.
            content = text.copy();
            markDirty();
            markLocalDirty();
            // Events fire in a fixed order, at most one per field: text, area, font name, font
            // size, font style, spacing mult, spacing add, line starts, line bottoms.
            if (isContentChanged) {
                super.fireAttrChangedEvent(ATTR_CONTENT);
            }
            if (isAreaChanged) {
                super.fireAttrChangedEvent(11);
                updateBackgroundBounds();
            }
            if (isFontNameChanged) {
                super.fireAttrChangedEvent(93);
            }
            if (isFontSizeChanged) {
                super.fireAttrChangedEvent(94);
            }
            if (isFontStyleChanged) {
                super.fireAttrChangedEvent(95);
            }
            if (isSpacingMultChanged) {
                super.fireAttrChangedEvent(96);
            }
            if (isSpacingAddChanged) {
                super.fireAttrChangedEvent(97);
            }
            if (isLinesStartChanged) {
                super.fireAttrChangedEvent(98);
            }
            if (isLinesBottomChanged) {
                super.fireAttrChangedEvent(99);
            }
        }
    }

    public TextContent getContent() {
        return content;
    }

    @Override
    public boolean contains(PointF point) {
        // The hit test uses the inherited region with the point truncated to ints; without a
        // region nothing is hit.
        Region region = super.getRegion();
        if (region != null) {
            return region.contains((int) point.x, (int) point.y);
        }

        return false;
    }
    
    
    
    @Override
    public RectF getPrimitiveBounds() {
        // Returns the stored area object itself, not tmpBounds, so a caller who changes the result
        // changes the content.
        if (content == null || content.area == null) {
            return null;
        }
        tmpBounds.set(content.area);
        tmpBounds.inset(-2, -2);
        return content.area;
    }

    
    @Override
    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }
    private Path outlinePath;

    @Override
    public Path getOutline() {
        if (content == null) {
            return null;
        }
        // The path is rebuilt only after markDirty has set FLAG_STROKE. Width and height are
        // truncated, so left 10 with width 55.8 gives right 65, and an existing path is rewound
        // and reused.
        if ((dirtyFlags & FLAG_STROKE) != 0) { 
            int width = (int) content.area.width();
            int height = (int) content.area.height();
            if (outlinePath == null) {
                outlinePath = new Path();
            } else {
                outlinePath.rewind();
            }
            outlinePath.addRect(content.area.left, content.area.top, content.area.left + width, content.area.top
                    + height, Path.Direction.CW);
            dirtyFlags &= ~FLAG_STROKE;
         }
        return outlinePath;
    }
    
    /**
     * set the text color (stored as the stroke color)
     * 
     * @see #getTextColor()
     * @param color
     */
    public void setTextColor(int color) {
        // Calls the superclass setter directly, going around this class's empty setStrokeColor
        // override; this is the only route here for changing the color that paintContent uses.
        super.setStrokeColor(color);
    }

    /**
     * Get the text color (stored as the stroke color)
     * 
     * @see #setTextColor(int)
     */
    public int getTextColor() {
        return super.getStrokeColor();
    }

    /**
     * Style changes are ignored, and getStyle always reports FILL, matching how paintContent
     * draws.
     */
    @Override
    public void setStyle(Paint.Style style) {
        // Do nothing
    }

    @Override
    public Paint.Style getStyle() {
        return Paint.Style.FILL;
    }

    
    /**
     * Do not call it!
     */
    @Override
    public void setStrokeColor(int color) {
    }
    /**
     * Do not call it!
     */
    @Override
    public void setStrokeWidth(float width) {
    }

    @Override
    protected void paintContent(Canvas canvas) {
        // The background is created even when the node is not editable, but it is drawn only when
        // it is editable.
        Drawable d = ensureBackground();
        if (d != null && isEditable()) {
            d.draw(canvas);
        }
        if (path != null) {
            canvas.save();
            // The glyph path is drawn shifted 12 units right and 6 down, and save/restore keeps
            // that shift from reaching later drawing.
            canvas.translate(12, 6);
            synchronized (fillPaint) {
                fillPaint.setColor(strokeColor);
                canvas.drawPath(path, fillPaint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void markDirty() {
        super.markDirty();
        // Runs after the superclass marks, adding both local bits so the next getOutline call
        // rebuilds the outline.
        dirtyFlags |= FLAG_FILL | FLAG_STROKE;
    }

    /**
     * A plain value holder of text, area, font and line-layout data; copy() makes a separate area,
     * and copyTo() writes into an existing instance.
     */
    public static class TextContent implements Cloneable {
        public static final float MIN_SIZE = 16;
        public static final int DEFAULT_STYLE = 0;
        public static final float MAX_SIZE = 888;
        public static final float DEFAULT_SCALE = 1.0f;
        public static final float DEFAULT_ZERO = 0.0f;
        /** 
         * 构建TextContent对象
         */
        public TextContent () {
        }
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
        /**
         * 内部区域框
         */
        public RectF area;

        public String text;
        public void setArea(RectF value) {
            if (area == null) {
                area = new RectF(value);
            } else {
                area.set(value);
            }
            // Grows a small area from its left/top edge up to MIN_SIZE, e.g. left 10 and right 20
            // become left 10 and right 26.
            if (area.width() < MIN_SIZE) {
                area.right = area.left + MIN_SIZE;
            }
            if (area.height() < MIN_SIZE) {
                area.bottom = area.top + MIN_SIZE;
            }
        }
        
        public String fontName; // font family name
        public float fontSize;
        public int fontStyle;
        public float spacingMult = DEFAULT_SCALE;
        public float spacingAdd = DEFAULT_ZERO;
        public int[] linesStart = new int[0];
        public float[] linesBottom = new float[0];
        public TextContent copy() {
            TextContent dist = null;
            try {
                // super.clone copies the fields shallowly; only area is replaced with a new RectF,
                // so the text, the font name and both line arrays are shared with the source.
                dist = (TextContent) super.clone();
                dist.area = new RectF(area);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
            return dist;
        }
        
        /**
         * Unlike copy(), this goes through setArea, so the MIN_SIZE clamp applies and an existing
         * area in dist is reused; both line arrays are shared by reference.
         */
        public void copyTo(TextContent dist) {
            dist.setArea(this.area);
            dist.text = this.text;
            dist.fontName = this.fontName;
            dist.fontSize = this.fontSize;
            dist.fontStyle = this.fontStyle;
            dist.linesBottom = this.linesBottom;
            dist.linesStart = this.linesStart;
            dist.spacingAdd = this.spacingAdd;
            dist.spacingMult = this.spacingMult;
        }
    }
}
