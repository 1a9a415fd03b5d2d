/*
 * Web view for the reader that keeps an attached ink editor aligned with the page: each scroll
 * step shifts the editor's renderer by the change in scroll offset and redraws it. The
 * constructors apply fixed WebSettings (high render priority, 150% text, JavaScript on, a
 * density-based default zoom), and setmInkEditor links the overlay.
 */
package com.norvenix.literary.activity.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.elnovex.pennable.widget.InkEditor;

/**
 * 自定义WebView类，滚动时同步移动墨迹。
 * 
 */
public class ErenEbWebView extends CustomWebView {
	/** 设置WebView对象. */
	WebSettings webSet;
	/** 设置墨迹对象 */
	InkEditor mInkEditor;
	/** 控制笔记移动X轴 */
	int mSX = 0;
	/** 控制笔记移动Y轴 */
	int mSY = 0;

	public ErenEbWebView(Context context) {
		super(context);
		this.mContext = context;
		initializeOptions();
	}

	public ErenEbWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initializeOptions();
	}
	
	/**
	 * 
	 * 作用：设置墨迹对象
	 * @param inkEditor
	 *            void
	 */
	public void setmInkEditor(InkEditor inkEditor) {
		this.mInkEditor = inkEditor;
	}

	/**
	 * 功能描述: 返回WebSettings
	 * 
	 * @return
	 */
	@Override
	public WebSettings getWebSet() {
		return webSet;
	}

	/**
	 * 
	 * 作用：根据当前位置设置笔迹对象新位置
	 *       void
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		int x = getScrollX();
		int y = getScrollY();
		
		// Moving by the old offset minus the new one shifts the ink opposite to the scroll: going
		// from y=0 to y=120 calls move(0, -120), which lifts the strokes with the text.
		if (mInkEditor != null
		 && mInkEditor.getRenderer() != null
		 && (x != mSX || y != mSY)) {
			mInkEditor.getRenderer().move(mSX - x, mSY - y);
			mInkEditor.invalidate();
		}
		
		// The offsets are recorded even when no editor is attached, so linking one later does not
		// replay earlier scrolling.
		mSX = x;
		mSY = y;
	}

	/**
	 * 功能描述: 初始化WebView选项配置
	 * 
	 */
	@Override
	public void initializeOptions() {
		webSet = this.getSettings();
		webSet.setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染优先级
		webSet.setTextZoom(150); // 设置文件显示的字体比例
		webSet.setJavaScriptEnabled(true); // 支持js脚本
		
		// 根据屏幕密度设置初始页面的缩放范围
		int density = this.getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Densities other than 120, 160 and 240 keep MEDIUM.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW: // 120
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSet.setDefaultZoom(zoomDensity);
	}
}
