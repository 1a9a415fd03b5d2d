/*
 * Counts the strokes and top-level image nodes of an Ink by reading InkObject internals; any other
 * Ink implementation counts as zero.
 */
package com.elnovex.pennable.content.ink;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.widget.inkBrowser.codec.BuildContext;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.PageView;

public abstract class InkUtil {
	public static int countStorkes(Ink ink) {
		int count = 0;
		if (ink instanceof InkObject) {
			InkObject impl = (InkObject) ink;
			BuildContext contenxt = impl.getBridgeContext();
			// A missing build context also yields zero strokes.
			if(contenxt != null){
				count = contenxt.getStrokes().size();
			}
		}
		return count;
	}

	public static int countImages(Ink ink) {
		int count = 0;
		if (ink instanceof InkObject) {
			InkObject ob = (InkObject) ink;
			PageView root = ob.getGVTTree().getContent();
			// Only direct children of the page root are checked, so nested images are not counted.
			for (AbstractGraphicsNode node : root.getChildren()) {
				// node type 3 is an image node
				if (node.getNodeType() == 3) {
					count++;
				}
			}
			return count;
		}
		return count;
	}
}
