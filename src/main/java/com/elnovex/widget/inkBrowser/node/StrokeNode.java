/*
 * A ShapeNode for ink strokes that is always drawn filled and carries an id plus an int handle to
 * native stroke data. A static registry maps each data handle to the ids that own it.
 * setStrokeData adds or removes this node's id, setId renames it, and finalize releases it,
 * freeing the data once no id is left or when the handle was never registered. A path is built
 * from the stroke data only when the node has no shape yet, and move offsets both the stroke data
 * and the path. Painting uses the shared fillPaint, or a per-node copy once an Xfermode is set.
 */
package com.elnovex.widget.inkBrowser.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Stroke;
import android.graphics.Xfermode;

import com.elnovex.widget.inkBrowser.domImpl.Parser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StrokeNode extends ShapeNode {
    public static final int PEN_TIP_FOUNTAIN = 0;
    public static final int PEN_TIP_BALLPOINT = 1;
    public static final int UNDEFINE_ID = -1;
    /**
     * Shared by all nodes. Native stroke data is freed when its last registered id is released.
     * Its methods are synchronized.
     */
    private static StrokeOwnerRegistry registry = new StrokeOwnerRegistry();
	/**
	 * Shared by all stroke nodes and locked while its color is set and the path drawn.
	 */
	private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A per-node paint created by setXfermode; while it is null, the shared fillPaint is used.
	 */
	private Paint customPaint;
	static {
		fillPaint.setStyle(Paint.Style.FILL);
	}

    /**
     * Stays UNDEFINE_ID until setId is called or updateOwnership generates one.
     */
    private int id = UNDEFINE_ID;

    private int strokeStyle;
	private int strokeData;

	public StrokeNode() {
	}
	
	public StrokeNode(Path shape) {
		super(shape);
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        if (this.id != id) {
            // The registry swaps the old id for the new one only if the old id is registered for
            // the current strokeData; otherwise it is left as it is.
            registry.replaceOwner(strokeData, this.id, id);
            this.id = id;
            fireAttrChangedEvent(115);
        }
    }

    @Override
	public int getNodeType() {
		return 0;
	}

	public void setStrokeStyle(int strokeStyle) {
		this.strokeStyle = strokeStyle;
	}

	public int getStrokeStyle() {
		return strokeStyle;
	}

    /**
     * 设置 strokeData 。若当前 ShapeNode 的 shape 为 null，则根据这个值设定 shape。
     * 然后根据 isOwner 是否对 strokeData 增加、减少引用计数。
     * 
     * @param pathData
     */
	public void setStrokeData(int pathData, boolean isOwner) {
        fireGraphicsNodeChangeStarted(4);
		
		strokeData = pathData;

		// An existing shape is kept. Only a node without a path builds one from the data, using a
		// Stroke at the current strokeWidth, and setShape then marks the ShapeNode path data
		// stale.
		if (path == null) {
		    Stroke stroke = new Stroke(strokeWidth);
		    stroke.setStrokeData(pathData);
		    Path path = new Path();
            stroke.getPath(path);
		    setShape(path);
		}
		// Runs after strokeData is assigned, so the registry entry is keyed by the new handle.
		updateOwnership(isOwner);
		
        fireAttrChangedEvent(4);
		fireGraphicsNodeChangeCompleted();
	}

	public int getStrokeData() {
		return strokeData;
	}

    /** strokeData 也要跟着 move */
	@Override
	public void move(float dx, float dy) {
        fireGraphicsNodeChangeStarted(4);
		// The stroke data is offset here; super.move offsets the path and any in-step path data,
		// firing its own start/complete pair inside this one.
		if (strokeData != 0) 
		    Parser.offsetPathData(strokeData, dx, dy);
		super.move(dx, dy);
		
		fireGraphicsNodeChangeCompleted();
	}

    /**
     * StrokeNode 不能改变风格，调用会抛出异常。
     * 
     * @param style
     */
	@Override
	public void setStyle(Paint.Style style) {
		throw new UnsupportedOperationException("Can't set paint style for a StrokeNode");
	}

    /** 固定 FILL。*/
	@Override
	public Paint.Style getStyle() {
		return Paint.Style.FILL;
	}

    /** 若设置了 Xfermode，会建一个 customPaint 来绘制，但不破坏 fillPaint。 */
	@Override
	protected void paintContent(Canvas g) {
		if (path == null) {
			return;
		}
		// customPaint belongs to this node alone, so it is drawn without the lock.
		if (customPaint != null) {
			customPaint.setColor(strokeColor);
			g.drawPath(path, customPaint);
		} else {
			synchronized (fillPaint) {
				fillPaint.setColor(strokeColor);
				g.drawPath(path, fillPaint);
			}
		}
	}

    @Override
    public void setXfermode(Xfermode xfermode) {
        // The first call copies fillPaint, which keeps anti-aliasing and FILL and leaves the
        // shared paint unchanged; later calls reuse the copy.
        Paint paint = customPaint == null ? new Paint(fillPaint) : customPaint;
        paint.setXfermode(xfermode);
        paint.setColor(strokeColor);
        customPaint = paint;
        super.setXfermode(xfermode);
    }

	/**
	 * 直接绘制内部的 path。
	 * 
	 * @param g
	 */
	public void viewPaint(Canvas g) {
		paintContent(g);
	}

	@Override
	public AbstractGraphicsNode getNode(PointF pt) {
		// Returns null for every point, so no stroke node is reported by point lookups.
		return null;
	}

    @Override
    protected void finalize() throws Throwable {
        // Removes this id from the registry; the data is freed when this was the last id, or at
        // once when the handle has no registry entry.
        if (strokeData != 0)
            registry.release(strokeData, id);
        super.finalize();
    }

    private void updateOwnership(boolean isOwner) {
        if (strokeData != 0) {
            if (isOwner) {
                // For example, strokeData 5000 with a time slice of 1234 gives id 6234, and if
                // 6234 is already registered for that data the loop moves to 6235.
                if (id == UNDEFINE_ID) {
                    // A made-up id from the handle plus a 0–9999 time slice in tenths of a second.
                    // An id already registered for the same data is skipped.
                    id = (int) (strokeData + ((System.currentTimeMillis() / 100) % 10000));
                    while (registry.hasOwner(strokeData, id))
                        id++;
                }
                registry.addOwner(strokeData, id);
            } else {
                // Clearing ownership only removes the id; the data is not freed here even if the
                // list becomes empty, only in release.
                registry.removeOwner(strokeData, id);
            }
        }
    }

    private static class StrokeOwnerRegistry {
        /**
         * Maps a data handle to its owner ids; addOwner checks contains, so an id appears at most
         * once per handle.
         */
        private HashMap<Integer, List<Integer>> owners = new HashMap<Integer, List<Integer>>();

        private synchronized boolean hasOwner(int strokeData, int id) {
            List<Integer> ids = owners.get(strokeData);
            return ids != null && ids.contains(id);
        }

        public synchronized void addOwner(int strokeData, int id) {
            List<Integer> ids = owners.get(strokeData);
            if (ids == null) {
                ids = new LinkedList<Integer>();
                owners.put(strokeData, ids);
            }
            if (!ids.contains(id))
                ids.add(id);
        }

        public synchronized void replaceOwner(int strokeData, int oldId, int newId) {
            List<Integer> ids = owners.get(strokeData);
            if (ids != null && ids.contains(oldId)) {
                // Integer.valueOf selects List.remove(Object) rather than remove(int index).
                ids.remove(Integer.valueOf(oldId));
                ids.add(Integer.valueOf(newId));
            }
        }

        public synchronized void removeOwner(int strokeData, int id) {
            List<Integer> ids = owners.get(strokeData);
            if (ids != null) {
                ids.remove(Integer.valueOf(id));
            }
        }

        public synchronized void release(int strokeData, int id) {
            List<Integer> ids = owners.get(strokeData);
            if (ids == null) {
                Stroke.releasePathData(strokeData);
            } else {
                ids.remove(Integer.valueOf(id));
                // The entry is dropped along with the native data, so a later addOwner for the
                // same handle starts a new list.
                if (ids.isEmpty()) {
                    Stroke.releasePathData(strokeData);
                    owners.remove(Integer.valueOf(strokeData));
                }
            }
        }
    }
}
