package com.elnovex.widget.ink;

import android.graphics.PointF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.inkBrowser.node.CandidateText;
import com.elnovex.widget.inkBrowser.node.TextNode;

/**
 * Callbacks a handwriting shape editor uses to reach its hosting view for hit tests, item
 * placement, scrolling and view metrics.
 */
public interface ShapeHost {
	/**
	 * 编辑模式
	 */
	static final int MODE_NORMAL = 0;
	/**
	 * 编辑模式
	 */
	static final int MODE_EDIT   = 1;
	
	/**
	 * Tests point p against item; the edit flag selects the editing variant of the test.
	 */
	int hitTest(TextNode item, PointF p, boolean edit);
	/**
	 * 取触点位置上面的汉字节点
	 * @param p
	 * @return
	 */
	TextNode itemAt(PointF p);

	/**
	 * 替换汉字节点的文字
	 * @param item
	 * @param newText
	 */
	TextNode replaceText(TextNode item, CandidateText newText);

	void scrollBy(float dx, float dy);

	/**
	 * 拖动
	 * @param p0
	 * @param p1
	 */
	void dragTo(PointF p0, PointF p1);
	/**
	 * 插入笔迹
	 * @param strokes
	 * @param label
	 * @param candidates
	 */
	void insertStrokes(Strokes strokes, String label, String[] candidates);

	/**
	 * 添加到视图中
	 * @param item
	 */
	void addItem(TextNode item);
	
	/**
	 * 改变图层
	 * @param item
	 * @param layer
	 */
	void setLayer(TextNode item, int layer);

	/**
	 * 删除汉字节点中的一段文字
	 * @param item
	 * @param start
	 * @param end
	 */
	void eraseRange(TextNode item, int start, int end);

	/**
	 * 删除触点位置上的汉字
	 * @param px view x
	 * @param py view y
	 * @return
	 */
	TextNode eraseCharAt(float px, float py);
	
	/**
	 * 从视图中删除
	 */
	void removeItem(TextNode item);

	

	/**
	 * 取得当前缩放率
	 */
	float getScale();
	
	/**
	 * The current text colour.
	 */
	int getTextColor();

	String getFontFamily();
	
	/**
	 * 取字体上升高度
	 * @return
	 */
	float getAscent();
	/**
	 * 行高
	 * @return
	 */
	float getLineHeight();
	/**
	 * 左内边距
	 * @return
	 */
	float getPaddingLeft();
	/**
	 * 右内边界
	 * @return
	 */
	float getInnerRight();
	/**
	 * 上内边距
	 * @return
	 */
	float getPaddingTop();
	/**
	 * 下内边界
	 * @return
	 */
	float getInnerBottom();
	/**
	 * 光标
	 * @return
	 */
	CaretDrawable getCursor();
	/**
	 * 内容宽度
	 */
	float getContentWidth();
	
	/**
	 * 内容高度
	 */
	float getContentHeight();
}
