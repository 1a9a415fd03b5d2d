/*
 * Keeps three colors, one for stroke shapes, one for text shapes and one shared by every other
 * shape name. The current drawing shape's name chooses which slot getCurrentColor and
 * setCurrentColor use.
 */
package com.elnovex.widget.editor;

import android.graphics.Color;

import com.elnovex.widget.selection.DrawingState;

public class ShapeColorStore {
	private static final String STROKE_SHAPE = "StrokeShape";
	private static final String TEXT_SHAPE = "TextShape";
	private int strokeColor = Color.BLACK;
	private int textColor = Color.BLACK;
	private int defaultColor = Color.BLACK;
	/**
	 * Read from the editor in the constructor, so EditorContext must create its DrawingState
	 * before this store.
	 */
	private DrawingState shapeSelector;

	public ShapeColorStore(EditorContext editor) {
		shapeSelector = editor.getShapeManager();
	}

	public int getCurrentColor() {
		// Needs a drawing shape with a name. The name alone picks the slot.
		String shapeID = shapeSelector.getDrawingShape().getName();
		return getColor(shapeID);
	}
	
	/**
	 * Names are matched exactly and case-sensitively. Any other name reads the one shared default
	 * slot, and a null name throws NullPointerException.
	 */
	public int getColor(String shape) {
		int color;
		if (shape.equals(STROKE_SHAPE)){
			color = strokeColor;
		} else if (shape.equals(TEXT_SHAPE)) {
			color = textColor;
		} else {
			color = defaultColor;
		}
		return color;
	}

	public void setCurrentColor(int currentColor) {
		String shapeID = shapeSelector.getDrawingShape().getName();
		setColor(shapeID, currentColor);
	}
	
	/**
	 * Uses the same matching as getColor, so an unknown name overwrites the default slot used by
	 * all other shapes.
	 */
	public void setColor(String shapeID, int currentColor) {
		if (shapeID.equals(STROKE_SHAPE)){
			strokeColor = currentColor;
		} else if (shapeID.equals(TEXT_SHAPE)) {
			textColor = currentColor;
		} else {
			defaultColor = currentColor;
		}
	}
}
