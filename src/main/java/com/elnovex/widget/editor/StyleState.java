/*
 * Holds the current drawing style: stroke width, text size with its matching line height, two flag
 * bits, font family, ascent and a bounds rectangle. Text size and line height are kept in step
 * through LayoutUtil, and whichever one is set last drives the other. The constructor ignores the
 * editor it is given.
 */
package com.elnovex.widget.editor;

import android.graphics.RectF;

import com.elnovex.util.LayoutUtil;

public class StyleState {
	private float strokeWidth = 1;
	/**
	 * No method here changes it, so it stays at 1.0.
	 */
	private float scale = 1.0f;
	private float textSize = 30.0f;
	/** The line height of the 30 text size, as setTextSize computes it. */
	private float lineHeight = LayoutUtil.getLineHeight(textSize);

	private int flags = 0;
	private String fontFamily = null;
	private float ascent = 0.0f;
	private RectF bounds = new RectF();

	public StyleState(EditorContext editor) {

	}

	public void setAscent(float ascent) {
		this.ascent = ascent;
	}

	public float getAscent() {
		return ascent;
	}

	public void setStrokeWidth(float srokeWidth) {
		strokeWidth = srokeWidth;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * lineHeight is recomputed from the new size so the two values stay in step.
	 */
	public void setTextSize(float textSize) {
		lineHeight = LayoutUtil.getLineHeight(textSize);
		this.textSize = textSize;
	}

	public float getTextSize() {
		return textSize;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	/**
	 * This is the reverse of setTextSize: textSize is derived from the given height through
	 * LayoutUtil.getTextSize.
	 */
	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
		textSize = LayoutUtil.getTextSize(lineHeight);
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Only the bit with value 1 changes. For example, flags 3 with false becomes 2, and bit 2 is
	 * left as it was.
	 */
	public void setFlagBit1(boolean flag) {
		if (flag) {
			flags |= 1;
		} else {
			flags &= ~1;
		}
	}

	/**
	 * Only the bit with value 2 changes. For example, flags 1 with true becomes 3.
	 */
	public void setFlagBit2(boolean flag) {
		if (flag) {
			flags |= 2;
		} else {
			flags &= ~2;
		}
	}

	public void setFontFamily(String fontFamilyName) {
		this.fontFamily = fontFamilyName;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setBounds(float left, float top, float right, float bottom) {
		bounds.set(left, top, right, bottom);
	}

	/**
	 * Returns the live RectF, so any change the caller makes alters this state.
	 */
	public RectF getBounds() {
		return bounds;
	}
}
