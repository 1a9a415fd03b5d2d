package com.norvenix.literary.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the web page screens; mContext is the activity itself, set before the subclass's
 * onCreate code runs.
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is ready even for code that runs during that call.
		mContext = this;
		super.onCreate(savedInstanceState);
	}
}
