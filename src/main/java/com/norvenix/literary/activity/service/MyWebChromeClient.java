package com.norvenix.literary.activity.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alert and confirm boxes as dialogs of the reader.
 */
public class MyWebChromeClient extends WebChromeClient {

	// 弹框
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		dialog(view, message, result).show();
		// true tells the WebView that this client shows the box; the page waits until the JsResult
		// is answered.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// A confirm adds a cancel button; an alert has only OK, which confirms.
		dialog(view, message, result).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		}).show();
		return true;
	}

	private static AlertDialog.Builder dialog(WebView view, String message, final JsResult result) {
		// The dialog cannot be cancelled, so back cannot close it without answering the JsResult.
		return new AlertDialog.Builder(view.getContext())
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false);
	}
}
