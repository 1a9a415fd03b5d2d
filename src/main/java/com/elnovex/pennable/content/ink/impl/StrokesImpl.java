/*
 * Holds an ordered group of ink strokes tied to one ink object and caches their combined bounding
 * box. The backing list overrides add and remove so edits set a dirty bit in stateFlags, and move,
 * rotate and scale set it after changing each stroke. getBoundingBox rebuilds the union only while
 * that bit is set. Area and region queries build new groups that share the same stroke objects,
 * and several interface operations throw UnsupportedTextQueryException.
 */
package com.elnovex.pennable.content.ink.impl;

import shared.common.text.query.errors.unsupported.UnsupportedTextQueryException;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.ExtendedProperties;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.UserData;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StrokesImpl implements Strokes {

	/**
	 * Live list handed out by getStrokeData, so callers' edits through add and remove keep the
	 * cached bounds in step.
	 */
	protected StrokeList strokeList;

	protected InkObject ink;

	protected int stateFlags;

	private static final int BOUNDS_DIRTY_FLAG = 0x01;

	/**
	 * Union of all stroke bounds, valid only while BOUNDS_DIRTY_FLAG is clear in stateFlags.
	 */
	protected RectF boundingBox = new RectF();

	public StrokesImpl(Ink ink, ArrayList<Stroke> datas) {
		this.ink = (InkObject) ink;
		if (datas == null) {
			this.strokeList = new StrokeList();
		} else {
			// ArrayList's copy constructor does not go through add, so these strokes skip the ink
			// check, and the bounds must be marked dirty here.
			this.strokeList = new StrokeList(datas);
			markBoundsDirty();
		}
	}

	/**
	 * Copies the list of references, so both groups share the same strokes; the cached box is
	 * copied only when clean, since a dirty box is rebuilt on first use.
	 */
	private StrokesImpl(StrokesImpl org) {
		this.ink = org.ink;
		this.strokeList = new StrokeList(org.strokeList);
		this.stateFlags = org.stateFlags;
		if ((stateFlags & BOUNDS_DIRTY_FLAG) == 0) {
			this.boundingBox.set(org.boundingBox);
		}
	}

	public StrokesImpl() {
		this(null, null);
	}

	public StrokesImpl(Ink ink) {
		this(ink, null);
	}

	@Override
	public void dispose() {
		// After dispose, any method that walks strokeList throws NullPointerException.
		this.ink = null;
		this.strokeList = null;
	}

	@Override
	public List<Stroke> getStrokeData() {
		return this.strokeList;
	}

	@Override
	public RectF getBoundingBox() {
		// RectF.union replaces an empty rect with its argument, so the first stroke seeds the box
		// instead of being joined to the origin; an empty group yields an empty rect.
		if (0 != (stateFlags & BOUNDS_DIRTY_FLAG)) {
			boundingBox.setEmpty();
			for (Stroke stroke : strokeList) {
				boundingBox.union(stroke.getBoundingBox());
			}
			stateFlags &= ~BOUNDS_DIRTY_FLAG;
		}
		// A copy, so callers cannot change the cache.
		return new RectF(boundingBox);
	}

	@Override
	public Ink getInk() {
		return this.ink;
	}

	@Override
	public StrokesEventListener getStrokesEventListener() {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public StrokesEventListener setStrokesEventListener(
			StrokesEventListener listener) {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public ExtendedProperties getPersistentUserData() {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public UserData getTemporaryUserData() {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public Strokes getCopy() {
		return new StrokesImpl(this);
	}

	@Override
	public Strokes getStrokesAt(RectF area) {
		// Each stroke must be an AbstractGraphicsNode or the cast throws ClassCastException; null,
		// not an empty group, is returned when nothing matches.
		ArrayList<Stroke> strokes = new ArrayList<Stroke>(strokeList.size());
		for (Stroke stk : strokeList) {
			if (((AbstractGraphicsNode) stk).mostlyInArea(area)) {
				strokes.add(stk);
			}
		}
		return strokes.isEmpty() ? null : new StrokesImpl(ink, strokes);
	}

	@Override
	public Strokes getStrokesAt(Region region) {
		ArrayList<Stroke> strokes = new ArrayList<Stroke>(strokeList.size());
		for (Stroke stk : strokeList) {
			// Unlike the rect overload, any overlap with the region is enough.
			if (((AbstractGraphicsNode) stk).intersects(region)) {
				strokes.add(stk);
			}
		}
		return strokes.isEmpty() ? null : new StrokesImpl(ink, strokes);
	}

	@Override
	public void modifyDrawingAttributes(DrawingAttributes da) {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public boolean hitTest(float x, float y, float radius) {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public void move(float offsetX, float offsetY) {
		for (int i = 0; i < strokeList.size(); i++) {
			Stroke stk = strokeList.get(i);
			stk.move(offsetX, offsetY);
		}
		// Every stroke's box has moved, so the cache is rebuilt on the next getBoundingBox.
		markBoundsDirty();
	}

	@Override
	public void rotate(float degrees, float x, float y) {
		for (int i = 0; i < strokeList.size(); i++) {
			Stroke stk = strokeList.get(i);
			stk.rotate(degrees, x, y);
		}
		markBoundsDirty();
	}

	@Override
	public void scale(float sx, float sy) {
		for (int i = 0; i < strokeList.size(); i++) {
			Stroke stk = strokeList.get(i);
			stk.scale(sx, sy);
		}
		markBoundsDirty();
	}

	@Override
	public void scaleToRect(RectF rectF) {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public void transform(Matrix transform) {
		throw new UnsupportedTextQueryException();
	}

	@Override
	public void transform(Matrix transform, boolean applyOnPenWidth) {
		throw new UnsupportedTextQueryException();
	}

	private void markBoundsDirty() {
		stateFlags |= BOUNDS_DIRTY_FLAG;
	}

	private class StrokeList extends ArrayList<Stroke> {

		private static final long serialVersionUID = 2041915955570396032L;

		private static final int INITIAL_CAPACITY = 8;

		public StrokeList(ArrayList<Stroke> datas) {
			super(datas);
		}

		public StrokeList() {
			super(INITIAL_CAPACITY);
		}

		@Override
		public boolean add(Stroke stroke) {
			// Accepted when the stroke has this group's ink or either ink is null; otherwise the
			// add throws before the list changes.
			if (!(ink == stroke.getInk() || ink == null
					|| stroke.getInk() == null)) {
				throw new RuntimeException(
						"can not add to Stokres because of different InkObject!");
			}

			StrokesImpl.this.markBoundsDirty();
			return super.add(stroke);
		}

		@Override
		public Stroke remove(int index) {
			StrokesImpl.this.markBoundsDirty();
			return super.remove(index);
		}

		@Override
		public boolean remove(Object o) {
			StrokesImpl.this.markBoundsDirty();
			return super.remove(o);
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			StrokesImpl.this.markBoundsDirty();
			return super.removeAll(c);
		}

		@Override
		public void clear() {
			StrokesImpl.this.markBoundsDirty();
			super.clear();
		}

	}
}
