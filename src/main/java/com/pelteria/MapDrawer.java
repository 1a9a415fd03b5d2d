/*
 * Lays out and draws a tree of titled nodes on an Android canvas, with the root in the middle and
 * its children split to the left and right, joined by Bezier curves and underlines. All shared
 * state lives in static fields of NodeService: config, currentNode, action, the id maps,
 * inUseNodes and the left/right root lists. draw dispatches on NodeService.action. Paint_Root lays
 * out the root and first level. Paint_Selected_Nodes restyles the touched node, expands or
 * collapses its children and shifts the surrounding branches. Move_Nodes repaints every in-use
 * node from its stored coordinates. Layout results are written into each node's coordinate fields
 * so later frames only repaint them.
 */
package com.pelteria;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.android.base.calculation.Operator;
import com.android.base.calculation.Space;
import com.android.base.graphics.Coordinate;
import com.android.base.graphics.CoordinateService;
import com.android.base.graphics.RectF_Extended;
import com.android.base.view.custom.CustomView;
import com.android.base.view.custom.Drawer;

import java.util.List;

/**
 * 知识点图谱绘制器
 */
public class MapDrawer implements Drawer {

	/**
	 * preNode and preStyle remember the last selected node and the style it had before selection,
	 * so the next selection can restore that style on its subtree.
	 */
	private Node preNode;
	private Style preStyle;

	private MapConfig config;

	private CustomView customView;

	/**
	 * Vertical gap used when stacking sibling nodes; MapService passes the open icon's bitmap
	 * height.
	 */
	private float haveChildSpace;

	/**
	 * Extra gap added below a childless sibling before the next one, in place of haveChildSpace.
	 */
	private float noChildsSpace = 15;

	public MapDrawer(CustomView customView, MapConfig config, float haveChildSpace) {
		this.customView = customView;
		this.config = config;
		this.haveChildSpace = haveChildSpace;
	}

	@Override
	public void draw(Canvas canvas) {

		// Without a config nothing is drawn, not even the background.
		if (NodeService.config == null) {
			return;
		}

		canvas.drawColor(NodeService.config.DEFAULT_BACKGROUND_COLOR);

		// Falls back to the root so the first frame after parsing has a node to work on.
		if (NodeService.currentNode == null) {
			NodeService.currentNode = NodeService.rootNode;
		}

		Node node = NodeService.currentNode;

		switch (NodeService.action) {
		case Paint_Root:// 绘制根节点
			paintRootNodes(node, canvas);
			break;
		case Paint_Selected_Nodes:// 绘制选中的节点
			// 重置上一个节点状态
			if (preNode != null && preNode != node) {
				preNode.selectedStyle = null;
				preNode.isSelected = false;
			}

			node.selectedStyle = config.selectedNodeStyle;
			node.isSelected = true;

			if (preNode != null) {
				setNodeAndSubNodeStyle(preNode, preStyle);
			}
			preStyle = node.style;
			Style selectStyle = getSelectStyle(node);
			setNodeAndSubNodeStyle(node, selectStyle);

			// 绘制选择的节点与子节点
			paintSubNodeOfSelectedNode(node, canvas);
			preNode = node;
			break;
		case Move_Nodes:// 移动节点
			paintInUseNodes(canvas);
			break;
		// Toggles the node's children without changing selection styles, then falls into default,
		// which does nothing more.
		case doubleZoomOut:
			paintSubNodeOfSelectedNode(node, canvas);
		default:
			break;
		}
	}

	/**
	 * 绘制子节点
	 * 
	 * @param node
	 * @param canvas
	 */
	private void paintSubNodeOfSelectedNode(Node node, Canvas canvas) {
		// A node with no child list is a leaf: nothing toggles, the action stays unchanged and no
		// new frame is requested.
		List<String> subNodesId = NodeService.nodeToSubNode.get(node.getId());
		if (subNodesId != null) {

			float lineWidth = config.rowLineWidth;
			// A negative width makes paintNodes place the children to the left of the node.
			if (node.isLeft()) {// 如果选中的节点位于左侧
				lineWidth = 0 - lineWidth;
			}

			if (!node.isOpen) {// 展开子节点
				paintNodes(subNodesId.size(), node, subNodesId, lineWidth, config.minRowHeight, canvas);
			} else {// 折叠子节点
				removeNodeFromView(node);
			}
			// 重新设置节点坐标
			resetOtherNodeCoordinate(node, subNodesId);

			node.isOpen = !node.isOpen;

			// The next frame repaints from stored coordinates instead of toggling the node again.
			NodeService.action = PaintAction.Move_Nodes;
			customView.requestRender();
		}
	}

