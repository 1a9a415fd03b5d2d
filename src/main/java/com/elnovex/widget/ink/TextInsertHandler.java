/*
 * Places a caret where recognized handwriting will go and turns recognized strokes into text nodes
 * on the text layer. scrollBy feeds a pen position into PointTracker, and updateCaret estimates a
 * point from recent samples, snaps it to a row grid and to existing nodes, and sets lastNode when
 * the caret sits at the end of a node. insertStrokes then creates a new TextNode at the caret or
 * appends to lastNode. Each edit is wrapped in an EditAction run through the canvas's dirty
 * regions, with exec and unexec as opposite calls. Erased characters are replaced by U+007F with
 * an underline span; text whose stripMarkers() result is empty deletes the node.
 */
package com.elnovex.widget.ink;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Spanned;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.Helper;
import com.elnovex.widget.action.ActionList;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.CandidateText;
import com.elnovex.widget.inkBrowser.node.RootNode;
import com.elnovex.widget.inkBrowser.node.TextNode;
import com.elnovex.widget.inkBrowser.node.TextSpans;
import com.elnovex.widget.inkBrowser.node.TextStyleNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 处理文字插入的相关手势交互
 */
public class TextInsertHandler extends AbstractTextSelection {
	/**
	 * Serves as the row-match tolerance, half of it as the downward nudge in snapToLine, and as
	 * the shift left of the pen in scrollBy.
	 */
	private final static float TOLERANCE = 8.0f;
	/**
	 * A following node on the same row merges when its baseline end lies at most 40 units right of
	 * the target's text end.
	 */
	private final static float MERGE_DISTANCE = 40;

	private PointF caretPoint; // 插入点
	private PointTracker pointTracker;

	/**
	 * Set by updateCaret; when non-null the next insertStrokes appends to this node instead of
	 * creating one.
	 */
	private TextNode lastNode = null; // 最后一个碰上的TextNode

	public TextInsertHandler(LayerManager inkCanvas) {
		super(inkCanvas);

		caretPoint = new PointF();

		pointTracker = new PointTracker();
	}
	
	/**
	 * Returns the bottom of the grid row holding y + 4; e.g. top 10, height 30, y 45: (49 − 10) /
	 * 30 = 1.3, floor(2.3) = 2, result 2 × 30 + 10 = 70. Points above top give the first row's
	 * bottom.
	 */
	private float snapToLine(float top, float height, float y) {
		float newY = y + TOLERANCE / 2;

		if (newY < top) {
			y = top + height;
		}
		else {
			y = (float) (Math.floor((newY - top) / height + 1) * height) + top;
		}
		return y;
	}

	/**
	 * Returns x, but never less than left.
	 */
	private float clampLeft(float left, float width, float x) {
		if (x > left) {
			return x;
		}
		else {
			return left;
		}
	}

	@Override
	public void scrollBy(float dx, float dy) {
		caretPoint.x = dx;
		caretPoint.y = dy;
		Helper.transform(canvas.inverseViewMatrix, caretPoint, caretPoint);
		pointTracker.reset();
		// 调整接笔区域在笔头左方一点点
		pointTracker.addPoint(caretPoint.x - TOLERANCE, caretPoint.y);
		updateCaret();
	}

