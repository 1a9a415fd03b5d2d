/*
 * WebView subclass that sets its page settings when it is built and keeps an attached InkEditor's
 * strokes lined up with the page as it scrolls. Each computeScroll compares the current scroll
 * offsets with those stored on the previous call and shifts the ink renderer by the difference, so
 * handwriting stays fixed to the page content. Ink only moves once setmInkEditor has supplied an
 * editor that has a renderer; until then, only the stored offsets are updated.
 */
package com.common.activity.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;

import com.elnovex.pennable.widget.InkEditor;

public class ErenEbWebView extends CustomWebView {

	/**
	 * Scroll offsets seen at the last computeScroll, used as the baseline for the next shift.
	 */
	int mSX, mSY;
	InkEditor mInkEditor;

	WebSettings webSet; // webView 的webSettings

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

	public void setmInkEditor(InkEditor mInkEditor) {
		this.mInkEditor = mInkEditor;
	}

	@Override
	public WebSettings getWebSet() {
		return webSet;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		int sx = getScrollX();
		int sy = getScrollY();
		if (mInkEditor != null && mInkEditor.getRenderer() != null
				&& (sx != mSX || sy != mSY)) {
			// The renderer moves by old minus new: scrolling down from 0 to 120 gives move(0,
			// -120), so the ink rises with the text.
			mInkEditor.getRenderer().move(mSX - sx, mSY - sy);
			mInkEditor.invalidate();
		}
		// Offsets are recorded even when no editor is attached, so attaching one later does not
		// replay earlier scrolling.
		mSX = sx;
		mSY = sy;
	}

	/**
	 * Settings the old web setting
	 */
	@Override
	public void initializeOptions() {
		webSet = getSettings();
		webSet.setRenderPriority(RenderPriority.HIGH);
		// Page text is drawn at 150% of its normal size.
		webSet.setTextZoom(150);
		webSet.setJavaScriptEnabled(true);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;
		// Low density gets CLOSE and high density gets FAR; medium density and every density the
		// switch does not name use MEDIUM.
		switch (dpi) {
		case DisplayMetrics.DENSITY_LOW:
			webSet.setDefaultZoom(ZoomDensity.CLOSE);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			webSet.setDefaultZoom(ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_HIGH:
			webSet.setDefaultZoom(ZoomDensity.FAR);
			break;
		default:
			webSet.setDefaultZoom(ZoomDensity.MEDIUM);
		}
	}
}
