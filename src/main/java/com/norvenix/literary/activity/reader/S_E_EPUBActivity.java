/*
 * Opens the EPUB file named by the intent's "path" extra and shows it one chapter at a time in a
 * web view. An EpubManipulator is built from the path and the file name without its extension, and
 * the first spine element is loaded. Two buttons then load the previous or next chapter URL it
 * returns. A missing path ends the activity before any layout is set.
 */
package com.norvenix.literary.activity.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.Utils;
import com.norvenix.literary.activity.R;
import com.norvenix.literary.activity.reader.epub.EpubManipulator;

public class S_E_EPUBActivity extends Activity implements View.OnClickListener {
	private WebView webview;
	private TextView function1;
	private TextView function2;
	
	/**
	 * Stays null if construction fails in onCreate. The chapter buttons then throw inside their
	 * try blocks, and the exception is only printed.
	 */
	private EpubManipulator book1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		if (path == null) {
			Toast.makeText(this, "路径错误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_preview_epub);
		TextView back = (TextView) this
				.findViewById(R.id.main_header_3_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) this.findViewById(R.id.main_header_3_title);
		title.setVisibility(View.INVISIBLE);
		TextView title1 = (TextView) this
				.findViewById(R.id.main_header_3_right);
		title1.setVisibility(View.INVISIBLE);
		TextView title2 = (TextView) this
				.findViewById(R.id.main_header_3_right_2);
		title2.setVisibility(View.INVISIBLE);
		webview = (WebView) this.findViewById(R.id.webview);
		
		// 去掉扩展名后的文件名
		String temp = Utils.getFileNameFromAddress(path);
		// Cuts at the first dot, so "vol.1.epub" becomes "vol".
		int post = temp.indexOf(".");
		if(post!=-1){
			temp = temp.substring(0, post);
		}
		try {
			book1 = new EpubManipulator(path, temp,this);
			// Spine element 0 is the first entry in the book's reading order.
			webview.loadUrl(book1.getSpineElementPath(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		function1 = (TextView) this.findViewById(R.id.book_function_1);
		function1.setOnClickListener(this);
		function2 = (TextView) this.findViewById(R.id.book_function_2);
		function2.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.book_function_1:
			try {
				// Each tap asks the manipulator for the neighbouring chapter's URL. A failure is
				// only printed, and the current page stays shown.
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
		default:
                break;
		}
	}
}
