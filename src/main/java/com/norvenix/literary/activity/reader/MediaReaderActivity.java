package com.norvenix.literary.activity.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.common.cache.AppCache;
import com.common.entity.ResourceEntity;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.service.MyWebChromeClient;
import com.norvenix.literary.widget.TitleView;

/**
 * Reader of rich media resources (play type "1"): shows the resource's title and its HTML content,
 * whose relative links point into the resource domain. Extra "resource" is the ResourceEntity.
 */
public class MediaReaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the layout brings its own TitleView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fun_webview);
		// Null when the extra is missing; the page then stays blank and has no title.
		ResourceEntity resource = (ResourceEntity) getIntent().getSerializableExtra("resource");
		TitleView titleView = (TitleView) findViewById(R.id.mTitleView);
		titleView.setLeftA(R.drawable.main_top_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ProgressBar) findViewById(R.id.myProgressBar)).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.myWebView);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		// Makes the page's alert and confirm boxes appear as dialogs of this screen.
		webView.setWebChromeClient(new MyWebChromeClient());
		if (resource != null) {
			titleView.setTitle(resource.getTitle());
			// A resource without info shows an empty page instead of failing.
			String info = resource.getInfo() == null ? "" : resource.getInfo();
			// Relative links and images in the HTML resolve against the resource domain; no
			// history URL is given.
			webView.loadDataWithBaseURL(AppCache.DOMAIN.getOther(), info, "text/html", "utf-8", null);
		}
	}
}