	/**
	 * 设置节点及其子节点所有样式
	 * 
	 * @param node
	 * @param style
	 */
	private void setNodeAndSubNodeStyle(Node node, Style style) {

		// Only the node and its direct children receive the style; deeper descendants keep theirs.
		node.style = style;

		List<String> subNodesId = NodeService.nodeToSubNode.get(node.getId());
		// A node with no entry in nodeToSubNode has no children to style.
		if (subNodesId == null) {
			return;
		}
		for (String id : subNodesId) {
			Node n = NodeService.allNodesMap.get(id);
			if (n != null) {
				n.style = style;
			}
		}
	}

	/**
	 * 获取选择的节点的样式
	 * 
	 * @param node
	 * @return
	 */
	private Style getSelectStyle(Node node) {
		// Takes line and text colours from the configured selection style, with the node's line
		// width plus one and its own text size; for example, width 2 becomes 3.
		Style s = NodeService.config.selectedNodeStyle;
		Style style = new Style(s.getLineColor(), node.style.getLineWidth() + 1.0f, s.getTextColor(),
				node.style.getTextSize());
		return style;
	}

	/**
	 * 折叠某节点时，从视图中移除其子节点
	 * 
	 * @param node
	 */
	private void removeNodeFromView(Node node) {
		List<String> subNodeIds = NodeService.nodeToSubNode.get(node.getId());
		// Collapsing only removes descendants from inUseNodes, recursing through children that are
		// open; their coordinates are left as they were.
		for (String id : subNodeIds) {
			Node subNode = NodeService.allNodesMap.get(id);
			NodeService.inUseNodes.remove(subNode);
			if (subNode.isOpen) {
				removeNodeFromView(subNode);
			}
		}
	}

	/**
	 * 重新设置其余节点位置
	 */
	private void resetOtherNodeCoordinate(Node currentNode, List<String> subNodesId) {
		// Example: two children with title height 40, extraSubNodeHeight 10 and space 20 give
		// totalHeight 140. On expand, siblings above move by -70 and siblings below by +70. On
		// collapse the signs flip, and the heights of open nested subtrees are added in.
		float space = haveChildSpace;
		float totalHeight = calculationSubNodeTotalHeight(subNodesId, space);

		float halfHeight = totalHeight / 2;

		float addHeight = totalHeight / 2;

		float x_space = 0;
		if (!currentNode.isOpen) {// 折叠状态
			halfHeight = 0 - halfHeight;
		} else {// 展开状态
			// These accumulators are fields, so they must be zeroed before each collapse
			// calculation.
			totalTopHalfHeight = 0;
			totalbottomHeight = 0;
			// Also marks every open descendant as closed, so the subtree reopens collapsed.
			calculateSubNodeHeight(subNodesId);
			halfHeight = halfHeight + totalTopHalfHeight;
			addHeight = 0 - totalbottomHeight - addHeight;
		}

		setNodeTreeSpace(halfHeight, addHeight, x_space, currentNode);

		// 往上遍历每个父节点
		Node n = currentNode;
		// Applies the same shift to the siblings of every ancestor, so whole branches above and
		// below move together; the loop stops at the first parent id missing from allNodesMap.
		while (true) {
			String parentId = n.getParentId();
			Node parentNode = NodeService.allNodesMap.get(parentId);
			if (parentNode == null) {
				break;
			}
			setNodeTreeSpace(halfHeight, addHeight, x_space, parentNode);
			n = parentNode;
		}
	}

