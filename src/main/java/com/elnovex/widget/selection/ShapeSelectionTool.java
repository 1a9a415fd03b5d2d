/*
 * Sends selection-level and drag events for shapes to the ElementTool that
 * ShapeUtils.findShapeModule returns for one node of the set, and passes the full node set on to
 * it. Drag moves go to the module directly. Drag ends wrap any returned EditAction in a one-action
 * ActionList, execute it through the canvas's dirty regions, and return true only in that case.
 * Each method takes nodes.iterator().next(), so an empty set throws NoSuchElementException, and
 * the node used is whichever one the HashSet yields first.
 */
package com.elnovex.widget.selection;

import android.graphics.PointF;

import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.ink.ElementTool;
import com.elnovex.widget.ink.ShapeUtils;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

public class ShapeSelectionTool extends SelectionManager {
    public ShapeSelectionTool(SelectionController selectionObject) {
        super(selectionObject);
    }

    @Override
    public int computeLevel(HashSet<AbstractGraphicsNode> nodes) {
        AbstractGraphicsNode node = nodes.iterator().next();
        // The new level is derived from the level the selection currently holds.
        int currentLevel = selection.level;
        
        ElementTool shapeModule = ShapeUtils.findShapeModule(context, node);
        if (shapeModule != null) {
            int maxLevel = shapeModule.getKind();
            if (maxLevel > 1) {
                // This cycles through the levels. With getKind 3, level 0 becomes 1, then 2, then
                // (2 + 1) % 3 = 0.
                currentLevel = (currentLevel + 1) % maxLevel;
                return currentLevel;
            }
        }
        
        // No module, or a kind of 1 or less, resets the level to 0.
        return 0;
    }
    
    @Override
    public HashSet<SelectionItem> findItems(LayerManager canvas, HashSet<AbstractGraphicsNode> nodes, int level) {
        AbstractGraphicsNode node = nodes.iterator().next();

        ElementTool shapeModule = ShapeUtils.findShapeModule(context, node);
        if (shapeModule != null) {
            return shapeModule.collectItems(nodes, level);
        }
        
        // The result is null, not an empty set, when no module matches the node.
        return null;
    }

    @Override
    public void onDragMove(HashSet<AbstractGraphicsNode> nodes,
            PointF firstPoint, PointF currentPoint) {
        AbstractGraphicsNode node = nodes.iterator().next();

        ElementTool shapeModule = ShapeUtils.findShapeModule(context, node);
        if (shapeModule != null) {
            shapeModule.dragElements(nodes, firstPoint, currentPoint);
        }
    }

    @Override
    public boolean onDragEnd(HashSet<AbstractGraphicsNode> nodes,
            PointF firstPoint, PointF currentPoint) {
        boolean consumed = false;
        
        AbstractGraphicsNode node = nodes.iterator().next();

        ElementTool shapeModule = ShapeUtils.findShapeModule(context, node);
        if (shapeModule != null) {
            EditAction action = shapeModule.endDrag(nodes, firstPoint, currentPoint);
            if (action != null) {
                // The single action is wrapped in a list that carries the action's own name before
                // it is executed.
                ActionList actionList = new ActionList(action.getName(), false);
                actionList.add(action);
                selection.canvas.getDirtyRegions().execute(actionList, false);
                consumed = true;
            }
        }
            
        // The result is false when there is no module or the module returns no action, which
        // leaves the event unconsumed.
        return consumed;
    }

    @Override
    public void onDragMoveItem(HashSet<AbstractGraphicsNode> nodes,
            PointF firstPoint, PointF currentPoint, SelectionItem item) {
        
        AbstractGraphicsNode node = nodes.iterator().next();

        ElementTool shapeModule = ShapeUtils.findShapeModule(context, node);
        if (shapeModule != null) {
            // The current selection.level is passed so the module can tell which kind of item is
            // being dragged.
            shapeModule.dragItem(selection.level, nodes, item, firstPoint, currentPoint);
        }
    }

    @Override
    public boolean onDragEndItem(HashSet<AbstractGraphicsNode> nodes,
            PointF firstPoint, PointF currentPoint, SelectionItem item) {
        boolean consumed = false;
        
        AbstractGraphicsNode node = nodes.iterator().next();

        ElementTool shapeModule = ShapeUtils.findShapeModule(context, node);
        if (shapeModule != null) {
            // The level used here should match the one used during onDragMoveItem, so it must not
            // change between the move and the end of a drag.
            EditAction action = shapeModule.endItemDrag(selection.level, nodes, item, firstPoint, currentPoint);
            if (action != null) {
                ActionList actionList = new ActionList(action.getName(), false);
                actionList.add(action);
                selection.canvas.getDirtyRegions().execute(actionList, false);
                consumed = true;
            }
        }
            
        return consumed;
    }
}
