/*
 * Selection behaviour that delegates to a ManyShapeTool: cycling the selection level, collecting
 * handle items for the selected shapes, and moving shapes or items while dragging. At drag end the
 * tool may return an EditAction; if so, it is wrapped in a one-item ActionList and executed
 * through the canvas's getDirtyRegions, and the method returns true. With no action nothing is
 * executed and false is returned.
 */
package com.elnovex.widget.selection;

import android.graphics.PointF;

import java.util.HashSet;

import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.ink.ManyShapeTool;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public class SelectionMode extends SelectionManager {
    
    private ManyShapeTool selector;

    public SelectionMode(SelectionController selection) {
        super(selection);
        selector = new ManyShapeTool(selection.canvas.getEditor());
    }

    @Override
    public int computeLevel(HashSet<AbstractGraphicsNode> selectedShapes) {
        int selectionLevel = selection.level;
        int maxLevel = selector.getKind();
        // Steps to the next level modulo the tool's kind count: maxLevel 3 takes level 2 to 0; a
        // count of 1 or less always gives 0.
        selectionLevel = maxLevel > 1 ? (selectionLevel + 1) % maxLevel : 0;
        return selectionLevel;
    }

    @Override
    public HashSet<SelectionItem> findItems(LayerManager canvas,
            HashSet<AbstractGraphicsNode> shapes, int level) {
        // The tool decides which handles appear at the given level.
        return selector.collectItems(shapes, level);
    }

    @Override
    public void onDragMove(HashSet<AbstractGraphicsNode> selectingShapes,
            PointF firstPoint, PointF point) {
        // Moves the shapes live during the drag; no action is recorded until the drag ends.
        selector.moveOnCanvas(selection.canvas, selectingShapes, firstPoint, point);
    }

    @Override
    public boolean onDragEnd(HashSet<AbstractGraphicsNode> selectingShapes,
            PointF firstPoint, PointF point) {
        EditAction action = selector.endMoveOnCanvas(selection.canvas, selectingShapes, firstPoint, point);
        if (action != null) {
            // The list is named after the action so the edit carries that name; the false flags
            // are passed through unchanged.
            ActionList actionList = new ActionList(action.getName(), false);
            actionList.add(action);
            selection.canvas.getDirtyRegions().execute(actionList, false);
            return true;
        }
        return false;
    }

    @Override
    public void onDragMoveItem(HashSet<AbstractGraphicsNode> selectingShapes, PointF firstPoint, PointF point, SelectionItem item) {
        // Uses the current selection level, so the drag meaning follows the level chosen by
        // computeLevel.
        selector.dragItem(selection.level, selectingShapes, item, firstPoint, point);       
    }

    @Override
    public boolean onDragEndItem(HashSet<AbstractGraphicsNode> selectingShapes, PointF firstPoint, PointF point, SelectionItem item) {
        // Same commit path as onDragEnd, but for dragging a single handle item at the current
        // level.
        EditAction action = selector.endItemDrag(selection.level, selectingShapes, item, firstPoint, point);
        if (action != null) {
            ActionList actionList = new ActionList(action.getName(), false);
            actionList.add(action);
            selection.canvas.getDirtyRegions().execute(actionList, false);
            return true;
        }
        return false;
    }
}
