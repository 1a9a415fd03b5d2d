package com.common.uiservice.zenvador;

import android.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.base.view.AbstractUIService;

/**
 * Register screen of the login page. The server has no register action (accounts are opened by
 * the unit), so the screen only says so; back returns to the login page.
 */
public class ZenvaDorRegisterService extends AbstractUIService {

	@Override
	public void initUI() {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setTitle("注册");
		}
		TextView hint = new TextView(activity);
		hint.setPadding(40, 40, 40, 40);
		hint.setText("帐号由单位管理员开通，请联系管理员。");
		activity.setContentView(hint);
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
