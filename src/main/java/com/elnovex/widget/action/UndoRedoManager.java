/*
 * Keeps bounded undo and redo histories of ActionList batches for one LayerManager canvas. execute
 * records a batch, empties the redo history, runs each action's execute callback through
 * canvas.runAndInvalidate with that action's nodes, then may refresh the selection and mark the
 * layout modified. undo and redo move the newest batch from one stack to the other and replay it
 * as a single runnable over the union of the batch's nodes, undo in reverse order. Both first end
 * any edit the layout has in progress. release empties both stacks and drops the canvas reference.
 */
package com.elnovex.widget.action;

import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 撤销重做管理器
 */

public class UndoRedoManager { 
    private LinkedList<ActionList> undoStack;
    private LinkedList<ActionList> redoStack;
    private LayerManager canvas;
    /**
     * Caps the undo stack, and with it both stacks together: execute empties the redo stack, and
     * undo and redo only move batches between the two. With 30 batches stored, the 31st evicts the
     * oldest.
     */
    private static final int MAX_HISTORY = 30;// 最大缓存变更历史记录数
    
    public UndoRedoManager(LayerManager canvas) {
        undoStack = new LinkedList<ActionList>();
        redoStack = new LinkedList<ActionList>();
        this.canvas = canvas;
    }
    
    public void execute(final ActionList actionList, boolean refreshSelection) {
        // Trimming before the add keeps the undo stack at MAX_HISTORY entries or fewer.
        if (undoStack.size() >= MAX_HISTORY) {
            undoStack.removeFirst();
        }
        undoStack.addLast(actionList);
        // A new batch discards the redo branch, so anything undone earlier can no longer be
        // redone.
        redoStack.clear();

        // 执行操作
        for (final EditAction action : actionList) {
            HashSet<AbstractGraphicsNode> allElements = action.getElements();
            Runnable executeRunnable = action.getExecuteRunnable();
            canvas.runAndInvalidate(executeRunnable, allElements, actionList.getOption());
        }
        if (refreshSelection) {
            canvas.getSelectionManager().refreshSelection(true);
        }
        // An empty batch is still pushed onto the undo stack, but it does not mark the layout as
        // modified.
        if (actionList.size() > 0) {
            canvas.getLayout().fireModifiedChange();
        }
    }

    public boolean canRedo() {
        return redoStack != null && redoStack.size() > 0;
    }

    public boolean canUndo() {
        return undoStack != null && undoStack.size() > 0;
    }

    public void undo() {
        // The layout edit is ended even when there is nothing to undo.
        canvas.getLayout().endEdit();
        if (undoStack.size() > 0) {
            final ActionList actionList = undoStack.getLast();
            undoStack.remove(actionList);
            redoStack.add(actionList);

            // 执行undo
            Set<AbstractGraphicsNode> allElements = new HashSet<AbstractGraphicsNode>();
            for (EditAction action : actionList) {
                if (action.getElements() != null) {
                    allElements.addAll(action.getElements());
                }
            }
            Runnable executeRunnable = new Runnable() {
                @Override
                public void run() {
                    EditAction current = null;
                    // Actions are undone in the reverse of their execution order; for example, a
                    // batch [A, B] undoes B and then A.
                    for (int i = actionList.size() - 1; i >= 0; i--) {
                        try {
                            current = actionList.get(i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (current != null) {
                            current.undo();
                        }
                    }
                }
            };
            canvas.runAndInvalidate(executeRunnable, allElements, actionList.getOption());
        }
    }

    public void redo() {
        canvas.getLayout().endEdit();
        if (redoStack.size() > 0) {
            final ActionList actionList = redoStack.getLast();

            redoStack.remove(actionList);
            undoStack.add(actionList);

            // 执行redo
            Set<AbstractGraphicsNode> allElements = new HashSet<AbstractGraphicsNode>();
            for (EditAction action : actionList) {
                if (action.getElements() != null) {
                    allElements.addAll(action.getElements());
                }
            }
            Runnable executeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Redo replays the actions in their original order, the opposite of undo.
                    for (EditAction action : actionList) {
                        action.redo();
                    }
                }
            };
            canvas.runAndInvalidate(executeRunnable, allElements, actionList.getOption());
        }
    }
    
    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }
    
    public void release() {
        clear();
        canvas = null;
    }
    

    /**
     * Returns the name of the batch that undo would reverse, or null when the undo stack is empty.
     */
    public String getUndoLabel() {
        String label = null;
        if (undoStack.size() > 0) {
            final ActionList actionList = undoStack.getLast();
            label = actionList.getName();
        }
        return label;
    }

    /**
     * Returns the name of the batch that redo would replay, or null when the redo stack is empty.
     */
    public String getRedoLabel() {
        String label = null;
        if (redoStack.size() > 0) {
            final ActionList actionList = redoStack.getLast();
            label = actionList.getName();
        }
        return label;
    }    
}
