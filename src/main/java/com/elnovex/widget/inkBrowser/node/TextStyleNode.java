/*
 * A container of TextNode children that also holds the text style attributes and the box size and
 * padding that those children lay out against. Each setter stores a new value only when it differs
 * from the current one, then fires an attribute change event with a fixed id. Children added
 * through either add method are laid out into this node with layoutIn. add(Object) also picks an
 * insert position that keeps the children ordered by compareBounds. The inner dimensions come from
 * width and height minus the padding.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.RectF;

public class TextStyleNode extends ContainerNode {

    // the defaults for TextNode
    public static final float DEFAULT_SIZE = 16.0f;
    public static final int DEFAULT_STYLE = 0;// Typeface.NORMAL
    public static final float DEFAULT_SPACING_MULT = 1.3f;
    public static final float DEFAULT_SPACING_ADD = 3.0f;
    public static final float DEFAULT_ASCENT = 0.0f;

    private float width = 0.0f;
    private float height = 0.0f;
    private RectF padding = new RectF();

    protected String fontFamily = null;
    protected float fontSize = 29.0f;
    protected int fontStyle = DEFAULT_STYLE;
    protected float spacingMult = DEFAULT_SPACING_MULT;
    protected float spacingAdd = DEFAULT_SPACING_ADD;
    protected float ascent = DEFAULT_ASCENT;

    public TextStyleNode() {
        super();
        fontStyle = DEFAULT_STYLE;
    }

    @Override
    public int getNodeType() {
        return 6;
    }

    @Override
    public boolean add(Object l) {
        // Any object that is not a TextNode throws ClassCastException here. Binding happens before
        // insertion, and super.add skips the overriding add(int, Object), so the node is bound
        // only once.
        TextNode node = (TextNode) l;
        bindChild(node);
        int bom = 0;
        // keep children ordered: insert after every child that does not come later
        if (children != null) {
            // Counts the leading children that the new node compares at or after and stops at the
            // first one that compares lower. For results 1, 0, -1, 1 the position is 2, so nodes
            // that compare equal go after the existing ones.
            for (int i = 0; i < count; ++i) {
                TextNode textNode = (TextNode) children[i];
                if (node.compareBounds(textNode) >= 0) {
                    ++bom;
                } else {
                    break;
                }
            }
        }
        super.add(bom, l);
        return true;
    }

    @Override
    public void add(int location, Object object) {
        super.add(location, object);
        // Called directly, this binds after inserting, and only when the object is a TextNode.
        if (object instanceof TextNode) {
            TextNode node = (TextNode) object;
            bindChild(node);
        }
    }

    public void bindChild(TextNode node) {
        // 将TextNode layoutIn到TextStyleNode中
        node.layoutIn(this);
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String value) {
        // A null-safe comparison, so changing from null to a name, or from a name to null, also
        // fires the event.
        if (fontFamily != null ? !fontFamily.equals(value) : value != null) {
            fontFamily = value;
            super.fireAttrChangedEvent(93);
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float value) {
        // Exact float comparison: any difference at all, however small, updates the value and
        // fires the event.
        if (this.fontSize != value) {
            this.fontSize = value;
            super.fireAttrChangedEvent(94);
        }
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int value) {
        if (this.fontStyle != value) {
            this.fontStyle = value;
            super.fireAttrChangedEvent(95);
        }
    }

    public float getSpacingMult() {
        return spacingMult;
    }

    public void setSpacingMult(float value) {
        if (this.spacingMult != value) {
            this.spacingMult = value;
            super.fireAttrChangedEvent(96);
        }
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }

    public void setSpacingAdd(float value) {
        if (this.spacingAdd != value) {
            this.spacingAdd = value;
            super.fireAttrChangedEvent(97);
        }
    }

    public float getAscent() {
        return ascent;
    }

    public void setAscent(float value) {
        if (this.ascent != value) {
            this.ascent = value;
            super.fireAttrChangedEvent(108);
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float value) {
        if (this.width != value) {
            this.width = value;
            super.fireAttrChangedEvent(118);
        }
    }

    public void setHeight(float value) {
        if (this.height != value) {
            this.height = value;
            super.fireAttrChangedEvent(117);
        }
    }

    public void setPadding(RectF value) {
        // A null value is ignored. The values are copied into the node's own rect, so later
        // changes to the caller's rect do not affect it.
        if ((value != null) && 
            (!this.padding.equals(value))) {
            this.padding.set(value);
            super.fireAttrChangedEvent(120);
        }
    }

    /**
     * Returns the internal rect; changing it directly fires no event.
     */
    public RectF getPadding() {
        return this.padding;
    }

    public int getInnerWidth() {
        // The result is truncated, e.g. width 100 with left and right padding of 10.5 each gives
        // 79.
        return (int)(this.width - this.padding.left - this.padding.right);
    }

    public int getInnerHeight() {
        return (int)(this.height - this.padding.top - this.padding.bottom);
    }

    public float getPaddingLeft() {
        return this.padding.left;
    }

    public float getInnerRight() {
        // Unlike getInnerWidth, this stays a float and is measured from the left edge at 0.
        return this.width - this.padding.right;
    }

    public float getPaddingTop() {
        return this.padding.top;
    }

    public float getInnerBottom() {
        return this.height - this.padding.bottom;
    }
}
