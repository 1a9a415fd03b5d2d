/*
 * Edits a single image node. A move, resize or rotation is previewed by hiding the node and
 * drawing a NodeBitmapDrawable of it on layer 0. The end call removes that drawable, shows the
 * node again and returns an edit action built from the same drag points. A move starts only after
 * the pointer travels 5 units on either axis, so small taps produce no action. Every path takes
 * only the first node of the set, so the set must not be empty and must hold an ImageNode.
 */
package com.elnovex.widget.ink;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnovex.widget.editor.EditorContext;
import com.elnovex.widget.action.EditAction;
import com.elnovex.widget.editor.canvas.LayerManager;
import com.elnovex.widget.editor.canvas.NodeBitmapDrawable;
import com.elnovex.widget.selection.SelectionHandleFactory;
import com.elnovex.widget.selection.SelectionItem;
import com.elnovex.widget.inkBrowser.node.AbstractGraphicsNode;
import com.elnovex.widget.inkBrowser.node.ImageNode;

import java.util.HashSet;

public class ImageShapeTool extends ElementTool {

	public ImageShapeTool(EditorContext context) {
		super(context);
		name = "ImageShape";
	}

	@Override
	public boolean onSelect(AbstractGraphicsNode node) {
		return (node != null) && (node.getNodeType() == 3);
	}

	@Override
	public HashSet<SelectionItem> collectItems(HashSet<AbstractGraphicsNode> nodes, int operation) {
		// 单一元素
		AbstractGraphicsNode node = nodes.iterator().next();
		// 矩形边界,并且变换到视图坐标系
		RectF bounds = ShapeUtils.getTransformedGeometryBounds(editor, node);
		// 挑选手柄
		SelectionHandleFactory factory = editor.getSelectionManager().getOverlay();
		// 创建边框
		return factory.createCornerHandles(editor, node, bounds);
	}
	
	@Override
	public void dragItem(int operation, HashSet<AbstractGraphicsNode> nodes, SelectionItem item, PointF first,
			PointF last) {
		if (item.type == 4) {
			dragElements(nodes, first, last);
		} else {
			// 目前只支持单个节点
			ImageNode node = (ImageNode)nodes.iterator().next();
			LayerManager canvas = editor;
			// On the first drag call the node is hidden and its global bounds are repainted, so
			// only the preview drawable shows while dragging.
			if (!active) {
				active = true;
				ensureTransform(node);
				canvas.addDrawable(0, transform);
				// 临时隐藏原来的块
				canvas.getBrowser().showShapeNode(node, false);
				RectF r = new RectF(node.getGlobalGeometryBounds());
				canvas.invalidateRegion(r);
			}
			Matrix matrix = null;
			boolean resize = false;
			switch (item.type) {
			case 5:
				matrix = computeResizeMatrix(node, item, first, last);
				resize = true;
				break;
			case 6:
				matrix = computeRotateMatrix(node, first, last);
				break;
			}
			transform.applyMatrix(matrix, resize);

			// After a rotation the handle is moved to the preview's mapped bottom-left corner, so
			// it follows the rotated image.
			if (item.type == 6) {
				// 取另一个角坐标
				PointF bl = new PointF();
				transform.mapBottomLeft(bl);
				item.setLocation(bl.x, bl.y);
			}
		}
	}

	@Override
	public EditAction endItemDrag(int operation, HashSet<AbstractGraphicsNode> nodes, SelectionItem item,
			PointF first, PointF last) {
		EditAction action = null;
		if (item.type == 4) {
			action = endDrag(nodes, first, last);
		} else {
			// 目前只支持单个节点
			ImageNode node = (ImageNode)nodes.iterator().next();
			LayerManager canvas = editor;
			// transform is dropped so the next drag builds a fresh drawable from the node's
			// current state; ensureTransform creates one only when it is null.
			if (active) {
				active = false;
				canvas.removeDrawable(transform);
				transform = null;
				canvas.getBrowser().showShapeNode(node, true);
				RectF r = new RectF(node.getGlobalGeometryBounds());
				canvas.invalidateRegion(r);
			}

			// Resize passes an extra true flag to the four-argument overload; any other handle
			// type returns null.
			Matrix matrix = null;
			switch (item.type) {
			case 5:
				matrix = computeResizeMatrix(node, item, first, last);
				action = createTransformAction(nodes, matrix, resizeLabel, true);
				break;
			case 6:
				matrix = computeRotateMatrix(node, first, last);
				action = createTransformAction(nodes, matrix, rotateLabel);
				break;
			}
		}
		return action;
	}

	/**
	 * 拖动
	 */
	@Override
	public void dragElements(HashSet<AbstractGraphicsNode> nodes, PointF first, PointF last) {
		// 目前只支持单个节点
		ImageNode node = (ImageNode)nodes.iterator().next();
		LayerManager canvas = editor;
		
		if (!active) {
			active = true;
			ensureTransform(node);
			canvas.addDrawable(0, transform);
			// 临时隐藏原来的块
			canvas.getBrowser().showShapeNode(node, false);
			RectF r = new RectF(node.getGlobalGeometryBounds());
			canvas.invalidateRegion(r);
		}
		// Once past the threshold, moved stays true, so small later offsets still move the
		// preview. With first at (100,100), a last of (103,102) does nothing, while a last of
		// (106,102) sets moved and places the drawable at the inherited bounds' left+6, top+2.
		if (moved || (Math.abs(last.x - first.x) >= 5.0F || Math.abs(last.y - first.y) >= 5.0F)) {
			moved = true;
			// 移动到新位置进行绘制
			float x = bounds.left + last.x - first.x;
			float y = bounds.top + last.y - first.y;
			transform.translateTo(x, y);
		}
	}
	
	/**
	 * 完成拖动
	 */
	@Override
	public EditAction endDrag(HashSet<AbstractGraphicsNode> nodes, PointF first, PointF last) {
		EditAction action = null;
		
		// 目前只支持单个节点
		ImageNode node = (ImageNode)nodes.iterator().next();
		LayerManager canvas = editor;
		
		if (active) {
			active = false;
			canvas.removeDrawable(transform);
			transform = null;
			canvas.getBrowser().showShapeNode(node, true);
			RectF r = new RectF(node.getGlobalGeometryBounds());
			canvas.invalidateRegion(r);
		}
		// last is changed in place into the drag offset: first (100,100) and last (130,90) leave
		// last at (30,-10), which translateAction then receives. With no move past the threshold,
		// null is returned.
		if (moved) {
			moved = false;
			last.offset(-first.x, -first.y);
			action = translateAction(nodes, last);
		}
		return action;
	}
	
	@Override
	protected boolean hasAction(SelectionItem item) {
		return true;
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
	public void onFinish() {}
	
	private void ensureTransform(ImageNode node) {
		if (transform == null) {
			transform = new NodeBitmapDrawable(node, editor);
		}
	}
	
	/**
	 * Bitmap preview of the node, created lazily and reused across drag calls; it is null whenever
	 * no drag is active.
	 */
	NodeBitmapDrawable transform = null;
}
