/*
 * Holds the paint and line metrics used to lay out paragraph editables. createLayout pushes the
 * baseline shift and line metrics into InkEditable input, then builds a dynamic or static layout
 * at the stored width. The line bottom is measured by laying out a single space and cached behind
 * a dirty flag. Text size, typeface, line spacing and baseline shift setters raise that flag; the
 * other setters do not.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextStyle implements com.elnovex.pennable.text.TextStyle {

    /**
     * Shared by every instance; getLineBottom sets its baseline shift just before measuring, so
     * the last measurement decides its state.
     */
    private static final InkEditable SPACE_TEXT = new InkEditable(" ");
    public static final float DEFAULT_SPACING = 3.0F;
    float lineSpacingAdd = 0;
    float lineSpacingMult = 1;

    int shift = 0;

    int width = 0;
    int height = 0;

    float topBaseline = 0;
    float bottomBaseline = 0;

    float margin = DEFAULT_SPACING; 
    TextPaint paint;

    private float cachedLineBottom = 0;
    private boolean dirty = true;

    public TextStyle() {
	// Starts with anti-aliased, linear text at a size of 30.
	paint = new TextPaint(Paint.ANTI_ALIAS_FLAG
		| Paint.LINEAR_TEXT_FLAG);
	paint.setTextSize(30.0F);
    }

    public TextPaint getPaint() {
	return paint;
    }

    @Override
    public float getLineBottom() {
	// The measurement is cached and recomputed only after paint size, typeface, spacing or shift change.
	// Width changes through setHighlight do not set dirty.
	if (dirty) {
	    SPACE_TEXT.setBaselineShift(shift);
	    Layout layout = new StaticLayout(SPACE_TEXT, paint,
		    this.width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMult,
		    lineSpacingAdd, true);
	    cachedLineBottom = layout.getLineBottom(0);
	    dirty = false;
	}
	return cachedLineBottom;
    }

    public void copyFrom(TextStyle attr) {
	// The cached line bottom and dirty flag are copied as well, so the copy does not remeasure
	// until one of its own setters marks it dirty. margin keeps this instance's own value.
	lineSpacingAdd = attr.lineSpacingAdd;
	lineSpacingMult = attr.lineSpacingMult;
	shift = attr.shift;
	width = attr.width;
	height = attr.height;
	topBaseline = attr.topBaseline;
	bottomBaseline = attr.bottomBaseline;
	paint.set(attr.paint);

	cachedLineBottom = attr.cachedLineBottom;
	dirty = attr.dirty;
    }

    @Override
    public void setSize(int width, int height) {
	// Does not raise the dirty flag, so the cached line bottom keeps the width of the last
	// measurement.
	this.width = width;
	this.height = height;
    }

    @Override
    public int getTextColor() {
	return width;
    }

    public int getWidth() {
	return width;
    }

    public int getHeight() {
	return height;
    }

    public float getBottomBaseline() {
	return bottomBaseline;
    }

    @Override
    public int getFlags() {
	return height;
    }

    @Override
    public void setTextSize(float ts) {
	paint.setTextSize(ts);
	dirty = true;
    }

    @Override
    public float getTextSize() {
	return paint.getTextSize();
    }

    @Override
    public void setTypeface(Typeface typeface) {
	paint.setTypeface(typeface);
	dirty = true;
    }

    @Override
    public Typeface getTypeface() {
	return paint.getTypeface();
    }

    @Override
    public void setLineSpacing(float mult, float spacingadd) {
	lineSpacingAdd = spacingadd;
	lineSpacingMult = mult;
	dirty = true;
    }

    @Override
    public float getLineSpacingMult() {
	return lineSpacingMult;
    }

    @Override
    public float getLineSpacingAdd() {
	return lineSpacingAdd;
    }

    @Override
    public void setBaselineShift(int ls) {
	shift = ls;
	dirty = true;
    }

    @Override
    public float getBaselineShift() {
	return shift;
    }

    @Override
    public void setBaselines(float dx, float dy) {
	// Stored only; the values reach an editable the next time createLayout runs.
	topBaseline = dx;
	bottomBaseline = dy;

    }

    @Override
    public float getTopBaseline() {
	return topBaseline;
    }

    @Override
    public float getScaleX() {
	return bottomBaseline;
    }

    @Override
    public float getMargin() {
	return margin;
    }

    @Override
    public void setMargin(float margin) {
	this.margin = margin;
    }

    /**
     * Creates a layout from an editable under the given view mode. It sets
     * the baseline shift value according to the view mode and creates the
     * layout at the current width.
     * 
     * @param input
     *            text to lay out
     * @param editable
     *            create a dynamic layout if true, a static one otherwise
     * @param mode
     *            view mode, 1 for strokes
     * @return Created layout
     */
    Layout createLayout(CharSequence input, boolean editable, int mode) {

	// For InkEditable input, mode 1 always uses a shift of 10 and other modes use this style's
	// shift. getLineBottom here may trigger a new measurement. Other CharSequence input is laid
	// out unchanged.
	if (input instanceof InkEditable) {
	    InkEditable editableInput = (InkEditable) input;
	    if (mode != 1)
		editableInput.setBaselineShift(shift);
	    else
		editableInput.setBaselineShift(10);
	    editableInput.setLineMetrics(topBaseline, bottomBaseline,
		    getLineBottom(), margin);
	}
	// Dynamic stroke layouts (mode 1) use 0 for the extra spacing, while other dynamic layouts and
	// every static layout use lineSpacingAdd; e.g. with an add of 5, stroke lines get no extra 5
	// px but text lines do.
	return (editable) ? ((mode == 1) ? new DynamicLayout(
		input, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMult,
		0, true) : new DynamicLayout(input, paint, width,
		Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, true))
		: new StaticLayout(input, paint, width,
			Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd,
			true);
    }

}
