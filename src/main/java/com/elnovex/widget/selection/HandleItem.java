/*
 * Places a handle centred on a point and answers hit tests for it. The drawable comes from the
 * overlay map by the packed (style, position) key; at position 9 with no map entry it falls back
 * to the shared BoundsPainter. At position 9 bounds stay empty and hit testing uses the painter's
 * polygon region. The node is taken from the painter.
 */
package com.elnovex.widget.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

/** 选择框上的控制点，以中心位置定位；位置为9时没有控制点图标，使用BoundsPainter绘制边框*/
public class HandleItem extends SelectionItem {
    private int centerX, centerY;
    private AbstractGraphicsNode node = null;
    private Rect bounds = new Rect();
    private BoundsPainter painter = null;
    private SelectionHandleFactory drawableProvider = null;

    public HandleItem(LayerManager canvas,
                      int position, int controllerType, BoundsPainter painter) {
        super(canvas, position, controllerType);
        drawableProvider = canvas.getSelectionManager().getOverlay();
        this.painter = painter;
        this.node = painter.node;
        Drawable drawable = getDrawable();
        int pin = position;
        // Position 9 keeps empty bounds; only the centre is recorded later.
        if (pin == 9) {
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
    
    public void setPosition(PointF pf) {
        setPosition(pf.x, pf.y);
    }
    
    @Override
    public void setPosition(float x, float y) {
        centerX = Math.round(x);
        centerY = Math.round(y);
        if (position == 9) { // no handle
            return;
        }
        
        int width = bounds.width(), height = bounds.height();
        // Example: a 16x16 handle at (100, 50) gets bounds (92, 42, 108, 58).
        bounds.offsetTo(centerX - width / 2, centerY - height / 2);
        Drawable d = getDrawable();
        d.invalidateSelf();
        d.setBounds(bounds);
        d.invalidateSelf();
    }
    
    @Override
    public void getPosition(Point pf) {
        pf.x = centerX;
        pf.y = centerY;
    }
    
    @Override
    public Drawable getDrawable() {
        HashMap<Integer, Drawable> dictionary = drawableProvider.getDrawables(canvas.getContext());
        int key = drawableProvider.packKey(style, position);
        Drawable drawable = dictionary.get(key);
        // The painter is used only when the map has no drawable for position 9.
        if (drawable == null && position == 9) {
            drawable = painter;
        }
        return drawable;
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (position != 9) {
            RectF handleRect = new RectF(bounds);
            // A 3 px margin on each side, so a 16x16 handle accepts touches over 22x22.
            final float gap = 3.0f;
            handleRect.inset(-gap, -gap);
            return handleRect.contains((int) x, (int) y);
        } else {
            // Tests the filled outline polygon built by BoundsPainter.
            return painter.containsPoint((int) x, (int) y);
        }
    }
    
    @Override
    public AbstractGraphicsNode getNode() {
        return this.node;
    }
}
