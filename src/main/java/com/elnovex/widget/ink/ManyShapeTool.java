/*
 * Names the group tool "ManyShape" and keeps all of its parent's group outline, drag and transform
 * handling; it claims no single node and does nothing on finish.
 */
package com.elnovex.widget.ink;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;

public class ManyShapeTool extends AbstractMultiShapeTool {

	public ManyShapeTool(EditorContext context) {
		super(context);
		name = "ManyShape";
	}

	@Override
	public boolean onSelect(AbstractGraphicsNode node) {
		// 什么都不处理
		return false;
	}

	@Override
	public void onFinish() {
	}

}
