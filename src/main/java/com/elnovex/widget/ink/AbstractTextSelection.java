/*
 * Supplies a text-selection ShapeHost with its geometry and style values, reading the text layer
 * node from the canvas's ink and the style and color state from the editor context. The
 * constructor builds the caret once through initTextLayer, so the caret's clip and line height are
 * set only at that point. Every other getter reads the node or state again on each call. itemAt
 * finds the text node under a document point, and hitTest turns that point into a character offset
 * inside the node's layout.
 */
package com.elnovex.widget.ink;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;

import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.TextNode;
import com.elnovex.widget.inkBrowser.node.TextStyleNode;

import java.util.List;

/**
 * Base for text selection on the text layer. Getters return values from the style state and the
 * layer node.
 */
public abstract class AbstractTextSelection implements ShapeHost {

	protected LayerManager canvas;
	protected EditorContext selectionContext;
	protected CaretDrawable textContext;

    /**
     * initTextLayer runs last because it reads both canvas and selectionContext. A subclass
     * override of it runs before the subclass's own field initializers.
     */
    protected AbstractTextSelection(LayerManager canvas) {
        this.canvas = canvas;
        this.selectionContext = canvas.getEditor();
        initTextLayer();
    }
    
    public TextStyleNode getTextLayerNode2() {
        return canvas.getInk().getTextLayerNode();
    }
    /**
     * The cursor is clipped to the layer's padding and inner edges. Its line height comes from the
     * style state.
     */
    protected void initTextLayer() {
		// The caret is created anew, so a second call replaces the earlier caret that getCursor
		// returned.
		textContext = new CaretDrawable(canvas);
		TextStyleNode node = getTextLayerNode2();
		textContext.setClipBounds(node.getPaddingLeft(), node.getPaddingTop(), node.getInnerRight(), node.getInnerBottom());
		textContext.setLineHeight(selectionContext.getStyleState().getLineHeight());
	}
    
    @Override
	public float getScale() {
		return selectionContext.getStyleState().getScale();
	}
    
    @Override
	public int getTextColor() {
		return selectionContext.getColorState().getCurrentColor();
	}
	
	@Override
	public String getFontFamily() {
		return selectionContext.getStyleState().getFontFamily();
	}
    
	@Override
	public float getAscent() {
		return getTextLayerNode2().getAscent();
	}
    
    @Override
	public float getLineHeight() {
		return selectionContext.getStyleState().getLineHeight();
	}
    
	@Override
	public float getPaddingLeft() {
		return getTextLayerNode2().getPaddingLeft();
	}

	@Override
	public float getInnerRight() {
		return getTextLayerNode2().getInnerRight();
	}
    
	@Override
	public float getPaddingTop() {
		return getTextLayerNode2().getPaddingTop();
	}

	@Override
	public float getInnerBottom() {
		return getTextLayerNode2().getInnerBottom();
	}
    
	@Override
	public CaretDrawable getCursor() {
		return textContext;
	}

    @Override
	public float getContentWidth() {
		// With left padding 20 and inner right 620, the width is 600; getContentHeight works the
		// same way on the vertical edges.
		return getInnerRight() - getPaddingLeft();
	}

    @Override
	public float getContentHeight() {
        return getInnerBottom() - getPaddingTop();
	}

    @Override
    public TextNode itemAt(PointF docPoint) {
        // Every child is cast to TextNode, so a child of any other type throws ClassCastException.
        List<AbstractGraphicsNode> children = getTextLayerNode2().getChildren();
        for (AbstractGraphicsNode child : children) {
            TextNode textNode = (TextNode) child;
            final PointF docOffset = textNode.getTextOrigin();
            if (textNode.contains(docPoint)) {
                Layout layout = textNode.getCurrentLayout();
                int lineCount = layout.getLineCount();
                // A one-line node that contains the point is a hit straight away.
                if (lineCount == 1) {
                    return textNode;
                }
                final PointF endPoint = textNode.getTextEnd();
                // For a multi-line node, a point on the first line but left of the text origin, or
                // on the last line but right of the text end, lies inside the node's bounds and
                // outside its text run. Such a point is skipped so that a later node can claim it.
                if (docPoint.y < docOffset.y + layout.getLineBottom(0)
                        && docPoint.x < docOffset.x) {
                    continue;
                } else if (docPoint.y > endPoint.y - textNode.getLineHeight(lineCount - 1)
                        && docPoint.x > endPoint.x) {
                    continue;
                }
                return textNode;
            } else if (Helper.smaller(docPoint.y, docOffset.y, .5f)) {
                break;
            }
        }
        return null;
    }

    @Override
    public int hitTest(TextNode itemNode, PointF docPoint, boolean round) {
        // A null node, such as a miss from itemAt, gives -1 rather than an offset.
        if (itemNode == null) {
            return -1;
        } 
        RectF bounds = itemNode.getPrimitiveBounds();
        // The x origin is the smaller of the left padding and the bounds' left. For example,
        // padding 20, bounds.left 35 and point x 100 give 80.
        final float left = docPoint.x - Math.min(getPaddingLeft(), bounds.left);
        final float top = docPoint.y - bounds.top;
        Layout layout = itemNode.getCurrentLayout();
        return LayoutUtil.getOffset(layout, left, top, round);
    }
}
