/*
 * Shows a web page in a WebView with the saved login token appended to its address, under a title
 * bar whose back icon closes the screen. onCreate reads the url, title and id extras, sets up the
 * WebView through initWebSetting and only then loads the page, so the two client classes see the
 * first load and drive the progress bar. A star in the title bar toggles a server-side favorite:
 * isCollection installs the star from the server's state, and changCollection sends add or cancel
 * based on the shared isCollection flag, flipping it only on a successful reply.
 */
package com.norvenix.literary.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.base.utils.SharedPrefsUtils;
import com.norvenix.literary.activity.AppInit;
import com.norvenix.literary.activity.R;

import java.util.HashMap;
import java.util.Map;

public class MyTokenWebPageActivity extends BaseActivity {
	private String url;
	private String name = "";
	private TitleView mTitleView;
	private WebView webView;
	private String spid;
	private boolean isCollection=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fun_webview);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");
		name = bundle.getString("title");
		spid=getIntent().getStringExtra("id");
		mTitleView = (TitleView) findViewById(R.id.mTitleView);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.myWebView);
		initWebSetting();
		// The token is joined with "?token=", so the incoming url must not already have a query
		// string; for example "…/page" becomes "…/page?token=" plus the value stored under
		// "token". Later links followed inside the WebView do not get the token.
		url = url+"?token=" + SharedPrefsUtils.getValue(AppInit.getContext(), "token", "");
		webView.loadUrl(url);
		mTitleView.setTitle(name);
		mTitleView.setLeftA(R.drawable.main_top_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyTokenWebPageActivity.this.finish();
			}
		});
		
	}
	/**
	 * Must run before loadUrl, because the clients set at its end are what hide the bar and keep
	 * navigation inside this WebView.
	 */
	private void initWebSetting() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓冲
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		// 设置缩放
		ws.setTextZoom(100);
		webView.setWebViewClient(new WebViewClientCustom());
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers pauses JavaScript timers and layout for every WebView in the process, not
		// only this one, so onResume must call resumeTimers to restart them.
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back loads about:blank to stop the page, then closes the screen instead of stepping back
		// through WebView history; other keys return false and go to default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			webView.loadUrl("about:blank");
			MyTokenWebPageActivity.this.finish();
			ret = true;
		}
		return ret;
	}

	/**
	 * 单击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Every star tap sends one add or cancel request; nothing blocks a second tap before
			// the first reply.
			changCollection();
		}
	};
	/**
	 * Assigned in onCreate and shared by both client classes, which show, advance and hide it.
	 */
	private ProgressBar bar;

	private class WebViewClientCustom extends WebViewClient {
		/**
		 * Loads each requested address in this same WebView and returns true, so links never open
		 * an outside browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			bar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default handling cancels a load that has a certificate error.
			super.onReceivedSslError(view, handler, error);
		}
	}
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				bar.setVisibility(View.INVISIBLE);
			} else {
				// A bar left GONE by onPageFinished is not INVISIBLE, so progress on a later page
				// updates it without showing it again.
				if (View.INVISIBLE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	private void isCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		String url = URLUtils.create(R.string.isCollection, params);
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				// NetCallBack calls this only for status 0; an "isfavt" of "1" marks the item as a
				// favorite, and any other value, including a missing key, leaves the flag alone
				// and shows the empty star.
				JSONObject object=(JSONObject)JSON.parse(result);
				String isco=object.getString("isfavt");
				if("1".equals(isco)){
					isCollection=true;
					mTitleView.setRightA(R.drawable.ic_menu_star_holo_light, listener);
				}else{
					mTitleView.setRightA(R.drawable.ic_menu_star, listener);
				}
			}
			@Override
			public void onMyFailure(Throwable error) {
			}
			
			@Override
			public void onMyStart() {
			}
		});
	}
	/**
	 * The endpoint is chosen from the flag at send time, and the flag changes only in onMySuccess,
	 * so a failed or non-zero-status reply leaves the star and the flag unchanged.
	 */
	protected void changCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", spid);
		String url;
		if(isCollection){
			url = URLUtils.create(R.string.cancleCollection, params);
		}else{
			url = URLUtils.create(R.string.addCollection, params);
		}
		
		AsyncHttpRequest.get(this, url, new NetCallBack() {
			@Override
			public void onMySuccess(String result) {
				if(isCollection){
					isCollection=false;
					Toast.makeText(MyTokenWebPageActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
					 mTitleView.setRightA(R.drawable.ic_menu_star,listener);
				}else{
					isCollection=true;
					Toast.makeText(MyTokenWebPageActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					 mTitleView.setRightA(R.drawable.ic_menu_star_holo_light,listener);
				}
			}
			@Override
			public void onMyFailure(Throwable error) {
				Toast.makeText(MyTokenWebPageActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onMyStart() {
			}
		});
	}
}
