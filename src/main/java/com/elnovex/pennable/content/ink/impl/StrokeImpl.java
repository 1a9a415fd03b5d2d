/*
 * A Stroke built on a StrokeNode. Its points are decoded once, on demand, from the node's stroke
 * data. Move, rotate and scale build a new matrix from the node's current transform and invalidate
 * before and after setting it, so both the old and the new area are redrawn. A stroke counts as
 * deleted unless it has an ink that still contains it.
 */
package com.elnovex.pennable.content.ink.impl;

import shared.common.text.query.errors.unsupported.UnsupportedTextQueryException;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.node.StrokeNode;

public class StrokeImpl extends StrokeNode implements Stroke {
    
	/**
	 * Filled on the first getPoints call and reused for every later call.
	 */
	protected float[] points = null;
	/**
	 * One empty array shared by all strokes without stroke data, so callers must not write into
	 * it.
	 */
	private static final float[] EMPTY_POINTS = new float[0];
	protected InkObject ink;
	
	/**
     * Construct a Stroke based on <code>path</code>
     * 
     * @param path the path for the Stroke to display.
     */
    public StrokeImpl(Path path) {
        super(path);
        // A stroke built from a path has no ink, so isDeleted reports true until setInk is called.
        this.ink = null;
    }
    
    public StrokeImpl(Ink ink) {
        // Any Ink that is not an InkObject fails here with ClassCastException.
        this.ink = (InkObject)ink;
    }
    
	public float[] getPoints() {
		if (points == null) {
			if (getStrokeData() == 0)
				points=EMPTY_POINTS;
			else {
				android.graphics.Stroke stroke = new android.graphics.Stroke();
				stroke.setStrokeData(getStrokeData());
				points = stroke.getPoints();
			}
		}
		return points;
	}	
	
	@Override
	public long getDownTime() {
		throw new UnsupportedTextQueryException();
	}
	@Override
	public long getUpTime() {
		throw new UnsupportedTextQueryException();
	}
	@Override
	public DrawingAttributes getDrawingAttributes() {
		throw new UnsupportedTextQueryException();
	}
	@Override
	public void setDrawingAttributes(DrawingAttributes value) {
		throw new UnsupportedTextQueryException();
	}
	@Override
	public Ink getInk() {
		return ink;
	}
	
	public void setInk(Ink ink) {
        this.ink = (InkObject)ink;
    }
	
	@Override
	public boolean isDeleted() {
        return ink == null || !ink.exist(this);
	}
	@Override
	public RectF getBoundingBox() {
        return getGlobalBounds();
	}
	@Override
	public boolean hitTest(float x, float y, float diameter) {
		throw new UnsupportedTextQueryException();
	}
	@Override
	public void move(float dx, float dy) {
        // Copying into a new Matrix, or starting from identity when no transform is set, leaves
        // the node's current transform object untouched. postTranslate then moves the stroke in
        // its parent's units after any earlier transform.
        Matrix old = getTransform();
        Matrix m = new Matrix();
        if (old != null) {
            m.set(old);
        }
        invalidate();
        m.postTranslate(dx, dy);
        setTransform(m);
        invalidate();
	}
	@Override
	public void rotate(float degrees, float px, float py) {
        Matrix old = getTransform();
        Matrix m = new Matrix();
        if (old != null) {
            m.set(old);
        }
        invalidate();
        // The rotation is about (px, py), composed after the existing transform.
        m.postRotate(degrees, px, py);
        setTransform(m);
        invalidate();
	}
	@Override
	public void scale(float sx, float sy) {
        Matrix old = getTransform();
        Matrix m = new Matrix();
        if (old != null) {
            m.set(old);
        }
        invalidate();
        // postScale scales about the origin, not the stroke's centre. A point at (10, 10) scaled
        // by 2 ends at (20, 20).
        m.postScale(sx, sy);
        setTransform(m);
        invalidate();
	}
	@Override
	public void scaleToRect(RectF rect) {
		throw new UnsupportedTextQueryException();
	}
	@Override
	public void transform(Matrix transform) {
		throw new UnsupportedTextQueryException();
		
	}
	@Override
	public void transform(Matrix transform, boolean applyPen) {
		throw new UnsupportedTextQueryException();
	}
}
