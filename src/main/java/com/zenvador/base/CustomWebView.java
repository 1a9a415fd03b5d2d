package com.zenvador.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base web view of the note pages: subclasses set their options in initializeOptions, which
 * their constructors call.
 */
public class CustomWebView extends WebView {

    protected Context mContext;

    public CustomWebView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WebSettings getWebSet() {
        return getSettings();
    }

    /**
     * Sets the options of the view; here only JavaScript is turned on.
     */
    public void initializeOptions() {
        getWebSet().setJavaScriptEnabled(true);
    }
}
