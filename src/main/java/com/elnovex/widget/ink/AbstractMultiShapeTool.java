/*
 * Edits a group of selected graphics nodes as one. It unions their geometry bounds to place the
 * group handles, previews a drag with a blue outline overlay built from every node's outline, and
 * on release turns the same move, resize or rotate matrix into one undoable action. Each handle
 * drag calls dragItem on every move and endItemDrag once at the end; moveOnCanvas and
 * endMoveOnCanvas do the same for plain moves on a given LayerManager. The inherited active flag
 * links each pair: the first call adds the overlay and the end call removes it.
 */
package com.elnovex.widget.ink;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.CanvasView;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.selection.SelectionHandleFactory;
import com.elnovex.widget.selection.SelectionItem;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

public abstract class AbstractMultiShapeTool extends ElementTool {
	
	public AbstractMultiShapeTool(EditorContext context) {
		super(context);
	}
	
	/**
	 * 从节点收集对象
	 */
	@Override
	public HashSet<SelectionItem> collectItems(HashSet<AbstractGraphicsNode> nodes, int operation) {
		// 总矩形边界
		RectF bounds = getElementsBounds(nodes);
		// 变换到视图坐标系
		editor.viewMatrix.mapRect(bounds);
		// 挑选手柄
		SelectionHandleFactory factory = editor.getSelectionManager().getOverlay();
		// 创建边框
		return factory.createGroupHandles(editor, nodes, bounds);
	}
	
	/**
	 * 计算元素的矩形边界
	 * @param nodes
	 * @return
	 */
	public RectF getElementsBounds(HashSet<AbstractGraphicsNode> nodes) {
		// Starts empty; RectF.union replaces an empty rectangle with the first non-empty one, so
		// {10,10,20,20} and {30,5,40,15} give {10,5,40,20}. An empty set, or nodes that all lack
		// bounds, returns {0,0,0,0}.
		RectF bounds = new RectF();
		for (AbstractGraphicsNode node: nodes) {
			RectF nodeBounds = ShapeUtils.getGeometryBounds(node);
			if (nodeBounds != null) {
				bounds.union(nodeBounds);
			}
		}
		return bounds;
	}

	private Path outline;

	public Path buildOutline(HashSet<AbstractGraphicsNode> nodes) {
		if (outline == null) {
			outline = new Path();
		} else {
			// rewind clears the contours but keeps the path's storage, so every caller gets the
			// same Path object back, overwritten by each call.
			outline.rewind();
		}
		for (AbstractGraphicsNode node: nodes) {
			Path area = ShapeUtils.getOutline(node);
			outline.addPath(area);
		}
		return outline;
	}

	@Override
	public Path buildOutline(AbstractGraphicsNode node) {
		return null;
	}

	protected void showOutline(HashSet<AbstractGraphicsNode> nodes) {
		if (overlay == null) {
			overlay = new CanvasView();
			overlay.setStrokeColor(Color.BLUE);
		}
		Path outline = buildOutline(nodes);
		// Copied into the inherited bounds field so the overlay is placed at the group's top-left
		// corner.
		bounds.set(getElementsBounds(nodes));
		overlay.setPathWithBounds(outline, bounds);
		overlay.translateTo(bounds.left, bounds.top);
	}
	
	/**
	 * 处理手写笔事件
	 */
	@Override
	public boolean onTouchPointer(MotionEvent event, int touch) {
		return false;
	}

