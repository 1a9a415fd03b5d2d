/*
 * A CustomWebView that moves an attached InkEditor's rendered ink along with the page as it
 * scrolls, and sets render priority, text zoom, JavaScript and default zoom when it is built.
 * ErebNoteService hands it the editor. computeScroll compares the scroll position with the last
 * one seen and shifts the renderer by the difference.
 */
package com.zenvador.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.elnovex.pennable.widget.InkEditor;
import com.norvenix.literary.activity.reader.CustomWebView;

/**
 * 支持ebensz的白纸
 *
 */
public class ErenEbWebView extends CustomWebView {

    // 笔记编辑器对象
    InkEditor mInkEditor;
    // 屏幕值
    int mSX, mSY;
    // 网页设置
    WebSettings webSet;

    public ErenEbWebView(Context context) {
        super(context);
        mContext = context;
        // Both constructors apply the same settings, so views inflated from a layout and views
        // built in code behave alike.
        initializeOptions();
    }

    public ErenEbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initializeOptions();
    }

    /**
     * 设置笔记编辑器对象
     *
     * @param mInkEditor
     */
    public void setmInkEditor(InkEditor mInkEditor) {
        this.mInkEditor = mInkEditor;
    }

    @Override
    @SuppressWarnings("deprecation")
    public WebSettings getWebSet() {
        return webSet;
    }

    /**
     * 父类中的computerSroll()方法作用是配合系列方法用于绘制View的滚动效果并完成模拟移动
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        final int x = getScrollX();
        final int y = getScrollY();

        // Example: the last position was (0,0) and is now (0,120) after scrolling down; the
        // renderer moves by (0,-120), so the ink stays on the same page content.
        if (mInkEditor != null && mInkEditor.getRenderer() != null
                && (x != mSX || y != mSY)) {
            mInkEditor.getRenderer().move(mSX - x, mSY - y);
            mInkEditor.invalidate();
        }

        // The position is stored even when no editor is attached. An editor attached later is then
        // not shifted by scrolling done before it arrived.
        mSX = x;
        mSY = y;
    }

    @Override
    public void initializeOptions() {

        // Kept in a field so that getWebSet returns the same settings object.
        webSet = getSettings();
        // 优先的线程
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 默认的文本大小为150
        webSet.setTextZoom(150);
        // 打开js控制器
        webSet.setJavaScriptEnabled(true);

        // 支持缩放
        int device = Integer.valueOf(getResources().getDisplayMetrics().densityDpi);
        // Densities other than low, medium and high, such as xhigh, keep MEDIUM.
        WebSettings.ZoomDensity defaultZoom = WebSettings.ZoomDensity.MEDIUM;
        // 设置网页进行放大
        switch (device) {
            case DisplayMetrics.DENSITY_LOW:
                defaultZoom = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                defaultZoom = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                defaultZoom = WebSettings.ZoomDensity.FAR;
                break;
        }
        // 设置缩放
        webSet.setDefaultZoom(defaultZoom);
    }

}
