/*
 * Base class for the strategies the selection controller delegates to. A strategy computes a
 * selection level, builds the handle items for a set of nodes, and receives drag moves and drag
 * ends, either for the whole node set or for one pressed item. The end methods return whether an
 * action was performed; when they return false, the controller recomputes the level.
 */
package com.elnovex.widget.selection;

import android.graphics.PointF;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

import java.util.HashSet;

public abstract class SelectionManager {
	protected SelectionController selection;
	protected EditorContext context;
	
	public SelectionManager(SelectionController c) {
		this.selection = c;
		this.context = c.canvas.getEditor();
	}

	public abstract void onDragMove(HashSet<AbstractGraphicsNode> selections, PointF start, PointF end);
	public abstract void onDragMoveItem(HashSet<AbstractGraphicsNode> selections, PointF start, PointF end, SelectionItem item);
	public abstract boolean onDragEnd(HashSet<AbstractGraphicsNode> selections, PointF start, PointF end);
	public abstract boolean onDragEndItem(HashSet<AbstractGraphicsNode> selections, PointF start, PointF end, SelectionItem item);
	public abstract int computeLevel(HashSet<AbstractGraphicsNode> selections);
	public abstract HashSet<SelectionItem> findItems(LayerManager canvas, HashSet<AbstractGraphicsNode> selections, int level);
}
