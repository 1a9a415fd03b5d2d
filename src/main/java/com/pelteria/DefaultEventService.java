/*
 * Turns touch gestures into changes to the shared node state in NodeService, then asks the
 * attached view to redraw. A one-finger tap hit-tests the in-use nodes' title boxes. After a short
 * delay on a new thread, it pans every node so the tapped one sits near the screen centre. A
 * one-finger drag pans by the finger's delta, and two fingers scale everything by a stepped factor
 * taken from the pinch ratio. mode counts the fingers down, and isMove blocks panning from a
 * second finger's touch until all fingers lift.
 */
package com.pelteria;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.android.base.calculation.Operator;
import com.android.base.calculation.Space;
import com.android.base.view.custom.EventService;

public class DefaultEventService implements EventService {
	private float mPreviousX = 0;
	private float mPreviousY = 0;

	private boolean isMove = false; // 是否移动点
	private float oldDist; // 旧的两点距离
	private int mode = 0; // 默认手指为0个
	/**
	 * Must be set through setCustomView before a gesture that renders, because the move branch and
	 * the tap thread both call requestRender on it.
	 */
	private com.android.base.view.custom.CustomView view;
	
	
	
	@Override
	public void setCustomView(com.android.base.view.custom.CustomView view) {
		this.view = view;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = event.getX();
			final float y = event.getY();
			mPreviousX = x;
			mPreviousY = y;

			// Hit margin in pixels on every side of a title box, so a tap up to 60 px outside the
			// text still selects that node.
			float space = 60;
			// 遍历所有名称节点
			int size = NodeService.inUseNodes.size();
			// Only the first node whose enlarged box holds the tap is taken; the break below
			// leaves this loop, not the switch.
			for (int i = 0; i < size; i++) {
				final Node node = NodeService.inUseNodes.get(i);
					// 点击到文本框则获取在当前节点
					if ((x > node.title.startCoordinate.x - space)
							&& (x < node.title.endCoordinate.x + space)
							&& (y > node.title.startCoordinate.y - space)
							&& (y < node.title.endCoordinate.y + space)) {
						// Tapping the root returns before mode is set to 1, so the move events of
						// that gesture do not pan the map.
						if (node == NodeService.rootNode) { // 如果点击了根节点
							return true;
						}
						
						NodeService.currentNode = node;
						// 延迟后将点击的节点移动到屏幕中间附近
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NodeService.action = PaintAction.Move_Nodes;
								Node currentNode = NodeService.currentNode;
								
								final DisplayMetrics dm = NodeService.dm;
								float space_x = currentNode.lineStartCoordinate.x - dm.widthPixels/2;
								float space_y = currentNode.lineStartCoordinate.y - dm.heightPixels/2;
								
								
								space_x = 0 - space_x - 130;
								space_y = 0 - space_y - 50;

								Space space = new Space(space_x,space_y);
								// 循环所有节点，让点击节点的线起始坐标(x,y)移动到屏幕中间
								for (Node n : NodeService.inUseNodes) {
									NodeService.changeNodeCoordinate(n, space, Operator.add);
								}
								
								view.requestRender();

								// Tests the node captured by this tap rather than
								// NodeService.currentNode, which a later tap may have replaced
								// during the sleep.
								if (node.isHaveChild()) { // 有子节点才绘制选中节点
									NodeService.action = PaintAction.Paint_Selected_Nodes;
									view.requestRender();
								}
							};
						}.start();
				
						break;
					}
			}
			mode = 1; // 有个手指触碰到屏幕
		}
			break;
		case MotionEvent.ACTION_UP:
			isMove = false;
			mPreviousX = 0;
			mPreviousY = 0;
			mode = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode -= 1; // 有手指离开屏幕
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// 又有一个手指按下
			mode += 1;
			// Once a second finger has touched, one-finger panning stays off until ACTION_UP.
			// Without this, lifting one finger would pan from a stale mPreviousX/Y.
			isMove = true;
			break;
		case MotionEvent.ACTION_MOVE: {
			// 有一个手指按着且有移动则表示是移动
			if (mode == 1 && !this.isMove) {
				final float x = event.getX();
				final float y = event.getY();
				// Deltas are taken from the last event, not from the touch-down point. Example:
				// previous (100,200) and current (110,195) move all nodes by (10,-5).
				float x_space = x - mPreviousX;
				float y_space = y - mPreviousY;
				Space space = new Space(x_space, y_space);
				// 所有使用中的节点线的坐标加上x,y_space
				NodeService.changeInUserNodeCoordinate(space, Operator.add);
				mPreviousX = x;
				mPreviousY = y;
				NodeService.action = PaintAction.Move_Nodes;
				view.requestRender();
			} else if ((mode >= 2)) { // 如果有两个手指按着则表示是伸缩事件
				// oldDist is only set at ACTION_POINTER_DOWN, so the ratio is measured against the
				// pinch start, and every move event applies one more multiplicative step.
				float newDist = spacing(event);
				float space = newDist / oldDist;
				if (newDist > oldDist) { // 放大
					// 放大倍率:1 + (i+1) * jibie
					float scaleResult = getZoomOutScale(space, 0.2f, 0.003f);
					Space currentSpace = new Space(scaleResult,scaleResult);
					NodeService.changeRootNode(NodeService.rootNode, currentSpace, Operator.multiply);
					NodeService.changeAllNode(currentSpace, Operator.multiply);
					NodeService.changeNodeLineSize(scaleResult);
					NodeService.changeNodeTextSize(scaleResult);
					NodeService.changeReference(scaleResult);
				}
				// Shrinking must exceed 1 px before it zooms out, which keeps jitter from scaling
				// the map down.
				if (newDist < oldDist - 1f) { // 缩小
					// 缩小倍率:1 - (i+1) * jibie
					float scaleResult = getZoomInScale(space, 0.2f, 0.003f);
					Space currentSpace = new Space(scaleResult,scaleResult);
					NodeService.changeRootNode(NodeService.rootNode, currentSpace, Operator.multiply);
					NodeService.changeAllNode(currentSpace, Operator.multiply);
					NodeService.changeNodeLineSize(scaleResult);
					NodeService.changeNodeTextSize(scaleResult);
					NodeService.changeReference(scaleResult);
				}
				NodeService.action = PaintAction.Move_Nodes;
				view.requestRender();
			}
		}
			break;
		}

		return true; // indicate event was handled
	}

	/**
	 * 获取缩小的倍率
	 * @param space  实际缩小的间距倍数
	 * @param cha    控制缩放级别的可调整参数
	 * @param jibie     控制缩放速度的可调整参数
	 */
	float getZoomInScale(float space, float cha, float jibie) {
		// Walks middle down by cha until middle - cha < 0.1. Example: space 0.7, cha 0.2 and jibie
		// 0.003 miss (0.8,1.0) at i=0 and hit (0.6,0.8) at i=1, giving 1 - 2*0.003 = 0.994. Ratios
		// below about 0.2 return 1.
		float middle = 1.0f;
		float scaleResult = 1f; // 当前缩小倍率
		int i = 0;
		while (true) {
			if ((middle - cha < 0.1f)) {
				break;
			} else {
				if ((space > middle - cha) && (space < middle)) {
					scaleResult = 1f - (i + 1) * jibie;
					break;
				}
				middle -= cha;
			}
			i++;
		}

		return scaleResult;
	}

	/**
	 * 获取放大的放大倍率
	 * @param space  实际放大的间距倍数
	 * @param cha    控制缩放级别的可调整参数
	 * @param jibie    控制缩放速度的可调整参数
	 * @return 放大倍率
	 */
	float getZoomOutScale(float space, float cha, float jibie) {
		// Walks middle up by cha until middle + cha > 2.91. Example: space 1.3 misses (1.0,1.2) at
		// i=0 and hits (1.2,1.4) at i=1, giving 1 + 2*0.003 = 1.006. Ratios above about 2.8 return
		// 1.
		float middle = 1.0f;
		float scaleResult = 1f;
		int i = 0;
		while (true) {
			if ((middle + cha > 2.91f)) {
				break;
			} else {
				if ((space < middle + cha) && (space > middle)) {
					 scaleResult = 1f + (i + 1) * jibie;
					 break;
				}
				middle += cha;
			}
			i++;
		}

		return scaleResult;
	}

	/** 两点的距离 */
	private float spacing(MotionEvent event) {
		// Reads pointer indexes 0 and 1, so it is only called while at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
