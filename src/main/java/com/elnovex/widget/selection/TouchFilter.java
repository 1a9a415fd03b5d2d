/*
 * Decides whether a touch event is handled at all (accepts), then rewrites its action when bounds
 * are set (adjustEvent). The bounds are compared with the touch point mapped through the inverse
 * of the renderer's view transform, so they are in content coordinates. A move that crosses the
 * bounds edge becomes an up when leaving and a down when re-entering, and events outside become
 * cancels.
 */
package com.elnovex.widget.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.Helper;

public final class TouchFilter {
	private boolean enabled = true;
	private boolean editable = false;
	private RectF bounds = new RectF();
	private SelectionController selection = null;
	private PointF touchPoint = new PointF();
	private Matrix matrix = new Matrix();

	/**
	 * Whether the previous event fell outside the bounds; comparing it with the current event
	 * detects edge crossings.
	 */
	private boolean outside = false;
	private boolean hasBounds = false;
	
	public TouchFilter(SelectionController s) {
		selection = s;
		// These default bounds are not consulted until setBounds sets hasBounds.
		bounds.set(Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	}
	
	public boolean accepts(MotionEvent me) {
		int toolType = me.getToolType(0);
		// finger input is only handled while a selection mode is active
		boolean ret = enabled && selection.canvas.getBrowser() != null && 
			!(toolType == MotionEvent.TOOL_TYPE_FINGER && selection.subMode == SelectionController.SUBMODE_NONE);
		if (!editable) {
			// ignore presses of the secondary button
			ret = ret && (me.getAction() != MotionEvent.ACTION_DOWN || me.getButtonState() != MotionEvent.BUTTON_SECONDARY);
		}
		return ret;
	}
	
	public void adjustEvent(MotionEvent me) {
		// Adjust event
		if (hasBounds) {
			PennableLayout w = selection.canvas.getLayout();
			Matrix m = matrix;
			w.getRenderer().getViewTransform(m);
			// Inverting in place turns the view transform into a screen-to-content mapping.
			m.invert(m);
			PointF pt = touchPoint;
			pt.set(me.getX(), me.getY());
			Helper.transform(m, pt, pt);
			boolean t = !bounds.contains(pt.x, pt.y);
			int action = me.getAction();
			// A move that leaves the bounds becomes ACTION_UP and returns before the cancel below,
			// so the gesture ends once; later outside moves become ACTION_CANCEL.
			if (t != outside) {
				outside = t;
				if (action == MotionEvent.ACTION_MOVE) {
					me.setAction(t ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN);
					return;
				}
			}
			if (t) {
				me.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean mWritable) {
		this.enabled = mWritable;
	}
	
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean mEditable) {
		this.editable = mEditable;
	}

	public RectF getBounds() {
		// Returns the live rectangle; changing it changes the filter's bounds but does not set
		// hasBounds.
		return bounds;
	}
	
	public void setBounds(RectF r) {
		setBounds(r.left, r.top, r.right, r.bottom);
	}
	
	public void setBounds(float l, float t, float r, float b) {
		bounds.set(l, t, r, b);
		hasBounds = true;
	}
}