	/**
	 * Finds where targetNode sits among the layer's children, then absorbs the following nodes
	 * whose baseline end lies above its text end, or on the same row within MERGE_DISTANCE,
	 * appending their text and listing them in removeNodes; the first non-matching node ends the
	 * scan.
	 */
	private void mergeFollowing(TextNode targetNode, List<AbstractGraphicsNode> removeNodes) {
		TextStyleNode textLayer = getTextLayerNode2();
		List<AbstractGraphicsNode> list = textLayer.getChildren();
		// A node with no layout is bound first so its layout is known before its position is
		// used.
		if (targetNode.getLayout() == null) {
			textLayer.bindChild(targetNode);
		}
		int index = 0;
		// A node not yet in the layer is placed after every leading child it compares greater than
		// or equal to.
		if (targetNode.getParent() == textLayer) {
			index = textLayer.indexOf(targetNode) + 1;
		}
		else {
			for (int i = 0; i < list.size(); i++) {
				if (targetNode.compareBounds((TextNode)list.get(i)) >= 0) {
					index++;
				}
				else {
					break;
				}
			}
		}
		CandidateText text = targetNode.getText();

		for (int i = index; i < list.size(); i++) {
			PointF endpoint = targetNode.getTextEnd();
			TextNode node = (TextNode)list.get(i);
			PointF p = node.getBaselineEnd();
			// E.g. text end (200,100) and baseline end (230,102): same row within 8, and 200 + 40
			// ≥ 230, so that node merges.
			if (Helper.smaller(p.y, endpoint.y, TOLERANCE) ||
					(Helper.equals(p.y, endpoint.y, TOLERANCE) && endpoint.x + MERGE_DISTANCE >= p.x)) {
				// 容差范围内一行
				removeNodes.add(node);
				text.append(node.getText());
			}
			else {
				break;
			}
		}
		// Binding again lays the target out with the merged text.
		targetNode.setText(text);
		textLayer.bindChild(targetNode);
	}

