/*
 * Draws one text node of a tree onto a canvas. All of its data comes from a DataEntity looked up
 * by id in NodeUtil.s_textMap, and from the host EPelteRiaActivity. The constructor sets up the
 * paints and default colours, and onDraw sets the colours again on every pass. A non-root node
 * first calls drawLine, which draws its connecting curve and expand icon, and then draws its box
 * and wrapped text. The root node gets a box centred on its point, drawn with fixed colours.
 */
package com.common.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.common.activity.reader.EPelteRiaActivity;
import com.common.entity.DataEntity;
import com.common.entity.LineEntity;
import com.common.uiservice.NodeUtil;

/*
 * 文本节点View
 */

public class NodeTextView extends View {

	/**
	 * Host activity. It supplies new_fontSize for every width and height here, and also the
	 * open/close bitmaps and offsetW/offsetH used to place the icons.
	 */
	public EPelteRiaActivity activity;

	/* ------子视图的id --- */
	String id;
	/* ---连接该子视图对象的节点--- */
	DataEntity node;
	/* ----连线path --- */
	public android.graphics.Path path;
	/* ---文本画笔,背景部分(虚线框)画笔,框内部分(背景色)画笔--- */
	Paint text_paint, line_paint, bgPaint;

	public NodeTextView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	public NodeTextView(Context context) {
		super(context);
	}

	/*
	 * 构造函数
	 */

