/*
 * Builds sets of selection handles for one element or for a group, and keeps a lazily filled map
 * of handle drawables keyed by packKey. For a single element, every handle shares one
 * BoundsPainter that applies the element's transform to its inset primitive bounds and then
 * applies the canvas view matrix. Each corner handle's position is read from that painter. Group
 * handles take their corners straight from the given rect. Each set also holds one extra handle
 * built with 9 and 6, which gets no corner position here.
 */
package com.elnovex.widget.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.framework.R;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashMap;
import java.util.HashSet;

public class SelectionHandleFactory {

    /**
     * This is the inset for outer handles; createCornerHandles uses 3 less, which is 5.
     */
    private static final int HANDLE_INSET = 8;
    private HashMap<Integer, Drawable> drawableCache;

    // The style goes into the high bits; position 9 is kept without a style.
    int packKey(int type, int direction) {
        return direction == 9 ? 
                direction : (type << 8) | direction;
    }

    Drawable loadDrawable(Resources res, int id, int direction) {
        // Resources.getDrawable throws Resources.NotFoundException for an id it cannot resolve.
        Drawable drawable = res.getDrawable(id);
        return drawable;
    }

    HashMap<Integer, Drawable> getDrawables(Context context) {
        // The map is filled only on the first call; later calls return the same map and do not use
        // their context.
        if (drawableCache == null) {
            drawableCache = new HashMap<Integer, Drawable>();
            Resources res = context.getResources();
            // There are eight entries: styles 7 and 8 for each of directions 7, 5, 6 and 4. For
            // example, packKey(7, 5) is 1797. No entry is stored for direction 9.
            drawableCache.put(packKey(7, 7), 
                    loadDrawable(res, R.drawable.eben_selection_northwest_up2, 1));
            drawableCache.put(packKey(8, 7), 
                    loadDrawable(res, R.drawable.eben_selection_northwest_down2, 3));
            drawableCache.put(packKey(7, 5), 
                    loadDrawable(res, R.drawable.eben_selection_southeast_up2, 4));
            drawableCache.put(packKey(8, 5), 
                    loadDrawable(res, R.drawable.eben_selection_southeast_down2, 7));
            drawableCache.put(packKey(7, 6), 
                    loadDrawable(res, R.drawable.eben_selection_southwest_up2, 5));
            drawableCache.put(packKey(8, 6), 
                    loadDrawable(res, R.drawable.eben_selection_southwest_down2, 6));
            drawableCache.put(packKey(8, 4), 
                    loadDrawable(res, R.drawable.eben_selection_northeast_down2, 4));
            drawableCache.put(packKey(7, 4), 
                    loadDrawable(res, R.drawable.eben_selection_northeast_up2, 4));
        }
        return drawableCache;
    }

    public HashSet<SelectionItem> createOuterHandles(LayerManager canvas, 
            AbstractGraphicsNode element, RectF rect) {
        HashSet<SelectionItem> handles = new HashSet<SelectionItem>();

        // The painter is built before the handles because each handle keeps it and every corner
        // position comes from it.
        BoundsPainter painter = new BoundsPainter(element);
        painter.setBoundsWithInset(element.getPrimitiveBounds(), element.getTransform(), HANDLE_INSET);
        painter.setPostMatrix(canvas.viewMatrix);
        HandleItem nwItem = new HandleItem(canvas, 7, 
                7, painter);
        HandleItem seItem = new HandleItem(canvas, 5, 
                7, painter);
        HandleItem neItem = new HandleItem(canvas, 4, 
                7, painter);

        // One PointF is filled again for each corner just before that corner's setPosition call.
        PointF point = new PointF();
        painter.getTopLeft(point);
        nwItem.setPosition(point);
        // A HashSet does not keep insertion order, and whether two handles count as duplicates
        // depends on SelectionItem's equals.
        handles.add(nwItem);

        painter.getBottomRight(point);
        seItem.setPosition(point);
        handles.add(seItem);

        painter.getTopRight(point);
        neItem.setPosition(point);
        handles.add(neItem);

        // This handle shares the painter but gets no position from this method.
        HandleItem item = new HandleItem(canvas, 9, 
                6, painter);
        handles.add(item);

        return handles;
    }

    public HashSet<SelectionItem> createCornerHandles(LayerManager canvas, 
            AbstractGraphicsNode element, RectF rect) {
        HashSet<SelectionItem> handles = new HashSet<SelectionItem>();

        BoundsPainter painter = new BoundsPainter(element);
        // Unlike createOuterHandles, this adds a southwest corner, so there are four corners.
        painter.setBoundsWithInset(element.getPrimitiveBounds(), element.getTransform(), HANDLE_INSET - 3);
        painter.setPostMatrix(canvas.viewMatrix);
        HandleItem nwItem = new HandleItem(canvas, 7, 
                7, painter);
        HandleItem seItem = new HandleItem(canvas, 5, 
                7, painter);
        HandleItem swItem = new HandleItem(canvas, 6, 
                7, painter);
        HandleItem neItem = new HandleItem(canvas, 4, 
                7, painter);

        PointF point = new PointF();
        painter.getTopLeft(point);
        nwItem.setPosition(point);
        handles.add(nwItem);

        painter.getBottomRight(point);
        seItem.setPosition(point);
        handles.add(seItem);

        painter.getBottomLeft(point);
        swItem.setPosition(point);
        handles.add(swItem);

        painter.getTopRight(point);
        neItem.setPosition(point);
        handles.add(neItem);

        HandleItem item = new HandleItem(canvas, 9, 
                6, painter);
        handles.add(item);

        return handles;
    }

    public HashSet<SelectionItem> createGroupHandles(LayerManager canvas, 
            HashSet<AbstractGraphicsNode> elements, RectF rect) {
        HashSet<SelectionItem> handles = new HashSet<SelectionItem>();

        // Group handles get no painter. Each one receives the whole element set and its own corner
        // of rect, so rect must already enclose the group.
        GroupHandleItem nwItem = new GroupHandleItem(canvas, 7, 
                7);
        GroupHandleItem seItem = new GroupHandleItem(canvas, 5, 
                7);
        GroupHandleItem swItem = new GroupHandleItem(canvas, 6, 
                7);
        GroupHandleItem neItem = new GroupHandleItem(canvas, 4, 
                7);
        
        nwItem.setElements(elements, rect.left, rect.top);
        handles.add(nwItem);
        seItem.setElements(elements, rect.right, rect.bottom);
        handles.add(seItem);
        swItem.setElements(elements, rect.left, rect.bottom);
        handles.add(swItem);
        neItem.setElements(elements, rect.right, rect.top);
        handles.add(neItem);
        
        GroupHandleItem item = new GroupHandleItem(canvas, 9, 
                6);
        // The direction 9 handle is given the whole rect rather than one corner.
        item.setRectPosition(rect);
        handles.add(item);
        
        return handles;
    }

}
