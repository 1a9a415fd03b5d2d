/*
 * Market screen that gives the base activity a ZenvaDorSuperMarketService and a custom message
 * service, and maps the action bar's home item to back navigation.
 */
package com.norvenix.literary.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorSuperMarketService;
import com.norvenix.literary.activity.service.MessageServiceCustom;
import com.norvenix.literary.activity.service.SuperMarket;

/**
 * Market screen backed by ZenvaDorSuperMarketService, exposing message codes 100 to 102.
 */
public class SuperMarketActivity extends BaseActivity {

	public static final int updateRecently = 100;
	public static final int performResourceListItemClick = 101;
	public static final int updateResultList = 102;
	private final String TAG = getClass().getName();
	private SuperMarket superMarket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * Only the home item is handled: it runs onBackPressed and returns true; other items return
	 * false without being passed to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			flag = true;
			break;
		default:
			break;
		}

		return flag;
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorSuperMarketService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}


}
