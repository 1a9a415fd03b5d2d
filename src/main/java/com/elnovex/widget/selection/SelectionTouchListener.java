/*
 * Routes canvas touch and hover events either to the current drawing tool or to the selection
 * controller. Touches first pass the controller's TouchFilter, which may reject them or rewrite
 * their action. Each press fixes the gesture kind: eraser, secondary button or plain pointer. The
 * flags for that kind are kept, so the following moves and release take the same path. A plain
 * pointer draws while nothing is selected; otherwise it drags the selection or taps it.
 */
package com.elnovex.widget.selection;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.editor.canvas.LayerManager;

public final class SelectionTouchListener implements View.OnTouchListener, View.OnHoverListener {
	static final boolean DEBUG_HOVER = false;
	static final boolean DEBUG_TOUCH = false;
	static final boolean DEBUG_GESTURE = false;
	private SelectionController selection;
	private LayerManager canvas;
	private DrawingState selectionState;
	/** 按下时是否按住了副按钮 **/
	private boolean buttonPressed = false;
	/**当前是否正在使用橡皮擦工具 **/
	private boolean eraserTool = false;
	long downTime;
	public SelectionTouchListener(SelectionController c) {
		this.selection = c;
		canvas = c.canvas;
		selectionState = canvas.getEditor().getShapeManager();
	}

	@Override
	public boolean onHover(View v, MotionEvent me) {
		// Hover reaches the drawing tool only when a browser exists, the layout allows writing and
		// editing, and the ink is ready.
		if (canvas.getBrowser() == null) return false;
		if (selection == null) return false;
		if (!canvas.getLayout().allowWritting()) return false;
		if (!canvas.getLayout().isEditable()) return false;
		if (!canvas.getInk().isReady()) return false;
		
		boolean ret = false;
		if (!ret) ret = selection.handleDrawingTouch(me);
		return ret;
	}

	public boolean onTouch(View v, MotionEvent me) {
		TouchFilter tf = selection.getTouchFilter();
		boolean result = tf.accepts(me);
		if (!result) return false;
		
		tf.adjustEvent(me);
		
		int action = me.getAction();
		// The raw action is compared, so multi-pointer actions match no case and return the
		// filter's true result.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			result = onPointerDown(me);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			result = onPointerUp(me);
			break;
		case MotionEvent.ACTION_MOVE:
			result = onPointerMove(me);
		}
		return result;
	}
	
	public boolean onPointerDown(MotionEvent me) {
		// In idle mode every event is consumed without effect.
		if (selectionState.getMode() == DrawingState.MODE_IDLE) return true;
		
		int subMode = selection.subMode;
		// Exact comparison: the secondary button must be the only button pressed.
		buttonPressed = (me.getButtonState() == MotionEvent.BUTTON_SECONDARY);
		eraserTool = (me.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER);
		if (eraserTool) {
			// Handle eraser
			if (subMode == SelectionController.SUBMODE_NONE) {
				// Eraser events reach the drawing tool with code 6 only while nothing is selected.
				selection.dispatchDrawingEvent(me, 6);
			}
			
		} else if (buttonPressed) {
			selection.onSelectionTouch(me.getX(), me.getY(), MotionEvent.ACTION_DOWN, true);
			
		} else {
			switch (subMode) {
			case SelectionController.SUBMODE_NONE:
				selection.dispatchDrawingEvent(me, 0);
				break;

			default:
				// With a selection, the press runs onDrag's setup for the gesture.
				selection.onDrag(me.getX(), me.getY());
				break;
			}
		}
		return true;
	}

	public boolean onPointerMove(MotionEvent me) {
		if (selectionState.getMode() == DrawingState.MODE_IDLE) return true;
		
		int subMode = selection.subMode;
		if (eraserTool) {
			// Handle eraser
			if (subMode == SelectionController.SUBMODE_NONE) {
				selection.dispatchDrawingEvent(me, 6);
			}
			
		} else if (buttonPressed) {
			selection.onSelectionTouch(me.getX(), me.getY(), MotionEvent.ACTION_MOVE, true);
			
		} else {
			switch (subMode) {
			case SelectionController.SUBMODE_NONE:
				selection.dispatchDrawingEvent(me, 2);
				break;

			default:
				selection.onDrag(me.getX(), me.getY());
				break;
			}
		}
		return true;
	}

	public boolean onPointerUp(MotionEvent me) {
		if (selectionState.getMode() == DrawingState.MODE_IDLE) return true;
		
		boolean result = true;
		int subMode = selection.subMode;
		if (eraserTool) {
			// Handle eraser
			if (subMode == SelectionController.SUBMODE_NONE) {
				selection.dispatchDrawingEvent(me, 6);
			}
			
		} else if (buttonPressed) {
			selection.onSelectionTouch(me.getX(), me.getY(), MotionEvent.ACTION_UP, true);
			
		} else {
			switch (subMode) {
			case SelectionController.SUBMODE_NONE:
				// This is the only branch that can report an event as not handled; it passes on
				// the drawing tool's result.
				result = selection.dispatchDrawingEvent(me, 1);
				break;
	
			case SelectionController.SUBMODE_ONE:
				// Reached when onDrag found nothing to drag, so the release is treated as a tap at
				// that point.
				selection.selectAtPoint(me.getX(), me.getY(), false);
				break;
	
			default:
				float x = me.getX(), y = me.getY();
				// Read before onDragEnd, because onDragEnd resets the active item to null.
				SelectionItem item = selection.getActionItem();
				if (!selection.onDragEnd(x, y)) selection.selectAtPoint(x, y, false);
				// If a type-7 item was being dragged and the release is still over a type-7 item,
				// the selection is cleared.
				if (item != null && item.type == 7) {
					item = selection.findItemAt(me.getX(), me.getY());
					if (item != null && item.type == 7) selection.clearSelection();
				}
				break;
			}
		}
		return result;
	}
}
