package com.norvenix.literary.activity.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView of the book readers that reports every scroll change to a ScrollInterface; subclasses
 * set their own options in initializeOptions.
 */
public class CustomWebView extends WebView {

	protected Context mContext;

	/**
	 * Null until a listener is set; while null, scrolls are not reported.
	 */
	private ScrollInterface scrollInterface;

	public CustomWebView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public WebSettings getWebSet() {
		return getSettings();
	}

	/**
	 * Sets the view's options; ErenEbWebView sets its own, the readers set those of a plain view.
	 */
	public void initializeOptions() {
	}

	/**
	 * Only one listener is kept: a later call replaces the earlier one, and null stops the
	 * reports.
	 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// l and t are the new scroll offsets in pixels, oldl and oldt the previous ones.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * Told of each scroll of the view: new and old horizontal and vertical positions.
	 */
	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
}
