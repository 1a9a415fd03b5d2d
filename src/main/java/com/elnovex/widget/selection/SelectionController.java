/*
 * Tracks which graphics nodes are selected and turns pointer input into selection changes,
 * rubber-band selection and drags. Secondary-button gestures arrive through onSelectionTouch,
 * which selects at a point or inside a dashed rectangle. Primary-pointer drags go through onDrag
 * and onDragEnd, which pass moves to a SelectionManager. The single manager serves one node and
 * the multi manager several; both start as the same ShapeSelectionTool until setSelectionManager
 * replaces the multi one. Any setSubMode call into SUBMODE_ONE, or from it to SUBMODE_NONE,
 * rebuilds the handle items, redraws them through ItemOverlayState and notifies listeners.
 */
package com.elnovex.widget.selection;

import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.RectUtils;
import com.elnovex.widget.editor.canvas.CanvasView;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.ink.ElementTool;
import com.elnovex.widget.ink.ShapeUtils;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectionController {
	public static final int MODE_IDLE = 0;
	public static final int MODE_SELECT = 1;
	public static final int MODE_DRAG_GROUP = 2;
	public static final int MODE_MOVE = 3;
	/**
	 * Distance on either axis that a secondary-button move must cover from the down point before
	 * it counts as a rectangle drag; a move from (100,100) to (106,112) qualifies because 12 >=
	 * 10.
	 */
	public static final int DRAG_THRESHOLD = 10;
	
	public static final int LEVEL_NONE = 0;
	
	public static final int LEVEL_NODE = 1;
	
	public static final int LEVEL_GROUP = 2;
	
	public static final int LEVEL_PAGE = 3;
	
	public static final int SUBMODE_NONE = 0;
	
	public static final int SUBMODE_ONE = 1;
	
	public static final int SUBMODE_TWO = 2;
	public static final int MAX_LEVEL = 10;

	private static final int SELECTION_TYPE_LIMIT = 10;

	/**
	 * Dash pattern of 5 on and 5 off with no phase, applied to the rubber-band rectangle's stroke.
	 */
	public static final DashPathEffect DASH_EFFECT = new DashPathEffect(new float[]{5, 5}, 0);
	/**
	 * A 10x10 square outline built from four separate segments in the static block; the overlay is
	 * initialised with it and later given the dragged rectangle through setBoundsRect.
	 */
	public static final Path DASH_PATH = new Path();
	
	static {
		DASH_PATH.moveTo(0, 0);
		DASH_PATH.lineTo(10, 0);
		DASH_PATH.moveTo(10, 0);
		DASH_PATH.lineTo(10, 10);
		DASH_PATH.moveTo(0, 0);
		DASH_PATH.lineTo(0, 10);
		DASH_PATH.moveTo(0, 10);
		DASH_PATH.lineTo(10, 10);
	}
	
	/**
	 * Node types passed to getShapeNodeExceptThat in selectAtPoint, so a tap skips nodes of these
	 * types.
	 */
	private static final int[] EXCLUDED_TYPES = {
		7, 0, 8
	};
	
	// node types that are never picked up by a rectangle selection
	private static final int[] SELECTABLE_TYPES = {
		7, 
		8,
		2,
	};
		
	/**
	 * Public and read directly by SelectionTouchListener and TouchFilter. Besides the SUBMODE
	 * constants it holds MODE_MOVE (3) while a single item is being dragged.
	 */
	public int subMode = SUBMODE_NONE;
	/**
	 * Passed to the active manager's findItems. It is reset to LEVEL_NONE when a selection ends or
	 * a rectangle selection starts; otherwise the manager recomputes it.
	 */
	public int level = LEVEL_NONE;

	public LayerManager canvas;
	private EditorContext toolContext;
	private DrawingState drawingState;
	private SelectionManager singleManager;
	private SelectionManager multiManager;
	
	private ItemOverlayState itemOverlayState;
	
	private HashSet<AbstractGraphicsNode> selectedNodes = new HashSet<AbstractGraphicsNode>();
	
	private HashSet<SelectionItem> selectableItems = new HashSet<SelectionItem>();

	private HashSet<SelectionListener> listeners = new HashSet<SelectionListener>();

	private CanvasView overlayShape;

	/** Set when a drag started neither on an item nor with nodes to drag */
	private boolean pressedOnEmpty = false;

	/**
	 * Screen position of the press. onSelectionTouch uses it as the fixed rectangle corner, and
	 * onDrag uses it as the origin for item offsets.
	 */
	private PointF downPoint = new PointF();

	/**
	 * Drag start mapped through the inverse view matrix into content coordinates; currentPoint
	 * holds the latest mapped position that is passed to the managers.
	 */
	private PointF startPoint = new PointF();
	
	private PointF lastPoint = new PointF();
	
	private PointF currentPoint = new PointF();

	/**
	 * Item position captured when an item drag begins; each move places the item relative to it.
	 */
	private Point itemOffset = new Point();
	
	/**
	 * Nodes moved in a whole-selection drag. It is filled only when the press lands on a type-9
	 * item and is emptied in onDragEnd.
	 */
	private HashSet<AbstractGraphicsNode> dragNodes = new HashSet<AbstractGraphicsNode>();

	/**
	 * Shared by both gesture paths: in onSelectionTouch it means the rubber band is showing, and
	 * in onDrag it means the drag setup has already run.
	 */
	private boolean dragging = false;

	private SelectionItem activeItem;

	private SelectionManager activeManager;

	private String actionName = "";

	public SelectionTouchListener touchListener;
	
	private TouchFilter touchFilter = new TouchFilter(this);
	
	private SelectionHandleFactory overlay = null;
	
	private boolean editableSelectionEnabled = true;
	private boolean nodeSelectable = true;
	
	public void setNodeSelectable(boolean selectable){
		nodeSelectable = selectable;
	}
	
	/**
	 * Creates the handle factory on first request and returns the same instance afterwards.
	 */
	public SelectionHandleFactory getOverlay() {
		if (overlay == null) {
			overlay = new SelectionHandleFactory();
		}
		return overlay;
	}
	
	/**
	 * Replaces only the manager used for selections of two or more nodes.
	 */
	public void setSelectionManager(SelectionManager m) {
		multiManager = m;
	}

	public SelectionController(LayerManager canvas) {
		this.canvas = canvas;
		this.toolContext = canvas.getEditor();
		this.drawingState = toolContext.getShapeManager();
		singleManager = new ShapeSelectionTool(this);
		multiManager = singleManager;
		itemOverlayState = new ItemOverlayState();
		// The rubber-band overlay is created once and reused: it is added to layer 1 when a drag
		// starts and removed on release.
		overlayShape = new CanvasView();
		overlayShape.getStrokePaint().setPathEffect(DASH_EFFECT);
		overlayShape.initPath(DASH_PATH, 0, 0, 10, 10);
		touchListener = new SelectionTouchListener(this);
		// Registers the touch listener with the canvas, which is how touch events reach this
		// controller.
		canvas.setSelectionListener(touchListener);
	}

	public void cancelShapeModules() {
		HashSet<ElementTool> modules = toolContext.getModules();
		for (ElementTool shapeModule : modules) {
			// Each module is sent a null event with action code 5; null entries in the module set
			// are skipped.
			if (shapeModule != null) shapeModule.onTouchPointer(null, 5);
		}
	}
	
	/**
	 * Sets the sub-mode, one of {@link #MODE_IDLE}, {@link #MODE_SELECT}, 
	 * {@link #MODE_DRAG_GROUP} or {@link #MODE_MOVE}.
	 */
	public void setSubMode(int submode) {
		// A refresh runs when the new value is SUBMODE_ONE, even if it already was, or when the
		// value goes from SUBMODE_ONE to SUBMODE_NONE, which also drops the level. Other
		// transitions, such as SUBMODE_ONE to SUBMODE_TWO, only store the value.
		int oldmode = subMode;
		subMode = submode;
		if (oldmode == SUBMODE_ONE && submode == SUBMODE_NONE) {
			level = LEVEL_NONE;
			refreshSelection(true);
		} else if (submode == SUBMODE_ONE) {
			refreshSelection(true);
		}
	}
	
	/**
	 * Sets level for current selections. One of {@link #LEVEL_NONE}, 
	 * {@link #LEVEL_NODE}, {@link #LEVEL_GROUP}, or {@link #LEVEL_PAGE}.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean dispatchDrawingEvent(MotionEvent me, int action) {
		ElementTool drawingShape = drawingState.getDrawingShape();
		// Returns false when no drawing tool is set, and onPointerUp passes that result on as "not
		// handled".
		return (drawingShape != null) ? drawingShape.onTouchPointer(me, action) : false;
	}
	
	public boolean handleDrawingTouch(MotionEvent me) {
		ElementTool drawingShape = drawingState.getDrawingShape();
		return (drawingShape != null) ? drawingShape.onTouch(me) : true;
	}

	public void clearSelection() {
		// Copies the nodes before clearing so the recorded action keeps its own list. subMode is
		// assigned directly, so no refresh or listener call happens here.
		if (!selectedNodes.isEmpty()) {
			final ArrayList<AbstractGraphicsNode> removeNodes = new ArrayList<AbstractGraphicsNode>();
			for (AbstractGraphicsNode n : selectedNodes) {
				removeNodes.add(n);
			}
			selectedNodes.clear();
			recordUpdateAction(removeNodes);
		}
		subMode = SUBMODE_NONE;
	}
	
	public void handleTapRelease(MotionEvent me, int action) {
		// Clears the selection only when an up event lands on a node that is already selected.
		// subMode is reset in every case, without a refresh.
		if (subMode != SUBMODE_NONE && !selectedNodes.isEmpty() && action == MotionEvent.ACTION_UP) {
			float x = me.getX();
			float y = me.getY();
			lastPoint.set(x, y);
			AbstractGraphicsNode selection = canvas.getBrowser().getShapeNode(lastPoint);
			if (selectedNodes.contains(selection)) clearSelection();
		}
		subMode = SUBMODE_NONE;
	}
	

	public void recordUpdateAction(final ArrayList<AbstractGraphicsNode> nodes) {
		// Records nothing for null or empty input. Otherwise the run and undo steps share the node
		// list and call updateShapeNodes with codes 3 and 1. They are wrapped in a one-entry
		// ActionList that the canvas's dirty-region object executes.
		if (nodes == null || nodes.size() == 0) return;
		Runnable run = new Runnable() {
			public void run() {
				canvas.getInk().updateShapeNodes(nodes, 3);
			}
		};
		Runnable undo = new Runnable() {
			public void run() {
				canvas.getInk().updateShapeNodes(nodes, 1);
			}
		};
		HashSet<AbstractGraphicsNode> affected = new HashSet<AbstractGraphicsNode>();
		affected.addAll(nodes);
		EditAction act = ShapeUtils.createAction(actionName, run, undo, affected);
		ActionList al = new ActionList(actionName, false);
		al.add(act);
		canvas.getDirtyRegions().execute(al, true);
	}

	/**
	 * A press records the down point; moves beyond DRAG_THRESHOLD show and resize the dashed
	 * rectangle; a release selects inside that rectangle or at the point. isCanvas is passed on as
	 * the multi-selection flag, so with true a tap toggles a node and a rectangle adds to the
	 * selection.
	 */
	public void onSelectionTouch(float absX, float absY, int action, boolean isCanvas) {
	    float mx = absX;
	    float my = absY;
		LayerManager c = canvas;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(mx, my);
			dragging = false;
			break;

		case MotionEvent.ACTION_UP:
			if (dragging) { // 此时进行多选
				RectF r = RectUtils.normalizedRect(downPoint.x, downPoint.y, mx, my);
				selectInRect(r, isCanvas);
			} else {
				selectAtPoint(mx, my, isCanvas);
			}
			if (dragging) {
				dragging = false;
				c.removeDrawable(overlayShape);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Once dragging is true, the threshold is no longer checked, so moving back near the
			// down point keeps the rectangle.
			if (dragging || Math.abs(mx - downPoint.x) >= DRAG_THRESHOLD || Math.abs(my - downPoint.y) >= DRAG_THRESHOLD) {
				if (!dragging) {
					c.addDrawable(1, overlayShape);
					dragging = true;
				}
				RectF r = RectUtils.normalizedRect(downPoint.x, downPoint.y, mx, my);
				overlayShape.setBoundsRect(r);
			}
			break;
		}
	}

	public void resetSelection() {
		// The nodes are cleared before setSubMode, so a refresh triggered by leaving SUBMODE_ONE
		// finds no nodes and shows no items.
		selectedNodes.clear();
		setSubMode(SUBMODE_NONE);
		pressedOnEmpty = false;
	}
	
	public void refreshSelection(boolean notify) {
		// Old item drawables are removed before the item set is cleared, because hideItems
		// iterates that set. Nodes whose mStatus is 4 are dropped by iterating a copy. Items are
		// requested only when nodes remain, since getActiveManager returns null for an empty
		// selection.
		itemOverlayState.hideItems();
		selectableItems.clear();
		HashSet<AbstractGraphicsNode> tmp = new HashSet<AbstractGraphicsNode>(selectedNodes);
		for (AbstractGraphicsNode n : tmp) {
			if (n.mStatus == 4) selectedNodes.remove(n);
		}
		if (selectedNodes.size() > 0) {
			HashSet<SelectionItem> items = getActiveManager().findItems(canvas, selectedNodes, level);
			if (items != null) selectableItems.addAll(items);
		}
		itemOverlayState.showItems();
		if (notify) notifySelectionListeners();
	}
	
	public void addSelectionListener(SelectionListener l) {
		if (listeners != null) listeners.add(l);
	}
	
	public void removeSelectionListener(SelectionListener l) {
		if (listeners != null) listeners.remove(l);
	}
	
	protected void notifySelectionListeners() {
		for (SelectionListener l : listeners) {
			// Listeners receive the live selected set, not a copy.
			l.onSelectionChanged(selectedNodes);
		}	
	}
	
	public void selectAtPoint(float x, float y, boolean isMultiSelection) {
		PointF p = new PointF();
		p.set(x, y);
		AbstractGraphicsNode node = canvas.getBrowser().getShapeNodeExceptThat(p, EXCLUDED_TYPES);		
		// A non-editable hit counts as a miss, and a miss clears the whole selection even in
		// multi-selection mode.
		if (node != null) {
			if (!node.isEditable()) node = null;
		}
		selectElement(node, isMultiSelection, false);
		pressedOnEmpty = false;
	}

	public void setEditableSelectionEnabled(boolean selectable) {
		editableSelectionEnabled = selectable;
	}
	
	private boolean isSelectable(AbstractGraphicsNode node) {
		// Used for rectangle selection. It rejects non-editable nodes, type 0 while editable
		// selection is disabled, and every type in SELECTABLE_TYPES.
		if (!node.isEditable()) return false;
		if (!editableSelectionEnabled && node.getNodeType() == 0) return false;
		int type = node.getNodeType();
		for (int i = 0; i < SELECTABLE_TYPES.length; i++) {
			if (type == SELECTABLE_TYPES[i]) return false;
		}
		return true;
	}
	
	public void selectElement(
			AbstractGraphicsNode element, boolean isMultiSelection, boolean isRect)
	{
		// In multi-selection a hit toggles membership. In single selection, a tap on an already
		// selected node keeps the set and, for point taps only, lets the manager recompute the
		// level; any other node replaces the set and resets the level. A type 2 node is ignored
		// entirely while nodeSelectable is false, and the sub-mode is left untouched.
		if (element == null) {
			selectedNodes.clear();
			
		} else {
			if (element.getNodeType() == 2 && !nodeSelectable){
				return;
			}
			if (isMultiSelection) { // Multi-selection
				if (selectedNodes.contains(element)) {
					selectedNodes.remove(element);
				} else {
					selectedNodes.add(element);
				}
			} else {
				if (selectedNodes.contains(element)) {
					// Cannot be null here, because the set contains the element.
					SelectionManager am = getActiveManager();
					if (!isRect) level = am.computeLevel(selectedNodes);
				} else {
					selectedNodes.clear();
					selectedNodes.add(element);
					if (!isRect) level = LEVEL_NONE;
				}
			}
		}
		if (selectedNodes.size() == 0) {
			setSubMode(SUBMODE_NONE);
		} else {
			setSubMode(SUBMODE_ONE);
		}
	}
	
	public void selectElements(
			HashSet<AbstractGraphicsNode> elements, boolean isMultiSelection, boolean focus)
	{
		// Null or empty input clears the selection even in multi-selection mode; otherwise nodes
		// are only added, never toggled off.
		if (elements == null || elements.size() == 0) {
			selectedNodes.clear();
			
		} else {
			if (!isMultiSelection) selectedNodes.clear();
			for (AbstractGraphicsNode node : elements) {
				if (isMultiSelection && selectedNodes.contains(node)) continue;
				selectedNodes.add(node);
			}
		}
		if (selectedNodes.size() == 0) {
			setSubMode(SUBMODE_NONE);
		} else {
			setSubMode(SUBMODE_ONE);
		}
	}
	
	public void selectInRect(RectF rect, boolean isMultiSelection) {
		// The level is reset here because a rectangle always produces a fresh set of nodes at the
		// default level.
		level = LEVEL_NONE;
		HashSet<AbstractGraphicsNode> elements = new HashSet<AbstractGraphicsNode>();
		for (AbstractGraphicsNode node : canvas.getBrowser().getShapeNodes(rect)) {
			if (isSelectable(node)) elements.add(node);
		}
		selectElements(elements, isMultiSelection, true);
	}
	
	public SelectionItem getActionItem() {
		return activeItem;
	}
	
	/**
	 * The first call of a gesture finds the item under the pointer and chooses between dragging
	 * the whole selection (a type-9 item with nodes selected) and moving a single item. When there
	 * is neither, pressedOnEmpty makes every later call return at once. Later calls act only when
	 * the raw position changed.
	 */
	public void onDrag(float absX, float absY) {
		if (pressedOnEmpty) return;

		if (!dragging) {

			downPoint.set(absX, absY);

			ShapeUtils.mapPoint(absX, absY, canvas.inverseViewMatrix, startPoint);
			currentPoint.set(startPoint);

			// fake point slightly differs from the last point
			lastPoint.set(absX + 1, absY);

			activeItem = findItemAt(absX, absY);
			// A type-9 item stands for the selection as a whole: its nodes are copied into
			// dragNodes, and the item is dropped so the whole-selection branch runs.
			if (activeItem != null && activeItem.type == 9) {
				if (selectedNodes.size() > 0) dragNodes.addAll(selectedNodes);
				activeItem = null;
			}
			if (activeItem == null && dragNodes.size() == 0) {
				pressedOnEmpty = true;
				return;
			}

			if (activeItem == null || activeItem.type == 9) {
				// accept drag
				setSubMode(SUBMODE_TWO);
				// dragNodes cannot be empty here, because that case returned above. Two or more
				// nodes use the multi manager.
				activeManager = (dragNodes.size() > 1) ? multiManager : singleManager;
			} else {
				// move selection
				activeItem.setPressed(true);
				// subMode becomes MODE_MOVE (3), which routes the switch below and onDragEnd to
				// the item methods.
				setSubMode(MODE_MOVE);
				activeManager = getActiveManager();
				activeItem.getPosition(itemOffset);
			}

			updateItemOverlay(true, activeItem);
			dragging = true;
		}

		// Because lastPoint was set one pixel off, the first call always counts as a change and
		// sends an initial move.
		boolean updateCurrentPoint = (lastPoint.x != absX || lastPoint.y != absY);
		
		if (updateCurrentPoint) {
			lastPoint.set(absX, absY);
			ShapeUtils.mapPoint(absX, absY, canvas.inverseViewMatrix, currentPoint);
		
			switch (subMode) {
			case MODE_MOVE:
				// A type-7 item is held at its start position, types 9 and 4 are not moved here,
				// and other items follow the raw pointer offset. For example, offset (40,60) with
				// a drag from (100,100) to (130,95) moves the item to (70,55).
				if (activeItem.type == 7) {
					activeItem.moveTo(itemOffset.x, itemOffset.y);
				} else if (activeItem.type != 9 &&
						activeItem.type != 4)
				{
					activeItem.moveTo(itemOffset.x + (int) (absX - downPoint.x),
							itemOffset.y + (int) (absY - downPoint.y));
				}
				activeManager.onDragMoveItem(selectedNodes, startPoint, currentPoint, activeItem);
				break;

			case SUBMODE_TWO:
				activeManager.onDragMove(dragNodes, startPoint, currentPoint);
				break;
			}
		}
	}
	
	/**
	 * Finishes either drag kind at the final mapped point and clears the per-gesture state. If the
	 * manager reports no action, the level is recomputed; switching to SUBMODE_ONE then rebuilds
	 * the items. The method returns true in every case.
	 */
	public boolean onDragEnd(float absX, float absY) {
		boolean actionPerformed = false;
		SelectionManager am = activeManager;

		ShapeUtils.mapPoint(absX, absY, canvas.inverseViewMatrix, currentPoint);
		
		if (am != null) {
			switch (subMode) {
			case MODE_MOVE:
				actionPerformed = am.onDragEndItem(selectedNodes, startPoint, currentPoint, activeItem);
				break;

			case SUBMODE_TWO:
				actionPerformed = am.onDragEnd(dragNodes, startPoint, currentPoint);
				break;
			}
		}

		activeItem = null;
		activeManager = null;

		dragNodes.clear();
		dragging = false;
		if (!actionPerformed && am != null) level = am.computeLevel(selectedNodes);

		setSubMode(SUBMODE_ONE);

		pressedOnEmpty = false;

		return true;
	}
	
	public void updateItemOverlay(boolean block, SelectionItem ignored) {
		if (block) {
			itemOverlayState.hideItemsExcept(ignored);
		} else {
			itemOverlayState.showItems();
		}
	}

	protected class ItemOverlayState {
		/**
		 * shown means showItems has run. pending means a partial hide is in effect, which blocks a
		 * second partial hide until showItems runs again.
		 */
		boolean shown = false;
		boolean pending = false;
		
		protected void hideItems() {
			// Only removes drawables if they are currently on the canvas, so repeated calls are
			// harmless.
			if (shown) {
				for (SelectionItem item : selectableItems) {
					canvas.removeDrawable(item.getDrawable());
				}
				shown = false;
			}
		}

		protected void hideItemsExcept(SelectionItem ignored) {
			if (ignored == null) {
				hideItems();
			} else  if (shown && !pending) {
				for (SelectionItem item : selectableItems) {
					// Persistent items and the item being dragged stay visible during the drag.
					if (item != ignored && !item.isPersistent()) {
						canvas.removeDrawable(item.getDrawable());
					}
				}
				pending = true;
			}
		}
		
		protected void showItems() {
			for (SelectionItem item : selectableItems) {
				// Type-9 items go to layer 0 and all other items to layer 1.
				if (item.type == 9) {
					canvas.addDrawable(0, item.getDrawable());
					continue;
				}
				canvas.addDrawable(1, item.getDrawable());
			}
			shown = true;
			pending = false;
		}
	}
	
	public int getSelectionCount()
	{
		return selectedNodes.size();
	}

	public TouchFilter getTouchFilter() {
		return touchFilter;
	}

	SelectionItem findItemAt(float absX, float absY) {
		SelectionItem out = null;
		for (SelectionItem item : selectableItems) {
			if (item.contains(absX, absY)) {
				// A hit of any type other than 9 is preferred over a type-9 hit; among several
				// non-9 hits, the first one in iteration order is kept.
				if (out == null || out.type == 9) out = item;
			}
		}
		return out;
	}

	private SelectionManager getActiveManager() {
		// Returns null for an empty selection; the callers check the node count first.
		return (selectedNodes.size() == 1) ? singleManager :
			(selectedNodes.size() > 1) ? multiManager : null;
	}
}
