package com.norvenix.literary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the column list screens: each layout brings its own title bar, so the window has none;
 * onCreate builds the views first and then loads the data.
 */
public class MyBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this runs before
		// initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
		// Data loads after initView so that it can fill the views already built.
		initData();
	}

	public void initView() {
	}

	public void initData() {
	}
}
