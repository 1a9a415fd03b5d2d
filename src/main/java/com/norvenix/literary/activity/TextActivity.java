/*
 * Bare activity that only runs the platform onCreate and sets no content view.
 */
package com.norvenix.literary.activity;

import android.app.Activity;
import android.os.Bundle;

public class TextActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
}