	/**
	 * Running totals filled by the recursive calculateSubNodeHeight and read by
	 * resetOtherNodeCoordinate.
	 */
	private float totalTopHalfHeight = 0;
	private float totalbottomHeight = 0;

	/**
	 * For each open child that has children, adds half its children's stacked height to both
	 * totals, recurses into them, then marks the child closed.
	 */
	private void calculateSubNodeHeight(List<String> subNodeIds) {
		for (String id : subNodeIds) {
			Node subNode = NodeService.allNodesMap.get(id);
			if (subNode.isHaveChild() && subNode.isOpen) {
				List<String> subIds = NodeService.nodeToSubNode.get(subNode.getId());
				float space = haveChildSpace;
				float totalHeight = calculationSubNodeTotalHeight(subIds, space);

				float halfHeight = totalHeight / 2;

				float addHeight = totalHeight / 2;

				totalTopHalfHeight += halfHeight;
				totalbottomHeight += addHeight;

				calculateSubNodeHeight(subIds);
				subNode.setOpen(false);
			}
		}
	}

	/**
	 * Shifts every sibling of currentNode vertically: siblings with a lower indexInBrothers move
	 * by halfHeight, higher ones by addHeight, and currentNode itself stays put. A node without a
	 * parent takes its siblings from the left or right root list, matching its side.
	 */
	private void setNodeTreeSpace(float halfHeight, float addHeight, float x_space, Node currentNode) {
		String parentId = currentNode.getParentId();
		Node parentNode = NodeService.allNodesMap.get(parentId);

		List<String> currentNodeBrotherIds;
		if (parentNode == null) {
			if (currentNode.isLeft()) {
				currentNodeBrotherIds = NodeService.leftRootNodes;
			} else {
				currentNodeBrotherIds = NodeService.rightRootNodes;
			}
		} else {
			currentNodeBrotherIds = NodeService.nodeToSubNode.get(parentId);
			if (currentNodeBrotherIds == null) {
				return;
			}
		}

		// One Space instance is reused; only its y_space changes per sibling, and x_space is 0 at
		// every call site shown.
		Space space = new Space(x_space, 0);
		for (String id : currentNodeBrotherIds) {
			Node nodeBrother = NodeService.allNodesMap.get(id);
			if (nodeBrother.indexInBrothers != currentNode.indexInBrothers) {
				if (nodeBrother.indexInBrothers < currentNode.indexInBrothers) {
					// 上边
					space.y_space = halfHeight;
					setSpaceBrotherOfCurrentNode(space, nodeBrother);
				} else {
					// 下边
					space.y_space = addHeight;
					setSpaceBrotherOfCurrentNode(space, nodeBrother);
				}
			}
		}
	}

	/**
	 * 绘制根节点
	 * 
	 * @param node 根节点
	 * @param canvas
	 */
	private void paintRootNodes(Node node, Canvas canvas) {

		// These early returns leave the action at Paint_Root, so the next frame tries the root
		// layout again.
		if (node == null) {
			System.out.println("rootNode is null");
			return;
		}
		if (node.title == null) {
			System.out.println("rootNode.title is null");
			return;
		}

		// A root without children draws nothing and keeps the action at Paint_Root.
		List<String> childIds = NodeService.nodeToSubNode.get(node.getId());
		if (childIds == null) {
			return;
		}
		// The children are laid out from the root's start point before the title box is centred on
		// that same point.
		paintLevelZero(node, childIds, canvas);

		Coordinate start = node.startCoordinate;
		Title title = node.title;
		// Example: a 120×40 title at (500,300) gets the box (440,280)–(560,320).
		title.startCoordinate.x = start.x - title.textAreaWidth / 2;
		title.startCoordinate.y = start.y - title.textAreaHeight / 2;
		title.endCoordinate.x = start.x + title.textAreaWidth / 2;
		title.endCoordinate.y = start.y + title.textAreaHeight / 2;

		paintRootTitle(node, canvas);
		// The root joins inUseNodes so Move_Nodes frames redraw it through paintRootTitle; this
		// method does not request another render itself.
		NodeService.inUseNodes.add(node);
		NodeService.action = PaintAction.Move_Nodes;
	}

