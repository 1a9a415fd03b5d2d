/*
 * Draws one node of a node map as a rounded, outlined box holding the node's name split across
 * rows; nodes other than the root also get a curved connector line and, when they have children,
 * an open or close icon. The node data, its line geometry and the default colours come from
 * NodeUtil's static maps and constants looked up by the view's id, and every size scales with the
 * host activity's new_fontSize. The root box is centred on center_x, while other boxes start at
 * center_x; center_y is the bottom edge in both cases.
 */
package com.norvenix.literary.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.common.entity.DataEntity;
import com.common.entity.LineEntity;
import com.common.uiservice.NodeUtil;
import com.norvenix.literary.activity.reader.EPelteRiaActivity;

/**
 * 自定义的显示view
 *
 */
public class NodeTextView extends View {

	/**
	 * Looked up in NodeUtil.s_textMap by id; while it is null, onDraw draws nothing.
	 */
	DataEntity node;

	public Path path;

	public EPelteRiaActivity activity;
	String id;
	// 背景颜色
	Paint bgPaint;
	// 文字画笔
	Paint text_paint;
	// 线条画笔
	Paint line_paint;

	public NodeTextView(Context context, AttributeSet att) {
		super(context, att);
	}

	public NodeTextView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets up the paints, the node and the activity. Views made with the
	 * other constructors leave them null, and onDraw skips drawing while node is null. The context
	 * must be an EPelteRiaActivity, or the cast throws.
	 */
	public NodeTextView(Context context, String id) {
		super(context);
		activity = (EPelteRiaActivity) context;
		this.id = id;
		path = new Path();
		// 背景画笔
		bgPaint = new Paint();
		bgPaint.setColor(NodeUtil.DEFAULTBGCOLORTEXT);
		bgPaint.setAntiAlias(true);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setClickable(false);
		this.setTag(id);
		node = NodeUtil.s_textMap.get(this.id);
		// 字体画笔
		text_paint = new Paint();
		// A text colour of 0 counts as unset and becomes white; a line colour of 0 likewise
		// becomes DEFAULTCOLORLINE below.
		text_paint.setColor(node.getTextColor() == 0 ? Color.WHITE : node
				.getTextColor());
		text_paint.setAntiAlias(true);
		text_paint.setTextSize(activity.new_fontSize);

		// 线的画笔
		line_paint = new Paint();
		line_paint.setAntiAlias(true);
		// 设置画笔的画线为空心
		line_paint.setStyle(Paint.Style.STROKE);
		// 设置画笔线的粗细，如果为0的话，画线的时候，不管画布如何放大缩小画笔画笔线的宽度都是一个像素的大小。
		line_paint.setStrokeWidth(2);
		line_paint
				.setColor(node.getLineColor() == 0 ? NodeUtil.DEFAULTCOLORLINE
						: node.getLineColor());
		line_paint.setStrokeCap(Paint.Cap.ROUND);
		line_paint.setStrokeJoin(Paint.Join.ROUND);

	}