	public NodeTextView(Context context, String id) {
		super(context);
		// The context must be an EPelteRiaActivity, or this cast throws; font size, bitmaps
		// and offsets are all read from it.
		activity = (EPelteRiaActivity) context;
		this.id = id;
		path = new android.graphics.Path();// 连线
		bgPaint = new Paint();// 背景
		bgPaint.setColor(NodeUtil.DEFAULTBGCOLORTEXT);// 设置背景颜色
		bgPaint.setAntiAlias(true);// 抗锯齿
		super.setFocusable(false);// 禁止获得焦点
		super.setFocusableInTouchMode(false);
		super.setClickable(false);// 禁止点击
		setTag(id);// 以节点id作为tag
		// The id must be a key in s_textMap. The next lines use node directly, so a missing entry
		// throws here in the constructor.
		node = NodeUtil.s_textMap.get(this.id);
		text_paint = new Paint();// 初始化文本画笔
		// A text colour of 0 counts as unset and falls back to opaque white.
		text_paint.setColor(node.getTextColor() == 0 ? 0xFFFFFFFF
				: node.getTextColor());// 获取颜色
		text_paint.setAntiAlias(true);// 消除毛刺

		text_paint.setTextSize(activity.new_fontSize); // 字体大小

		line_paint = new Paint(); // 初始化虚线框画笔
		line_paint.setAntiAlias(true);// 消除毛刺
		line_paint.setStyle(Paint.Style.STROKE); // 只描边不填充
		line_paint.setStrokeWidth(2); // 设置线宽
		line_paint
				.setColor(node.getLineColor() == 0 ? NodeUtil.DEFAULTCOLORLINE
						: node.getLineColor()); // 线条颜色

		line_paint.setStrokeCap(Paint.Cap.ROUND); // 笔触效果
		line_paint.setStrokeJoin(Paint.Join.ROUND); // 转角效果
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (null == node) {
			return;
		}
		if(node != null && !node.isShow()){
			return ;
		}
		
		try {
			// Box width is characters per row times font size. For example, 8 characters at size
			// 20 give 160, and the box spans 170 once the 10 px padding is added.
			int nodeLength = node.getRowCharSize() * activity.new_fontSize;

			/* ---非根节点：画连接线、背景、边框和文本；根节点在else分支处理--- */
			if (!node.equals(NodeUtil.root)) {
				/* ---画连接线--- */
				drawLine(node, canvas);
				/* ---设置节点背景色，选中时使用焦点配色--- */
				bgPaint.setColor(node.getLineColor());
				// The fill reuses the line colour at alpha 38 of 255, about 15 percent. setAlpha
				// has to come after setColor, because setColor would reset it. The focus colour
				// set below replaces both the colour and the alpha.
				bgPaint.setAlpha(38);
				text_paint.setColor(node.getTextColor() == 0 ? 0xFFFFFFFF
						: node.getTextColor());
				// Focus colours override the node's own colours, which are set again on each draw.
				if (node.isBgColor()) {
					bgPaint.setColor(NodeUtil.DEFAULTFOCUSBGCOLOR);
					line_paint.setColor(NodeUtil.DEFAULTFOCUSRECTCOLOR);
					text_paint.setColor(NodeUtil.DEFAULTFOCUSTEXTCOLOR);
				}
				/* ---画圆角矩形背景和边框--- */
				NodeUtil.drawRoundRect(
						canvas,
						new RectF(node.getCenter_x(), node.getCenter_y()
								- node.getRow() * activity.new_fontSize - 10,
								node.getCenter_x() + nodeLength + 10, node
										.getCenter_y()), bgPaint);
				// The border uses the same rectangle as the fill. Its top is center_y minus row
				// times font size minus 10, so two rows at size 20 put it 50 px above center_y.
				NodeUtil.drawPathRect(
						canvas,
						new RectF(node.getCenter_x(), node.getCenter_y()
								- node.getRow() * activity.new_fontSize - 10,
								node.getCenter_x() + nodeLength + 10, node
										.getCenter_y()), line_paint);
				/* ---画节点文本--- */
				int i;
				int strLength = 0; // 字符串初始长度
				int str_length = 0;
				for (i = node.getRow(); i > 0; i--) {
					/* ---按行截取文本并绘制--- */
					String tempName = "";
					// Every row except the last takes exactly rowCharSize characters, ending at
					// (row − i + 1) × rowCharSize; the last row takes whatever remains. With 4 per
					// row, 3 rows and 10 characters, the slices are 0–4, 4–8 and 8–10. If the name
					// is shorter than (row − 1) × rowCharSize, substring throws.
					if ((i - 1) > 0) {
						str_length = (node.getRow() - i + 1)
								* node.getRowCharSize();
						tempName = node.getName().substring(strLength,
								str_length);
					} else {
						tempName = node.getName().substring(strLength);
					}
					// The last row's baseline sits 8 px above the box bottom, and each earlier row
					// sits one font size higher. The text starts 5 px in from the box's left edge.
					canvas.drawText(tempName, node.getCenter_x() + 5, node
							.getCenter_y()
							- (i - 1) * activity.new_fontSize - 5 - 3,
							text_paint);
					strLength = str_length;
				}
			} else {
				// The root ignores its entity's colours and always uses the fixed root palette. It
				// draws no connecting line.
				bgPaint.setColor(NodeUtil.DEFAULTROOTBGCOLOR);
				line_paint.setColor(NodeUtil.DEFAULTROOTRECTCOLOR);
				text_paint.setColor(NodeUtil.DEFAULTROOTTEXTCOLOR);
				/* ---设置矩形背景(即背景色,边框)--- */
				// 根节点以中心点水平居中
				NodeUtil.drawRoundRect(
						canvas,
						new RectF(
								node.getCenter_x() - nodeLength / 2 - 5,
								node.getCenter_y() - node.getRow()
										* activity.new_fontSize - 10,
								node.getCenter_x() + nodeLength / 2 + 5, node
										.getCenter_y()), bgPaint);
				// The root box is centred on center_x with 5 px of padding on each side.
				// nodeLength / 2 is integer division, so a width of 165 gives 82 on each side.
				NodeUtil.drawPathRect(
						canvas,
						new RectF(
								node.getCenter_x() - nodeLength / 2 - 5,
								node.getCenter_y() - node.getRow()
										* activity.new_fontSize - 10,
								node.getCenter_x() + nodeLength / 2 + 5, node
										.getCenter_y()), line_paint);
				/* ---画节点文本--- */
				int j;
				int strLength = 0; // 字符串初始长度
				int str_length = 0;
				for (j = node.getRow(); j > 0; j--) {
					/* ---按行截取文本并绘制--- */
					String tempName = "";
					if ((j - 1) > 0) {
						str_length = (node.getRow() - j + 1)
								* node.getRowCharSize();
						tempName = node.getName().substring(strLength,
								str_length);
					} else {
						tempName = node.getName().substring(strLength);
					}
					// Root text starts at center_x − nodeLength / 2 and uses the same row slicing
					// as the non-root branch.
					canvas.drawText(tempName, node.getCenter_x() - nodeLength
							/ 2, node.getCenter_y() - (j - 1)
							* activity.new_fontSize - 5 - 3, text_paint);
					strLength = str_length;
				}
			}
		} catch (Exception e) {
			// Any exception, such as a substring out of range, ends this draw early and is only
			// logged with the node id. Whatever was already drawn stays on the canvas.
			Log.e("NodeTextView", "--------id= " + id + "\n error:"
					+ e.getMessage());
		}
	}