	/**
	 * 绘制根节点title
	 * 
	 * @param node
	 * @param canvas
	 */
	private void paintRootTitle(Node node, Canvas canvas) {
		Title title = node.title;
		// 绘制文本
		float y = title.startCoordinate.y;
		// needShowRows must be greater than 0; only that many entries of showContentArray are filled.
		float rowHeight = title.textAreaHeight / title.needShowRows;
		float space = 10;
		RectF rect = new RectF_Extended(title.startCoordinate, title.endCoordinate, space);
		Paint paint = NodeService.getLineStyle(node.style);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, 10, 10, paint);

		Paint textPaint = NodeService.getTextStyle(node.style);
		// The first baseline sits 5 pixels above the bottom of the first row, and each later row
		// moves down by rowHeight.
		y += rowHeight - 5;
		for (int i = 0; i < title.needShowRows; i++) {
			canvas.drawText(title.showContentArray[i], title.startCoordinate.x, y, textPaint);
			y += rowHeight;
		}
	}

	/**
	 * 绘制第0级子节点
	 * 
	 * @param node
	 * @param canvas
	 */
	private void paintLevelZero(Node node, List<String> childIds, Canvas canvas) {
		// The title start, line start and line end all sit at the root's start point, so children
		// branch from the centre on both sides.
		Coordinate start = node.startCoordinate;
		node.title.startCoordinate.x = start.x;
		node.title.startCoordinate.y = start.y;

		node.lineStartCoordinate = new Coordinate(start.x, start.y);

		node.lineEndCoordinate = new Coordinate(start.x, start.y);

		// Example: 5 children give half = 2, so ids 0–1 go left and 2–4 go right; an odd count
		// puts the extra child on the right.
		int size = childIds.size();
		int half = size / 2;

		nodesSubList(childIds, 0, half, NodeService.leftRootNodes);
		nodesSubList(childIds, half, size, NodeService.rightRootNodes);

		paintNodes(half, node, NodeService.leftRootNodes, 0 - config.rowLineWidth, config.rootRowHeight, canvas);
		paintNodes(size - half, node, NodeService.rightRootNodes, config.rowLineWidth, config.rootRowHeight, canvas);
	}

	/**
	 * Appends ids [startIndex, endIndex) to list and records each node's position in the full
	 * child list as indexInBrothers.
	 */
	private void nodesSubList(List<String> childIds, int startIndex, int endIndex, List<String> list) {
		Node nn;
		String id;
		for (int h = startIndex; h < endIndex; h++) {
			id = childIds.get(h);
			nn = NodeService.allNodesMap.get(id);
			nn.indexInBrothers = h;
			list.add(id);
		}
	}

	/**
	 * 设置其余节点间距
	 * 
	 * @param space
	 * @param currentNode
	 */
	private void setSpaceBrotherOfCurrentNode(Space space, Node currentNode) {
		// A shifted sibling keeps its startCoordinate, so its curve still leaves from the parent,
		// while its whole subtree moves, including the children's start points.
		NodeService.changeCoordinate(currentNode.endCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.title.startCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.title.endCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.lineStartCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.lineEndCoordinate, space, Operator.add);

		if (currentNode.isHaveChild()) {
			List<String> subNodesId = NodeService.nodeToSubNode.get(currentNode.getId());
			if (subNodesId != null && subNodesId.size() != 0) {
				for (String id : subNodesId) {
					Node node = NodeService.allNodesMap.get(id);
					setMoveNodeSpace(space, node, true);
				}
			}
		}
	}

	/**
	 * 移动节点树
	 * 
	 * @param space
	 * @param currentNode
	 * @param isSub 是否是子节点
	 */
	private void setMoveNodeSpace(Space space, Node currentNode, boolean isSub) {
		// With isSub false the node's own start point stays fixed; every call in this class passes
		// true.
		if (isSub) {
			NodeService.changeCoordinate(currentNode.startCoordinate, space, Operator.add);
		}
		NodeService.changeCoordinate(currentNode.endCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.title.startCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.title.endCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.lineStartCoordinate, space, Operator.add);
		NodeService.changeCoordinate(currentNode.lineEndCoordinate, space, Operator.add);

		if (currentNode.isHaveChild()) {
			List<String> subNodesId = NodeService.nodeToSubNode.get(currentNode.getId());
			if (subNodesId != null && subNodesId.size() != 0) {
				for (String id : subNodesId) {
					Node node = NodeService.allNodesMap.get(id);
					setMoveNodeSpace(space, node, isSub);
				}
			}
		}
	}

	/**
	 * 绘制视图中正在使用的节点
	 * 
	 * @param canvas
	 */
	private void paintInUseNodes(Canvas canvas) {

		if (NodeService.inUseNodes.size() == 0) {
			return;
		}
		CoordinateService service = new CoordinateService();
		// Culling area extends 1000 pixels beyond every screen edge, so nodes just off-screen
		// still draw their curves into view.
		RectF_Extended rect = new RectF_Extended(-1000f, -1000f, NodeService.dm.widthPixels + 1000,
				NodeService.dm.heightPixels + 1000);
		for (Node node : NodeService.inUseNodes) {

			// 判断节点：开头坐标||结尾坐标||正在划线的节点，三者均在手机屏幕看不到才不绘制.
			if (node.getLevel() != 1 && node.getLevel() != 2) {
				boolean startInRect = service.isInRect(node.startCoordinate, rect);
				boolean endInRect = service.isInRect(node.endCoordinate, rect);
				boolean lineEndInRect = service.isInRect(node.lineEndCoordinate, rect);
				if (!startInRect && !endInRect && !lineEndInRect) {
					continue;
				}
			}

			// The root has no curve or underline, only its filled title box.
			if (node == NodeService.rootNode) {
				paintRootTitle(node, canvas);
				continue;
			}

			Paint line_paint = NodeService.getLineStyle(node.style);
			paintBezier(canvas, node.startCoordinate, node.endCoordinate, line_paint, path);
			canvas.drawLine(node.lineStartCoordinate.x, node.lineStartCoordinate.y, node.lineEndCoordinate.x,
					node.lineEndCoordinate.y, line_paint);
			Title title = node.title;
			float y = title.startCoordinate.y;
			Paint textPaint = NodeService.getTextStyle(node.style);
			// These baselines sit 10 pixels above each row's bottom, matching paintNodes rather
			// than paintRootTitle.
			float rowHeight = title.textAreaHeight / title.needShowRows;
			y += rowHeight - 10;
			for (int i = 0; i < title.needShowRows; i++) {
				canvas.drawText(title.showContentArray[i], title.startCoordinate.x, y, textPaint);
				y += rowHeight;
			}

			if (node.isSelected) {
				Paint paint = NodeService.getLineStyle(node.selectedStyle);

				RectF selectedRect = new RectF_Extended();
				// The selection box is padded 10 pixels left and up and 5 right, with its bottom 5
				// pixels above the underline.
				selectedRect.left = title.startCoordinate.x - 10;
				selectedRect.top = title.startCoordinate.y - 10;
				selectedRect.right = title.endCoordinate.x + 5;
				selectedRect.bottom = title.endCoordinate.y - 5;

				canvas.drawRoundRect(selectedRect, 10, 10, paint);
			}

			if (node.isHaveChild()) {
				paintChilds(canvas, node);
			}
		}
	}

	/**
	 * A single Path is shared by all Bezier draws and reset at the start of each one.
	 */
	private Path path = new Path();

	/**
	 * 绘制子节点
	 * 
	 * @param num 子节点数量
	 * @param startNode 父节点
	 * @param children 子节点id集合
	 * @param width 绘制框宽度
	 * @param space_y 绘制框默认间隔
	 * @param canvas
	 */
	void paintNodes(int num, Node startNode, List<String> children, float width, float space_y, Canvas canvas) {

		// Lays out children stacked vertically around the parent's end point, records every
		// coordinate on the nodes, adds them to inUseNodes and draws them. A level-0 parent adds
		// space_y to the gap.
		int space_x = 0;
		float space = haveChildSpace;
		if (startNode.getLevel() == 0) {
			space += space_y;
		}

		float totalHeight = calculationSubNodeTotalHeight(children, space);

		// Centres the stack on the parent: totalHeight 200 with the parent's end y at 400 and a
		// first title 40 high gives start_y = 300 + 20 = 320.
		float start_y = startNode.endCoordinate.y - totalHeight / 2;
		if (children.size() > 0) {
			Node nnn = NodeService.allNodesMap.get(children.get(0));
			start_y += nnn.title.textAreaHeight / 2;
		}

		int size = children.size();
		for (int h = 0; h < size; h++) {
			String id = children.get(h);
			Node node = NodeService.allNodesMap.get(id);
			if (node == null) {
				continue;
			}

			NodeService.inUseNodes.add(node);
			node.indexInBrothers = h;

			// 绘制框坐标
			if (width < 0) {
				// Left children start at the left end of the parent's underline and right children
				// at its right end, so curves leave from the outer tip.
				node.startCoordinate = new Coordinate(startNode.lineStartCoordinate.x, startNode.lineStartCoordinate.y);
				node.setLeft(true);
				node.endCoordinate = new Coordinate(node.startCoordinate.x + width - space_x, start_y);
			} else {
				node.startCoordinate = new Coordinate(startNode.lineEndCoordinate.x, startNode.lineEndCoordinate.y);
				node.setLeft(false);
				node.endCoordinate = new Coordinate(node.startCoordinate.x + width + space_x, start_y);
			}

			// 在for循环中，计算下一个子节点的start_y坐标
			if (h + 1 < size) {
				String nodeId = children.get(h + 1);
				Node nn = NodeService.allNodesMap.get(nodeId);
				// The next end point drops by the next title's height plus space, plus space again
				// or noChildsSpace depending on whether this node has children.
				start_y = start_y + nn.title.textAreaHeight + space;

				if (node.isHaveChild()) {// 有子节点，需要空出打开关闭button
					start_y += space;
				} else {
					start_y += noChildsSpace;
				}
			}

			// 画贝塞尔曲线
			Paint line_paint = NodeService.getLineStyle(node.style);
			paintBezier(canvas, node.startCoordinate, node.endCoordinate, line_paint, path);

			Title title = node.getTitle();
			float leftTextWidth, rightTextWidth;
			if (width < 0) {// 左侧
				// The underline runs title width + 30 outward from the curve's end point, toward
				// the side the node is on.
				leftTextWidth = title.textAreaWidth + 30;
				rightTextWidth = 0;
			} else {// 右侧
				leftTextWidth = 0;
				rightTextWidth = title.textAreaWidth + 30;
			}

			Coordinate textStartCoordinate = node.endCoordinate;

			// 绘制文本
			title.startCoordinate.x = textStartCoordinate.x - leftTextWidth + 12;
			title.startCoordinate.y = textStartCoordinate.y - title.textAreaHeight;
			float y = title.startCoordinate.y;
			Paint textPaint = NodeService.getTextStyle(node.style);
			float rowHeight = title.textAreaHeight / title.needShowRows;
			y += rowHeight - 10;
			for (int i = 0; i < title.needShowRows; i++) {
				canvas.drawText(node.title.showContentArray[i], title.startCoordinate.x, y, textPaint);
				y += rowHeight;
			}

			title.endCoordinate.x = textStartCoordinate.x + rightTextWidth - 12;
			title.endCoordinate.y = textStartCoordinate.y;

			// These underline ends are where grandchildren's curves start and what Move_Nodes
			// frames redraw.
			node.lineStartCoordinate.x = textStartCoordinate.x - leftTextWidth;
			node.lineStartCoordinate.y = textStartCoordinate.y;
			// 绘制贝塞尔曲线后，中间的划线
			node.lineEndCoordinate.x = textStartCoordinate.x + rightTextWidth;
			node.lineEndCoordinate.y = textStartCoordinate.y;

			canvas.drawLine(textStartCoordinate.x - leftTextWidth, textStartCoordinate.y,
					textStartCoordinate.x + rightTextWidth, textStartCoordinate.y, line_paint);

			if (node.isHaveChild()) {
				paintChilds(canvas, node);
			}
		}
	}

	/**
	 * 绘制子节点数量和打开关闭图标
	 * 
	 * @param canvas
	 * @param node
	 */
	private void paintChilds(Canvas canvas, Node node) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Draws the direct child count plus an open or closed icon near the outer end of the
		// underline, 5 pixels below it.
		List<String> subNodesId = NodeService.nodeToSubNode.get(node.getId());
		String nodeCount = String.valueOf(subNodesId.size());
		float x;
		float number_x;
		if (node.isLeft()) {
			// 左侧
			x = node.lineStartCoordinate.x + 15;
			number_x = x + NodeService.open.getWidth() + 10;
		} else {
			// 右侧
			x = node.lineEndCoordinate.x - NodeService.open.getWidth() - 5;
			// Estimates the count's width as 0.8 × FONT_SIZE per digit and places it left of the
			// icon.
			number_x = x - NodeService.config.FONT_SIZE * nodeCount.length() * 0.8f;
		}

		float top = node.lineStartCoordinate.y + 5;

		Paint textPaint = NodeService.getTextStyle(node.style);
		textPaint.setStyle(Paint.Style.STROKE);
		// 画数字
		canvas.drawText(nodeCount, number_x, top + NodeService.open.getHeight(), textPaint);

		// 画打开关闭图标
		if (node.isOpen) {
			canvas.drawBitmap(NodeService.open, x, top, paint);
		} else {
			canvas.drawBitmap(NodeService.close, x, top, paint);
		}
	}

	/**
	 * 计算子节点列表总共需要占据的高度
	 * 
	 * @param nodes
	 * @param space
	 * @return
	 */
	private float calculationSubNodeTotalHeight(List<String> nodes, float space) {
		// Each existing id adds its title height + extraSubNodeHeight + space; unknown ids are
		// skipped and an empty list gives 0. Example: heights 30 and 50 with extra 10 and space 20
		// give 140.
		float totalHeight = 0;
		int size = nodes.size();
		for (int i = 0; i < size; i++) {
			String id = nodes.get(i);
			Node node = NodeService.allNodesMap.get(id);
			if (node != null) {
				totalHeight += node.title.textAreaHeight;
				totalHeight += NodeService.config.extraSubNodeHeight + space;
			}
		}
		return totalHeight;
	}

	/**
	 * 画贝塞尔曲线
	 * 
	 * @param canvas
	 * @param start 进入节点的连线起始坐标
	 * @param end 进入节点的连线结束坐标
	 */
	private void paintBezier(Canvas canvas, Coordinate start, Coordinate end, Paint line_paint, Path path) {
		path.reset();
		path.moveTo(start.x, start.y);
		Coordinate one = new Coordinate();
		Coordinate second = new Coordinate();
		// Beyond 4000 pixels of vertical distance a straight line is drawn, and the path is left
		// holding only its moveTo.
		if (Math.abs(end.y - start.y) > 4000) {
			canvas.drawLine(start.x, start.y, end.x, end.y, line_paint);
		} else {
			// 连线在终点下边
			if (end.y < start.y) {
				if (end.x < start.x) {// 起点在终点右边
					one.x = start.x - 100;
					one.y = start.y - 20;
					second.x = end.x + 100;
					second.y = end.y;
				} else {// 起点在终点左边
					one.x = start.x + 100;
					one.y = start.y - 20;
					second.x = end.x - 120;
					second.y = end.y;
				}
			} else if (end.y > start.y) {// 连线在终点上边
				if (end.x < start.x) {// 起点在终点右边
					one.x = start.x - 100;
					one.y = start.y + (end.y - start.y) / 2;
					second.x = end.x + 50;
					second.y = end.y;
				} else {// 起点在终点左边
					one.x = start.x + 100;
					one.y = start.y + (end.y - start.y) / 2;
					second.x = end.x - 120;
					second.y = end.y;
				}
			}
			path.cubicTo(one.x, one.y, second.x, second.y, end.x, end.y);
			canvas.drawPath(path, line_paint);
		}
	}
}
