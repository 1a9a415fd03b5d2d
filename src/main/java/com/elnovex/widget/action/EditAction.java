/*
 * Bundles one named edit as three optional callbacks (do, undo and redo) together with the set of
 * graphics nodes it touches, so a history manager can replay it in either direction and knows
 * which nodes to redraw.
 */
package com.elnovex.widget.action;

import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

public class EditAction {
    /**
     * Stored by reference exactly as passed to the constructor; it may be null, and
     * UndoRedoManager skips null sets when it gathers the nodes to redraw.
     */
    private HashSet<AbstractGraphicsNode> elements;              // 操作涉及的矢量节点

    private Runnable executeRunnable;    // 执行Runnable
    private Runnable undoRunnable;       // undo Runnable
    private Runnable redoRunnable;       // redo Runnable
    
    private String actionName = "";
    
    public EditAction(String name, Runnable executeRunnable,
            Runnable undoRunnable, Runnable redoRunnable,
            HashSet<AbstractGraphicsNode> elements){
        actionName = name;
        this.executeRunnable = executeRunnable;
        this.redoRunnable = redoRunnable;
        this.undoRunnable = undoRunnable;
        this.elements = elements;
    }
    
    public String getName() {
        return actionName;
    }

    public void setName(String name) {
        actionName = name;
    }
    
    public HashSet<AbstractGraphicsNode> getElements(){
        return elements;
    }
    
    /**
     * Each of execute, undo and redo does nothing when its callback is null, so an action may
     * leave out any of them.
     */
    public void execute(){
        if (executeRunnable != null){
            executeRunnable.run();
        }
    }
    
    public void undo(){
        if (undoRunnable != null){
            undoRunnable.run();
        }
    }
    
    public void redo(){
        if (redoRunnable != null){
            redoRunnable.run();
        }        
    }
    
    @Override
    public String toString(){
        return this.getName();
    }
    
    /**
     * UndoRedoManager.execute takes this callback and runs it through the canvas rather than
     * calling execute(), so the null check above does not apply on that path.
     */
    public Runnable getExecuteRunnable(){
        return executeRunnable;
    }
}
