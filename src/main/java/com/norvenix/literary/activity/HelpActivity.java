/*
 * Shows the bundled help.html asset full screen, without a title bar, in a WebView that has zoom
 * controls and text scaled to 230 percent.
 */
package com.norvenix.literary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpActivity extends Activity{
	 private TextView title,right1,right2,back;  
	 private WebView wv;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to be called before setContentView, or Android throws an
			// exception.
			requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
			setContentView(R.layout.help);
			
			wv = (WebView) findViewById(R.id.help_content);
			WebSettings webSet = wv.getSettings();
			webSet.setBuiltInZoomControls(true); 
			webSet.setSupportZoom(true);
			webSet.setTextZoom(230);
	        wv.loadUrl("file:///android_asset/help.html");
	}
			 
}
