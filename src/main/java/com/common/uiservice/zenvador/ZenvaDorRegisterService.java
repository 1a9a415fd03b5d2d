package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.base.view.AbstractUIService;
import com.norvenix.literary.activity.R;

/**
 * Register screen of the login page. The server has no register action (accounts are opened by
 * the unit's administrator), so the screen says so and takes the user name the account was opened
 * under; it hands the name back to the login page (extra "username"), which fills it in. Back
 * returns to the login page unchanged.
 */
public class ZenvaDorRegisterService extends AbstractUIService implements View.OnClickListener {

	private EditText nameEdit;

	@Override
	public void initUI() {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setTitle("注册");
		}
		activity.setContentView(R.layout.register);
		nameEdit = (EditText) activity.findViewById(R.id.username);
		activity.findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("username", nameEdit.getText().toString().trim());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	@Override
	public boolean optionsActionsHandle(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