	/**
	 * 处理事件
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}
	
	@Override
	protected boolean hasAction(SelectionItem item) {
		return true;
	}
	/**
	 * 拖动
	 */
	@Override
	public void dragItem(int operation, HashSet<AbstractGraphicsNode> nodes, SelectionItem item, PointF first, PointF last) {
		// Only on the first move of a drag: build the outline, draw it on layer 2 with the view
		// matrix, and mark the drag active so later moves only update the matrix.
		if (!active) {
			showOutline(nodes);
			overlay.setMatrix(editor.viewMatrix);
			editor.addDrawable(2, overlay);
			active = true;
		}
		// Handle type 4 moves, 5 resizes and 6 rotates, matching the labels used in endItemDrag. A
		// move from (10,10) to (25,4) translates by (15,-6).
		RectF bounds = getElementsBounds(nodes);
		Matrix matrix = null;
		switch (item.type) {
		case 4:
			matrix = new Matrix();
			matrix.setTranslate(last.x - first.x, last.y - first.y);
			break;
		case 5:
			matrix = computeResizeMatrix(bounds, item, first, last);
			overlay.applyMatrix(matrix);
			// Resize returns right away; the final applyMatrix below would apply the same matrix
			// again.
			return;
		case 6:
			matrix = computeRotateMatrix(bounds, first, last);
			break;
		}
		overlay.applyMatrix(matrix);
	}
	/**
	 * 结束拖动
	 */
	@Override
	public EditAction endItemDrag(int operation, HashSet<AbstractGraphicsNode> nodes, SelectionItem item,
			PointF first, PointF last) {
		// Removes the preview and drops its path. The matrix is then rebuilt from the same first
		// and last points, so the action matches what the preview showed. Any other handle type
		// returns null.
		if (active) {
			active = false;
			editor.removeDrawable(overlay);
			overlay.setPath((Path)null);
		}
		EditAction action = null;
		RectF bounds = getElementsBounds(nodes);

		switch (item.type) {
		case 4:
			Matrix matrix = new Matrix();
			matrix.setTranslate(last.x - first.x, last.y - first.y);
			action = createTransformAction(nodes, matrix, moveLabel);
			break;
		case 5:
			matrix = computeResizeMatrix(bounds, item, first, last);
			action = createTransformAction(nodes, matrix, resizeLabel);
			break;
		case 6:
			matrix = computeRotateMatrix(bounds, first, last);
			action = createTransformAction(nodes, matrix, rotateLabel);
			break;
		}

		return action;
	}
	
	@Override
	public EditAction createTransformAction(HashSet<AbstractGraphicsNode> nodes, Matrix matrix, String action) {
		// Each node is transformed by the tool found for it. Nodes with no tool, or whose tool
		// returns no action, are left out. The node set is copied, so later changes to the
		// caller's set do not reach the action.
		HashSet<EditAction> actionSet = new HashSet<EditAction>();
		for (AbstractGraphicsNode node: nodes) {
			ElementTool tool = ShapeUtils.findShapeModule(context, node);
			if (tool != null) {
				EditAction action0 = tool.createTransformAction(node, matrix, action);
				if (action0 != null) {
					actionSet.add(action0);
				}
			}
		}
		HashSet<AbstractGraphicsNode> nodeSet = new HashSet<AbstractGraphicsNode>(nodes);
		return combineActions(actionSet, nodeSet, action);
	}
	
	protected EditAction combineActions(final HashSet<EditAction> actionSet, final HashSet<AbstractGraphicsNode> nodes,
			String action) {
		// Both runnables walk the same set, and HashSet defines no iteration order, so neither
		// execute nor undo keeps any order between the per-node actions.
		Runnable doRunnable = new Runnable() {
			@Override
			public void run() {
				for (EditAction action: actionSet) {
					action.execute();
				}
			}
		};
		Runnable undoRunnable = new Runnable() {
			@Override
			public void run() {
				for (EditAction action: actionSet) {
					action.undo();
				}
			}
		};
		EditAction editAction = ShapeUtils.createAction(action, doRunnable, undoRunnable, nodes);
		return editAction;
	}

	
	/**
	 * 拖动
	 */
	public void moveOnCanvas(LayerManager canvas, HashSet<AbstractGraphicsNode> nodes, PointF first, PointF last) {
		// The same preview as a move-handle drag, but on the given canvas with that canvas's own
		// view matrix.
		if (!active) {
			showOutline(nodes);
			overlay.setMatrix(canvas.viewMatrix);
			canvas.addDrawable(2, overlay);
			active = true;
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(last.x - first.x, last.y - first.y);
		overlay.applyMatrix(matrix);
	}

	/**
	 * 完成拖动
	 */
	public EditAction endMoveOnCanvas(LayerManager canvas, HashSet<AbstractGraphicsNode> nodes, 
			PointF first, PointF last) {
		if (active) {
			active = false;
			canvas.removeDrawable(overlay);
			overlay.setPath((Path)null);
		}
		Matrix matrix = new Matrix();
		matrix.setTranslate(last.x - first.x, last.y - first.y);
		return createTransformAction(nodes, matrix, moveLabel);
	}
}