	@Override
	protected void onDraw(Canvas c) {

		if (node != null && node.isShow()) {
				try {
					// 文字的宽度
					int nodeLength = node.getRowCharSize() * activity.new_fontSize;
					
					// For other nodes the connector is drawn first, so the box and text drawn
					// afterwards cover its end.
					if (!node.equals(NodeUtil.root)) {
						drawLine(node, c);
						// The background takes the line colour at alpha 38 of 255, about 15
						// percent; a focused node overrides background, outline and text colours.
						bgPaint.setColor(node.getLineColor());
						bgPaint.setAlpha(38);
						text_paint.setColor(node.getTextColor() == 0 ? Color.WHITE : node
								.getTextColor());
						if (node.isBgColor()) {
							bgPaint.setColor(NodeUtil.DEFAULTFOCUSBGCOLOR);
							line_paint.setColor(NodeUtil.DEFAULTFOCUSRECTCOLOR);
							text_paint.setColor(NodeUtil.DEFAULTFOCUSTEXTCOLOR);
						}
						// Each row is counted as rowCharSize × new_fontSize pixels wide. The box
						// spans that width plus 10 and rises row × new_fontSize + 10 above
						// center_y; for example 2 rows at 20 px put the top at center_y - 50.
						NodeUtil.drawRoundRect(
								c,
								new RectF(node.getCenter_x(),node.getCenter_y() - node.getRow() * activity.new_fontSize - 10,node.getCenter_x() + nodeLength+10, node.getCenter_y()), bgPaint);
						NodeUtil.drawPathRect(
								c,
								new RectF(node.getCenter_x(),node.getCenter_y() - node.getRow() * activity.new_fontSize - 10,node.getCenter_x() + nodeLength+10, node.getCenter_y()), line_paint);

						int start = 0;
						int end = 0;
						String str = "";
						// Every row but the last takes rowCharSize characters and the last takes
						// the rest: a 10-character name with rowCharSize 4 and 3 rows gives 0–4,
						// 4–8, then 8 to the end. Row i has its baseline (i - 1) font sizes plus 8
						// px above center_y, so the first row is highest. A name shorter than a
						// row end makes substring throw, which the catch below logs.
						for (int i = node.getRow(); i > 0; i--) {
							if ((i - 1) > 0) {
								end = (node.getRow() - i + 1)*node.getRowCharSize();
								str = node.getName().substring(start, end);
							} else {
								str = node.getName().substring(start);
							}
							c.drawText(str, node.getCenter_x() + 5, node.getCenter_y()
									- ((i - 1) * activity.new_fontSize) - 5 - 3, text_paint);
							start = end;
						}
					} else {
						// The root uses fixed root colours, and its box runs from nodeLength / 2 +
						// 5 left of center_x to the same distance right of it.
						bgPaint.setColor(NodeUtil.DEFAULTROOTBGCOLOR);
						line_paint.setColor(NodeUtil.DEFAULTROOTRECTCOLOR);
						text_paint.setColor(NodeUtil.DEFAULTROOTTEXTCOLOR);

						NodeUtil.drawRoundRect(c, new RectF(node.getCenter_x()
								- (nodeLength / 2) - 5, node.getCenter_y()
								- (node.getRow() * activity.new_fontSize) - 10, node
								.getCenter_x() + (nodeLength / 2) + 5, node
								.getCenter_y()), bgPaint);
						
						NodeUtil.drawPathRect(c, new RectF(node.getCenter_x()
								- (nodeLength / 2) - 5, node.getCenter_y()
								- (node.getRow() * activity.new_fontSize) - 10, node
								.getCenter_x() + (nodeLength / 2) + 5, node
								.getCenter_y()), line_paint);

						int start = 0;
						int end = 0;
						String str = "";
						for (int i = node.getRow(); i > 0; i--) {
							if ((i - 1) > 0) {
								end = (node.getRow() - i + 1)*node.getRowCharSize();
								str = node.getName().substring(start, end);
							} else {
								str = node.getName().substring(start);
							}
							c.drawText(str, node.getCenter_x() - nodeLength / 2, node
									.getCenter_y() - (i - 1) * activity.new_fontSize - 5 - 3,
									text_paint);// 偏移量减3
							start = end;
						}

					}
				} catch (Exception e1) {
					// Any exception while drawing is logged with the node id, and the node is left
					// undrawn for that frame.
					Log.e("NodeTextView", "--------id= " + id + "\n error:"
							+ e1.getMessage());
				}
		}
	}

	/**
	 * Reads sizes from the field node but visibility, connector and icon state from de; onDraw
	 * passes node as de. Width is rowCharSize characters for multi-row nodes and the full name
	 * length otherwise.
	 */
	public void drawLine(DataEntity de, Canvas c) {

		int nodeSelfWidth = 0;
		
		if(node.getRow()>1){
			nodeSelfWidth = node.getRowCharSize() * activity.new_fontSize;
		}else{
			nodeSelfWidth = node.getName().length() * activity.new_fontSize;
		}
		
		// 连接线
		if (de.isShow()) {
			// The connector is a cubic curve from the line's start to its end through two control
			// points, keyed by de's sid; the line colour is reset here because a focused node left
			// the focus colour on line_paint in the previous frame.
			LineEntity le = NodeUtil.s_lineMap.get(de.getSid());
			if (le != null && le.isShow()) {
				path.reset();
				path.moveTo(le.getStart().x, le.getStart().y);
				path.cubicTo(le.getContorl_start().x,
						le.getContorl_start().y, le
								.getContorl_end().x,
						le.getContorl_end().y, le.getEnd().x, le
								.getEnd().y);
				line_paint.setColor(node.getLineColor() == 0 ? NodeUtil.DEFAULTCOLORLINE
						: node.getLineColor());
				c.drawPath(path, line_paint);
			}

			// A focused node's background is also drawn here, sized by nodeSelfWidth rather than
			// nodeLength.
			if (de.isBgColor()) {
				NodeUtil.drawRoundRect(
						c,
						new RectF(node.getCenter_x(),node.getCenter_y() - node.getRow() * activity.new_fontSize - 10,node.getCenter_x() + nodeSelfWidth + 10, node.getCenter_y()), bgPaint);
			}
			Matrix m = new Matrix();
			// The open or close toggle icon sits on the outer side of the node: to the left of the
			// line end for left-side nodes and to the right otherwise. The icon is skipped when le
			// is null.
			if (le != null && de.isHaveChild() && de.isLeft()) {
				// Both icons are raised by half of offsetH, and the left-side icon is also shifted
				// left by offsetW.
				m.setTranslate(le.getEnd().x - nodeSelfWidth - 10 - activity.offsetW,
						le.getEnd().y - activity.offsetH / 2);
				c.drawBitmap(de.isOpen() ? activity.openImage : activity.closeImage, m,
						text_paint);
			}

			if (le != null && de.isHaveChild() && !de.isLeft()) {
				m.setTranslate(le.getEnd().x + nodeSelfWidth + 10, le.getEnd().y- activity.offsetH / 2);
				c.drawBitmap(de.isOpen() ? activity.openImage : activity.closeImage, m,
						text_paint);
			}
		}
	}
}