	/*
	 * 画子节点TextView与子节点连接线
	 */
	public void drawLine(DataEntity de, Canvas canvas) {
		int nodeSelfWidth = 0;
		// Wrapped nodes take their width from rowCharSize, and single-row nodes from the full name
		// length; 5 characters at size 20 give 100 px. The width is read from the field node, not
		// from de, but onDraw passes node, so the two are the same.
		if (node.getRow() > 1) {
			nodeSelfWidth = node.getRowCharSize() * activity.new_fontSize;
		} else {
			nodeSelfWidth = node.getName().length() * activity.new_fontSize;
		}
		if (de.isShow()) {
			LineEntity le = NodeUtil.s_lineMap.get(de.getSid());
			if (le != null && le.isShow()) {
				// The one Path object is reused on every draw. Without reset, each frame would add
				// another curve to it.
				path.reset();
				path.moveTo(le.getStart().x, le.getStart().y);
				path.cubicTo(le.getContorl_start().x, le.getContorl_start().y,
						le.getContorl_end().x, le.getContorl_end().y, le
								.getEnd().x, le.getEnd().y);
				line_paint
						.setColor(node.getLineColor() == 0 ? NodeUtil.DEFAULTCOLORLINE
								: node.getLineColor());
				canvas.drawPath(path, line_paint); // 画连接线
			}
			// bgPaint still holds the colour from the previous draw here, because onDraw sets it
			// only after drawLine returns.
			if (de.isBgColor()) {
				NodeUtil.drawRoundRect(canvas, new RectF(node.getCenter_x(),
						node.getCenter_y() - node.getRow()
								* activity.new_fontSize - 10, node
								.getCenter_x()
								+ nodeSelfWidth + 10, node.getCenter_y()),
						bgPaint);
			}

			Matrix m = new Matrix();
			int K = 10;
			// The icon is skipped when the line entry is null.
			if (le != null && de.isHaveChild() && de.isLeft()) {
				// For left-side children the icon goes left of the line end, by the text width
				// plus K plus offsetW. It is raised by half of offsetH to centre it vertically.
				m.setTranslate(le.getEnd().x - nodeSelfWidth - K
						- activity.offsetW, le.getEnd().y - activity.offsetH
						/ 2);
				canvas.drawBitmap(de.isOpen() ? activity.openImage
						: activity.closeImage, m, text_paint);
			}
			/* 根据节点是否展开，选择展开闭合图片绘制 */
			if (le != null && de.isHaveChild() && !de.isLeft()) {
				// For right-side children the icon goes past the text width plus K, with no
				// offsetW. isOpen chooses the open or the closed bitmap.
				m.setTranslate(le.getEnd().x + nodeSelfWidth + K, le.getEnd().y
						- activity.offsetH / 2);
				canvas.drawBitmap(de.isOpen() ? activity.openImage
						: activity.closeImage, m, text_paint);
			}
		}
	}
}
