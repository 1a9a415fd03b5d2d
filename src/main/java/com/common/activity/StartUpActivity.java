/*
 * Startup screen driven by ZenvaDorStartUpService. It keeps the base activity's service as a
 * StartUp.
 */
package com.common.activity;

import android.os.Bundle;
import android.util.Log;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.activity.service.StartUp;
import com.common.uiservice.zenvador.ZenvaDorStartUpService;

public class StartUpActivity extends BaseActivity {
	private final String tag = getClass().getName();
	private StartUp startUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "StartUpActivity onCreate ");
		 
		// Read only after super.onCreate returns. The cast throws unless the base's service object
		// is a StartUp.
		startUp = (StartUp) super.getActivityService();
	}
	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorStartUpService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}
	
	
	

}
