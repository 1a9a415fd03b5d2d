package com.norvenix.literary.newfunction.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvenix.literary.activity.reader.S_BookHtmlActivity;
import com.norvenix.literary.activity.reader.S_E_EPUBActivity;

import java.io.Serializable;

/**
 * The e-book reader of devices other than the Eben pad. A downloaded .epub (extra "path") opens in
 * the EPUB reader; a resource (extra "resource" from the read services, or "cdata" from the
 * downloads) opens in the HTML book reader, online or from its local file.
 */
public class BookMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = new Intent();
		String path = getIntent().getStringExtra("path");
		// A path takes priority when both a path and a resource are given.
		if (path != null) {
			in.setClass(this, S_E_EPUBActivity.class);
			in.putExtra("path", path);
		} else {
			Serializable resource = getIntent().getSerializableExtra("resource");
			if (resource == null) {
				// The downloads pass the resource as "cdata"; it is forwarded under the name
				// "resource".
				resource = getIntent().getSerializableExtra("cdata");
			}
			in.setClass(this, S_BookHtmlActivity.class);
			in.putExtra("resource", resource);
		}
		startActivity(in);
		// This screen only routes: it closes once the reader starts, so back skips it.
		finish();
	}
}
