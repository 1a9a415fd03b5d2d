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
	 * 选择区域内的汉字节点
	 * @param item
	 * @param r
	 */
	TextNode selectWithin(TextNode item, CandidateText r);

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
	 * 改变汉字大小
	 * @param item
	 * @param size
	 * @param density
	 */
	void setPosition(TextNode item, int size, int density);

	/**
	 * 创建输入
	 * @param px view x
	 * @param py view y
	 * @return
	 */
	TextNode createItem(float px, float py);
	
	/**
	 * 从视图中删除
	 */
	void removeItem(TextNode item);

	

	/**
	 * 取得当前缩放率
	 */
	float getScale();
	
	/**
	 * Returns MODE_NORMAL or MODE_EDIT.
	 */
	int getMode();

	String getTitle();
	
	/**
	 * 取旋转角度
	 * @return
	 */
	float getRotation();
	/**
	 * 左边框
	 * @return
	 */
	float getViewLeft();
	/**
	 * 上边框
	 * @return
	 */
	float getViewTop();
	/**
	 * 右边框
	 * @return
	 */
	float getViewRight();
	/**
	 * 底部
	 * @return
	 */
	float getViewBottom();
	/**
	 * 页面宽度
	 * @return
	 */
	float getPageWidth();
	/**
	 * 光标
	 * @return
	 */
	CaretDrawable getCursor();
	/**
	 * 密度 
	 */
	float getDensity();
	
	/**
	 * Padding in the same units as the view edges.
	 */
	float getPadding();
}
