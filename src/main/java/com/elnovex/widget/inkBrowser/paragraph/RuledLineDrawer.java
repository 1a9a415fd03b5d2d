/*
 * Draws dashed horizontal ruled lines across the page width. One line goes under each text line of
 * each paragraph's layouts, one per ruledLineSpace for a null or empty paragraph, and further
 * lines at that spacing to fill the page. A running y offset grows as paragraphs are walked, so
 * array order is top-to-bottom order.
 */
package com.elnovex.widget.inkBrowser.paragraph;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.Layout;
import android.util.Log;

import com.elnovex.pennable.text.Paragraph;

/**
 * 画 横格纸  虚线
 */
public class RuledLineDrawer {
	
	private Paint paint = new Paint();
	
	/**
	 * 初始化
	 */
	public RuledLineDrawer(){
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xffc3d2d2);
		paint.setStrokeWidth(1);
		// Dashes of 6 drawn and 3 skipped, starting 1 into the pattern.
		PathEffect pe = new DashPathEffect(new float[] {6, 3}, 1);
		paint.setPathEffect(pe);
	}
	
	/**
	 * 画横格纸的横线
	 * @param canvas         画布
	 * @param ains           段落
	 * @param pageHeight     页面高
	 * @param ruledLineSpace 横线间距
	 * @param pageWidth      页面宽
	 */
	public void drawLines(Canvas canvas, Paragraph[] ains, float pageHeight, float ruledLineSpace, float pageWidth ) {
		float currentHeihgt = 0f;
		if (ains != null) {
			for (Paragraph paragraph : ains) {
				if (paragraph == null) {
					Log.d("TAG", "p is null ==================================================");
				}
				if  (paragraph == null || paragraph.length() <= 0) {
					// 空段
					currentHeihgt += ruledLineSpace;
					canvas.drawLine(0,currentHeihgt , pageWidth, currentHeihgt , paint);
				}else{
					// 按行画
					Layout[] layouts = paragraph.getLayouts();
					for (int j = 0; j < layouts.length; j++) {
						int count = layouts[j].getLineCount();
						for (int k = 0; k < count; k++) {
							// Line bottoms are relative to their layout, so the offset is added;
							// e.g. offset 100 with bottoms 30 and 60 draws at 130 and 160, and a
							// layout height of 60 moves the offset to 160.
							float startY = (float) layouts[j].getLineBottom(k) + currentHeihgt;
							canvas.drawLine(0,startY , pageWidth, startY , paint);
						} 
						currentHeihgt += layouts[j].getHeight();
					  }
					}
			}
		}
		// 文章写完,继续画横线
		while (currentHeihgt < pageHeight) {
			currentHeihgt += ruledLineSpace;
			canvas.drawLine(0,currentHeihgt , pageWidth, currentHeihgt , paint);
		}
	}
}
