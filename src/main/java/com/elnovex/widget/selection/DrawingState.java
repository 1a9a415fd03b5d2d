/*
 * Holds the editor's drawing mode (idle or shape) and the tool that receives raw drawing touches.
 * Each mode change also puts the canvas's selection controller back into its no-selection
 * sub-mode, and enterMode first cancels every shape module.
 */
package com.elnovex.widget.selection;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.ink.ElementTool;

public class DrawingState {
	public static final int MODE_IDLE = 0;
	public static final int MODE_SHAPE = 1;

	private EditorContext context;

	/**
	 * Starts in shape mode, so touches are handled before any mode method is called; only
	 * MODE_IDLE makes the touch listener ignore events.
	 */
	private int mode = MODE_SHAPE;

	private ElementTool drawingShape;

	public DrawingState(EditorContext context) {
		this.context = context;
	}

	public void enterMode(int mode, ElementTool drawingShape) {
		this.mode = mode;
		this.drawingShape = drawingShape;
		LayerManager c = context.getCanvas();
		c.getSelectionManager().cancelShapeModules();
		c.getSelectionManager().setSubMode(SelectionController.SUBMODE_NONE);
	}

	public void setDrawingShape(ElementTool drawingShape) {
		this.drawingShape = drawingShape;
	}

	public ElementTool getDrawingShape() {
		return drawingShape;
	}

	public int getMode() { return mode; }
	
	public void setIdleMode() {
		mode = MODE_IDLE;
		// With the tool cleared, dispatchDrawingEvent returns false and handleDrawingTouch returns
		// true until a new tool is set.
		drawingShape = null;
		LayerManager c = context.getCanvas();
		c.getSelectionManager().setSubMode(SelectionController.SUBMODE_NONE);
	}
	
	public void setShapeMode() {
		mode = MODE_SHAPE;
		drawingShape = null;
		LayerManager c = context.getCanvas();
		c.getSelectionManager().setSubMode(SelectionController.SUBMODE_NONE);
	}
}
