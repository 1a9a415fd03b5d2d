/*
 * Market home screen driven by ZenvaDorSuperMarketService. It exposes message codes 100 to 102 for
 * other classes and maps the action bar Home button to Back.
 */
package com.common.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.activity.service.SuperMarket;
import com.common.uiservice.zenvador.ZenvaDorSuperMarketService;

/**超市首页Activity*/
public class SuperMarketActivity extends BaseActivity {
    /**更新最近浏览列表*/
	public static final int updateRecently = 100;
	/**performResourceListItemClick*/
	public static final int performResourceListItemClick = 101;
	/**更新结果列表*/
	public static final int updateResultList = 102;
	private final String TAG = getClass().getName();
	private SuperMarket superMarket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home triggers onBackPressed and is consumed. Every other item returns false without
		// calling the base class.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.onBackPressed();
			return true;

		}
		return false;
	}
	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorSuperMarketService();
	}

	@Override
	public MessageService getMessageService() {
	   return null;
	}

}
