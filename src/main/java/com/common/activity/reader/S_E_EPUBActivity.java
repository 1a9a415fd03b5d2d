/*
 * Opens an EPUB file whose path comes from the "path" intent extra and shows it chapter by chapter
 * in a full-screen web view that keeps the screen on. An EpubManipulator built from the path and a
 * name derived from the file name supplies the URL of each chapter. The first spine element is
 * loaded at start, and the two function buttons load the previous or next chapter. A missing path
 * shows an error message and closes the screen before any layout is set.
 */
package com.common.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.activity.reader.epub.EpubManipulator;
import com.common.utils.Utils;
import com.norvenix.literary.activity.R;

public class S_E_EPUBActivity extends Activity implements View.OnClickListener{
	private WebView webview;
	private EpubManipulator book1;
	private TextView function1, function2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// Nothing else in onCreate runs for a null path, so the views and book1 are left unset.
		if (path == null) {
			Toast.makeText(this, "路径错误！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.activity_preview_epub);
			TextView back = (TextView) findViewById(R.id.main_header_3_back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					S_E_EPUBActivity.this.finish();
				}
			});
			TextView title = (TextView) findViewById(R.id.main_header_3_title);
			title.setVisibility(View.INVISIBLE);
			TextView title1 = (TextView) findViewById(R.id.main_header_3_right);
			title1.setVisibility(View.INVISIBLE);
			TextView title2 = (TextView) findViewById(R.id.main_header_3_right_2);
			title2.setVisibility(View.INVISIBLE);
			webview = (WebView) findViewById(R.id.webview);
			// The book name is the file name cut at its first dot; for example, "novel.v2.epub"
			// gives "novel". A name with no dot is used whole.
			String epubFileName = Utils.getFileNameFromAddress(path);
			int post = epubFileName.indexOf(".");
			if (post != -1) {
				epubFileName = epubFileName.substring(0, post);
			}
			// Any failure while opening the book or its first spine element is only printed, which
			// leaves the web view empty.
			try {
				book1 = new EpubManipulator(path, epubFileName, this);
				webview.loadUrl(book1.getSpineElementPath(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			function1 = (TextView) findViewById(R.id.book_function_1);
			function1.setOnClickListener(this);
			function2 = (TextView) findViewById(R.id.book_function_2);
			function2.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.book_function_1:
			try {
				webview.loadUrl(book1.goToPreviousChapter());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.book_function_2:
			try {
				webview.loadUrl(book1.goToNextChapter());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
