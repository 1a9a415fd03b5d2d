/*
 * Places one handle of a multi-shape selection at an anchor on the group rectangle. The drawable
 * is looked up each time from the overlay's map by the packed (style, position) key, except at
 * position 9, where a lazily created CanvasView draws a dashed frame. The constructor sizes bounds
 * from the drawable's intrinsic size and derives per-position offsets; setPosition then moves
 * bounds to anchor plus offset, getPosition subtracts the offset back, and hitTest checks bounds.
 * setRectPosition either fits the frame around the rectangle (position 9) or picks an anchor on
 * it.
 */
package com.elnovex.widget.selection;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.HashSet;

import com.elnovex.widget.editor.canvas.CanvasView;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public final class GroupHandleItem extends SelectionItem {
    /**
     * Added to the anchor to get the drawable's top-left; e.g. position 0 with a 16x16 drawable
     * gives (-8, -16), centring the handle just above the anchor.
     */
    private int offsetX, offsetY;
    private HashSet<AbstractGraphicsNode> selectedElements = new HashSet<AbstractGraphicsNode>();
    private Rect bounds = new Rect();
    private CanvasView painter = null;
    private SelectionHandleFactory drawableProvider; 

    public GroupHandleItem(LayerManager canvas, int position, int controllerType) {
        super(canvas, position, controllerType);
        drawableProvider = canvas.getSelectionManager().getOverlay();
        Drawable drawable = getDrawable();
        // For position 9 this is the CanvasView's intrinsic 16x16.
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Must follow the bounds setup, because the offsets are derived from the bounds size.
        computeOffsets();
    }

    public void setElements(HashSet<AbstractGraphicsNode> elements, float x, float y) {
        selectedElements.clear();
        selectedElements.addAll(elements);
        setPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y) {
        bounds.offsetTo(Math.round(x) + offsetX, Math.round(y) + offsetY);
        Drawable d = getDrawable();
        // Invalidating before and after setBounds repaints both the old and the new area.
        d.invalidateSelf();
        d.setBounds(bounds);
        d.invalidateSelf();
    }
    
    public void setRectPosition(RectF rectF) {
        if (position == 9) {
            rectF.roundOut(bounds);
            // At position 9 the offsets are minus half the size, so twice them is minus the size:
            // with 16x16, the rectangle (100,100,200,150) grows to (84,84,216,166).
            bounds.inset(2 * offsetX, 2 * offsetY);
            CanvasView painter = (CanvasView) getDrawable();
            painter.setScaledBounds(rectF.left + 2 * offsetX, rectF.top
                    + 2 * offsetY, rectF.right - 2 * offsetX, rectF.bottom - 2
                    * offsetY);
        } else {
            Rect rect = new Rect();
            // Other positions round the rectangle, then choose the anchor from it.
            rectF.round(rect);
            positionByRect(rect);
        }
    }

    private void positionByRect(Rect rect) {
        int x, y;
        // 0 top centre, 1 right centre, 2 bottom centre, 3 left centre, 4 top-right, 5
        // bottom-right, 6 bottom-left, any other value top-left; the centres use integer division.
        switch (position) {
        case 0:
            x = (rect.left + rect.right) / 2;
            y = rect.top;
            break;
        case 1:
            x = rect.right;
            y = (rect.bottom + rect.top) / 2;
            break;
        case 2:
            x = (rect.left + rect.right) / 2;
            y = rect.bottom;
            break;
        case 3:
            x = rect.left;
            y = (rect.bottom + rect.top) / 2;
            break;
        case 4:
            x = rect.right;
            y = rect.top;
            break;
        case 5:
            x = rect.right;
            y = rect.bottom;
            break;
        case 6:
            x = rect.left;
            y = rect.bottom;
            break;
        default:
            x = rect.left;
            y = rect.top;
            break;
        }
        setPosition(x, y);
    }
    
    @Override
    public void getPosition(Point pf) {
        // Inverse of setPosition, giving back the rounded anchor.
        pf.x = bounds.left - offsetX;
        pf.y = bounds.top - offsetY;
    }
    
    @Override
    public Drawable getDrawable() {
        HashMap<Integer, Drawable> dictionary = drawableProvider.getDrawables(canvas.getContext());
        int key = drawableProvider.packKey(style, position);
        Drawable drawable = dictionary.get(key);
        if (position == 9) {
            // 位置为9时使用路径绘制的选择框
            if(null == painter){
                painter = new CanvasView();
                // A 10x10 reference frame at the origin, later rescaled by setScaledBounds.
                painter.initPath(SelectionController.DASH_PATH, 0, 0, 10.0f, 10.0f);
                painter.setIntrinsicWidth(16);
                painter.setIntrinsicHeight(16);
            }
            drawable = painter;
        }
        return drawable;
    }

    private void computeOffsets() {
        int width = bounds.width();
        int height = bounds.height();
        // Each offset puts the drawable outward from its anchor; a value not listed, including 5,
        // gets (0, 0), so the handle extends down and right from that corner.
        switch (position) {
        case 0:
            offsetX = -width / 2;
            offsetY = -height;
            break;
        case 1:
            offsetX = 0;
            offsetY = -height / 2;
            break;
        case 2:
            offsetX = -width / 2;
            offsetY = 0;
            break;
        case 3:
            offsetX = -width;
            offsetY = -height / 2;
            break;
        case 4:
            offsetX = 0;
            offsetY = -height;
            break;
        case 6:
            offsetX = -width;
            offsetY = 0;
            break;
        case 7:
            offsetX = -width;
            offsetY = -height;
            break;
        case 9:
            offsetX = -width / 2;
            offsetY = -height / 2;
            break;
        default:
            offsetX = 0;
            offsetY = 0;
            break;
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Coordinates are truncated to ints before the check.
        return bounds.contains((int) x, (int) y);
    }
}