	@Override
	public void addItem(final TextNode node) {
		CandidateText text = node.getText();
		if (text == null || text.length() == 0) {
			return;
		}

		final ArrayList<AbstractGraphicsNode> removeNodes = new ArrayList<AbstractGraphicsNode>();
		mergeFollowing(node, removeNodes);
		
		Runnable exec = new Runnable() {
			public void run() {
				TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 1);
				TextInsertHandler.this.canvas.getInk().updateShapeNodes(removeNodes, 3);
			}
		};
		Runnable unexec = new Runnable() {
			public void run() {
				TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 3);
				TextInsertHandler.this.canvas.getInk().updateShapeNodes(removeNodes, 1);
			}
		};

		// The action is given every node it touches, the new one and all merged ones.
		HashSet<AbstractGraphicsNode> nodeSet = new HashSet<AbstractGraphicsNode>();
		nodeSet.add(node);
		nodeSet.addAll(removeNodes);
		EditAction action = ShapeUtils.createAction("", exec, unexec, nodeSet);

		ActionList actions = new ActionList("", false);
		actions.add(action);
		this.canvas.getDirtyRegions().execute(actions, false);
	}

	@Override
	public void setLayer(TextNode node, int layerIndex) {
	}

	@Override
	public void dragTo(PointF pStart, PointF pEnd) {
	}

	@Override
	public TextNode replaceText(final TextNode node, final CandidateText newText) {
		CandidateText text = node.getText();
		// A marker-only (blank) selection deletes the range instead. eraseRange with 0..length
		// takes its removeItem path.
		if (text == null || newText.stripMarkers().length() == 0) {
			eraseRange(node, 0, text.length());
			return node;
		}

		// Copied before the text changes so exec invalidates the old extent.
		final RectF dirtyArea = new RectF(node.getGlobalBounds());
		final TextInsertHandler handler = this;
		
		this.canvas.invalidateRegion(dirtyArea);
		// The undo text is kept without markers, so undo does not bring back erased characters.
		final CandidateText oldText = node.getText().stripMarkers();

		// The new text and the merge apply right away; exec only refreshes, while redo sets
		// newText without markers.
		node.setText(newText);
		final ArrayList<AbstractGraphicsNode> removeNodes = new ArrayList<AbstractGraphicsNode>();
		mergeFollowing(node, removeNodes);
		
		// Captured now so undo and redo grow their invalidated rectangle by the same ascent above
		// and below.
		final float ascent = getAscent();
		Runnable exec = new Runnable() { // do
			@Override
			public void run() {

				RootNode root = node.getRoot();
				if (root != null) {
					root.invalidate(dirtyArea);
					TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 2);
					TextInsertHandler.this.canvas.getInk().updateShapeNodes(removeNodes, 3);
				}
			}

		};
		Runnable unexec = new Runnable() { // undo
			@Override
			public void run() {

				node.setText(oldText);
				RectF dirty = node.getGeometryBounds();
				handler.canvas.invalidateRect(dirty.left, dirty.top - ascent, dirty.right,
						dirty.bottom + ascent);
				TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 2);
				TextInsertHandler.this.canvas.getInk().updateShapeNodes(removeNodes, 1);
				getCursor().clear();
			}
		};
		Runnable redo = new Runnable() { // redo
			@Override
			public void run() {
				CandidateText trimText = newText.stripMarkers();
				node.setText(trimText);
				RectF dirty = node.getGeometryBounds();
				handler.canvas.invalidateRect(dirty.left, dirty.top - ascent, dirty.right,
						dirty.bottom + ascent);
				TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 2);
				TextInsertHandler.this.canvas.getInk().updateShapeNodes(removeNodes, 3);
				getCursor().clear();
			}
		};
		
		HashSet<AbstractGraphicsNode> nodeSet = new HashSet<AbstractGraphicsNode>();
		nodeSet.add(node);
		nodeSet.addAll(removeNodes);
		EditAction action = ShapeUtils.createActionWithRedo("", exec, unexec, redo, nodeSet);

		ActionList actions = new ActionList("", false);
		actions.add(action);
		this.canvas.getDirtyRegions().execute(actions, false);
		return node;
	}
	
	@Override
	public void removeItem(final TextNode node) {
		CandidateText text = node.getText();
		RectF dirty = node.getGeometryBounds();
		node.invalidate();
		canvas.invalidateRegion(dirty);
		CandidateText trimText = text.stripMarkers();
		// setText runs only when stripMarkers returned a different object.
		if (trimText != text) {
			node.setText(trimText);
		}

		Runnable exec = new Runnable() {
			public void run() {
				TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 3);
			}
		};
		Runnable unexec = new Runnable() {
			public void run() {
				TextInsertHandler.this.canvas.getInk().updateShapeNode(node, 1);
			}
		};
		HashSet<AbstractGraphicsNode> nodeSet = new HashSet<AbstractGraphicsNode>();
		nodeSet.add(node);
		EditAction action = ShapeUtils.createAction("", exec, unexec, nodeSet);

		ActionList actions = new ActionList("", false);
		actions.add(action);
		this.canvas.getDirtyRegions().execute(actions, false);
	}

	@Override
	public void eraseRange(TextNode node, int start, int end) {
		int length = node.getText().length();
		// An end at or before 0, or a range covering the whole text, removes the node.
		if (end <= 0 || (start <= 0 && end >= length)) {
			removeItem(node);
			return ;
		}
		// An empty or reversed range that does not cover the text changes nothing.
		if (start < end) {
			CandidateText newText = node.getText().copy();
			for (int i = start; i < end; i++) {
				// Characters already marked are skipped, so erasing the same place twice adds no
				// second span; e.g. length 5, range 1..3 marks offsets 1 and 2.
				if (newText.charAt(i) == '\u007f') {
					continue;
				}
				newText.replace(i, i + 1, "\u007f");
				TextSpans.UnderlineSpan2 dump = new TextSpans.UnderlineSpan2(node.getLayerAscent());
				newText.setSpan(dump, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			replaceText(node, newText);
		}
	}

	/**
	 * Marks the character hit at (x, y) on an existing node as deleted. It returns null when nothing is hit or the hit character is already marked.
	 */
	@Override
	public TextNode eraseCharAt(float x, float y) {
		TextNode node;
		int offset;
		
		// 文字节点的下划线
		caretPoint.x = x;
		caretPoint.y = y;
		node = itemAt(caretPoint);
		if (node != null) {
			// hitTest gives -1 when no character is hit, and then nothing is erased.
			offset = hitTest(node, caretPoint, false);
			if (offset > -1) {
				CandidateText text = node.getText();
				if (text.charAt(offset) != '\u007f') {
					CandidateText newText = text.copy();
					newText.replace(offset, offset + 1, "\u007f");
					TextSpans.UnderlineSpan2 dump = new TextSpans.UnderlineSpan2(node.getLayerAscent());
					newText.setSpan(dump, offset, offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					return replaceText(node, newText);
				}
			}
		}
		return null;
	}

	/**
	 * Keeps up to 50 recent pen samples in a ring buffer, and for 3 seconds after an insertion, a
	 * preferred area where the pen continues the last node.
	 */
	public class PointTracker {
		private static final int MAX_SAMPLES = 50;
		private static final long TIMEOUT_MS = 3000;

		/**
		 * x and y interleaved; count is the next write index into this array, twice the sample
		 * index, and full is set once it has wrapped.
		 */
		float coords[] = new float[MAX_SAMPLES * 2];
		long timestamps[] = new long[MAX_SAMPLES];
		boolean full = false;
		int count = 0;
		private RectF preferredArea = new RectF();
		private TextNode lastNode = null;
		long lastTime = 0;

		float minDistance = Float.POSITIVE_INFINITY; // 两点间的的距离

		public void reset() {
			full = false;
			count = 0;
		}

		public void addPoint(float x, float y) {
			timestamps[count / 2] = SystemClock.elapsedRealtime();
			coords[count] = x;
			coords[count + 1] = y;
			count += 2;
			// 写满后从头覆盖
			if (count >= coords.length) {
				count = 0;
				full = true;
			}
		}

		/**
		 * Spans from just left of the node's text end to the strokes' right edge plus four font
		 * sizes, and vertically over the strokes' bounding box; e.g. font size 20 reaches 80 units
		 * right.
		 */
		public void updatePreferredArea(TextNode node, Strokes strokes) {
			if (node == null && strokes == null) {
				return;
			}
			lastNode = node;
			RectF r = strokes.getBoundingBox();
			PointF p = node.getTextEnd();
			preferredArea.left = p.x - 1;
			preferredArea.top = r.top;
			preferredArea.bottom = r.bottom;
			float dr = getTextLayerNode2().getFontSize() * 4; // 向文字右边扩展

			preferredArea.right = r.right + dr;
			lastTime = SystemClock.elapsedRealtime();
		}

		public RectF getPreferredArea() {
			// Null once more than 3000 ms have passed since the last update.
			return (SystemClock.elapsedRealtime() - lastTime) > TIMEOUT_MS ? null : preferredArea;
		}

		public TextNode getNode() {
			return lastNode;
		}

		private int sampleCount() {
			return full ? MAX_SAMPLES : count / 2;
		}

		// spanNum是取前几个点作平均
		private float averageX(int spanNum) {
			float accum = 0;
			int samples = Math.min(spanNum, sampleCount());
			int pos = samples;
			// Walks backward from the newest sample, wrapping from the start of the array to its
			// end; e.g. count 4 with spanNum 10 reads indices 2 and 0 and divides by 2. With no
			// samples it would divide by zero, which estimateCaretPoint prevents.
			for (int i = count - 2; pos > 0; pos--, i -= 2) {
				if (i < 0) {
					i += coords.length;
				}
				accum += coords[i];
			}
			return accum / samples;
		}

		// spanNum是取前几个点作平均
		private float averageY(int spanNum) {
			float accum = 0;
			int samples = Math.min(spanNum, sampleCount());
			int pos = samples;
			for (int i = count - 2; pos > 0; pos--, i -= 2) {
				if (i < 0) {
					i += coords.length;
				}
				accum += coords[i + 1];
			}
			return accum / samples;
		}

		/**
		 * x comes from the newest sample; y is the larger, lower, of the means over the last 10
		 * and last 30 samples, e.g. 100 and 104 give 104.
		 */
		public void estimateCaretPoint(PointF p) {
			if (!full && count == 0) {
				return;
			}
			p.x = averageX(1);
			float y1 = averageY(10);
			float y2 = averageY(30);
			if (y1 < y2) {
				p.y = y2;
			}
			else {
				p.y = y1;
			}
		}
	}

	/**
	 * Moves p's x to a node's baseline end when p lies one line below the node's text end or one
	 * line above its baseline end (within 3) and within half a line height of that x; a later
	 * match overrides an earlier one.
	 */
	private void snapToNodes(PointF p) {
		float lineHeight = getLineHeight();
		List<AbstractGraphicsNode> list = getTextLayerNode2().getChildren();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				TextNode node = (TextNode) list.get(i);
				PointF p1 = node.getTextEnd();
				PointF p2 = node.getBaselineEnd();
				if ((Helper.equals(p.y, p1.y + lineHeight, 3) || Helper.equals(p.y + lineHeight, p2.y, 3))
						&& Helper.equals(p.x, p2.x, lineHeight / 2)) {
					p.x = p2.x;
				}
			}
		}
	}

	@Override
	public void insertStrokes(Strokes strokes, String text, String[] candidates) {

		// Nothing is inserted unless the caret is visible.
		if (!textContext.isVisible()) {
			return;
		}
		if (lastNode == null) { // 创建一个新TextBox来添加字符
			CandidateText content = CandidateText.CandidateTextFactory.createStyled(text, getScale(),
					getTextColor(), getFontFamily()) ;

			// add the candidate spans
			final int size = text.length();
			// candidates must hold at least as many entries as text has characters; each non-empty
			// entry becomes a span on one character.
			for (int i = 0; i < size; i++) {
				String candidate = candidates[i];
				if (candidate != null && candidate.length() > 0) {
					TextSpans.CandidateStyle span = new TextSpans.CandidateStyle(candidate.toCharArray());
					content.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// The caret's first point, in document coordinates, locates the new node.
			PointF origin = textContext.getFirstPoint(false);

			snapToNodes(origin);

			// The caret lies on a row's bottom, so the origin moves up one line height and by the
			// padding, then is cut to whole units for the node offset.
			origin.x -= getPaddingLeft();
			origin.y = origin.y - textContext.getLineHeight() - getPaddingTop();
			origin.x = (int) origin.x;
			origin.y = (int) origin.y;
			content.setOffset((int)origin.x, (int)origin.y);

			TextNode node = new TextNode();
			node.setText(content);
			addItem(node);
			pointTracker.updatePreferredArea(node, strokes);
		}
		else { // 添加到上次命中的TextNode上
			// A copy is edited so replaceText can keep the old text for undo.
			CandidateText text1 = lastNode.getText().copy();
			int pos = text1.length();

			CandidateText content = CandidateText.CandidateTextFactory.createStyled(text, getScale(),
					getTextColor(), getFontFamily());

			text1.append(content);

			final int size = text1.length();
			// Span indexes run from the old length, while candidates are indexed from 0 for the
			// new text.
			for (int i = pos; i < size; i++) {
				String candidate = candidates[i - pos];
				if (candidate != null && candidate.length() > 0) {
					TextSpans.CandidateStyle span = new TextSpans.CandidateStyle(candidate.toCharArray());
					text1.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			replaceText(lastNode, text1);

			pointTracker.updatePreferredArea(lastNode, strokes);
		}
		// The caret hides after each insertion until updateCaret shows it again.
		textContext.setShown(false);
	}

	/**
	 * Estimates the pen point, snaps it to the row grid, then scans the text nodes in layer order
	 * to decide whether the caret joins a row end, starts before the next node, or hides because
	 * the pen is inside text.
	 */
	private void updateCaret() {
		PointF p = caretPoint;
		pointTracker.estimateCaretPoint(p);
		float lastLineY = p.y;
		float newY = snapToLine(getPaddingTop(), getLineHeight(), lastLineY);
		// Starts 10 units left of the pen, but never left of the padding.
		float newX = clampLeft(getPaddingLeft(), getLineHeight(), p.x - 10); // 在笔左边一点
		boolean onLeftTop = false;
		// Cleared on each update, so a node is appended to only if this pass attaches the caret to
		// it.
		lastNode = null;
		float lineHeight;
		PointF linePoint = null; // 文字带
		PointF otherPoint = null;
		int nextIndex = -1;

		List<AbstractGraphicsNode> list = getTextLayerNode2().getChildren();
		for (int i = 0; i < list.size(); i++) { // 先检测笔划所在的带上是否有文字
			TextNode node = (TextNode) list.get(i);
			linePoint = node.getTextOrigin();
			// A node without origin or end leaves the caret as it was, with lastNode already
			// cleared.
			if (linePoint == null) {
				return;
			}
			if (Helper.smaller(newY, linePoint.y, TOLERANCE)) {
				// 在前几行之前的区域不做修改
				break;
			}
			otherPoint = node.getTextEnd();
			if (otherPoint == null) {
				return;
			}

			// Nodes whose text ends above the pen's row are skipped.
			if (Helper.larger(newY, otherPoint.y, TOLERANCE)) {
				continue;
			}

			lineHeight = node.getLineHeight(0);
			if (Helper.equals(newY, linePoint.y + lineHeight, TOLERANCE)
					&& Helper.smaller(p.x, linePoint.x, TOLERANCE)) {
				// 可能下笔于下一行左边
				if (lastNode == null) {
					newY = linePoint.y + lineHeight; // 在第二行的左边(保证y值)
				}
				// Only the first such node becomes the neighbour to link the caret to.
				if (!onLeftTop) {
					nextIndex = i;
					onLeftTop = true;
				}
				continue;
			}
			else if (p.y > otherPoint.y - lineHeight - lineHeight / 2
					&& Helper.larger(p.x, otherPoint.x - lineHeight / 2, TOLERANCE)) {
				// 可能放在一行末尾
				newY = otherPoint.y;
				// The caret attaches to the node only when the pen lies less than one line height
				// past its text end.
				if (otherPoint.x + lineHeight > p.x) {
					lastNode = node;
					newX = otherPoint.x;
				}
				// The node after this one becomes the neighbour to link to.
				nextIndex = i + 1;
				continue;
			}

			if (Helper.equals(newY, linePoint.y, TOLERANCE)) {
				continue; // 在某一行, 保持原来的travel
			}
			// The pen is over a node's text but matches no case, so no caret is shown.
			textContext.setShown(false);
			return;
		}
		// 检测首字接笔点, 与当前插入位置
		TextNode tmpNode = pointTracker.getNode();
		// A pen inside the last insertion's preferred area keeps writing at that node's end,
		// overriding the scan.
		if (tmpNode != null) {
			RectF area = pointTracker.getPreferredArea();
			if (area != null && area.contains(p.x, p.y)) {
				PointF tmpP = tmpNode.getTextEnd();
				lastNode = tmpNode;
				newX = tmpP.x;
				newY = tmpP.y;
			}
		}

		textContext.setCaretPosition(newX, newY, false);
		// When a following node exists and the caret's end passes the bottom-left of its first
		// line, the caret becomes a line from the caret point to that corner.
		if (nextIndex != -1 && nextIndex < list.size()) { // 其后一行
			TextNode neighborNode = (TextNode) list.get(nextIndex);
			p = textContext.getLastPoint();
			linePoint = neighborNode.getTextOrigin();
			lineHeight = neighborNode.getLineHeight(0);
			// Moves the neighbour's origin down to the bottom of its first line.
			linePoint.y += lineHeight;

			if (Helper.larger(p.y, linePoint.y, TOLERANCE)
					|| (Helper.equals(p.y, linePoint.y, TOLERANCE) && Helper.larger(p.x,
							linePoint.x, 0.1f))) {
				// 给出一个当前节点的右边和下一个节点左边的连线
				p.x = newX;
				p.y = newY;
				// 把当前节点尾巴上的position, 当作下一个节点头上的position
				textContext.setLine(p, linePoint, false);

			}
		}
		textContext.setShown(true);
	}

}
