/*
 * Extends BaseActivity directly, supplying a UI service, a message service and, unlike the other
 * screens here, its own activity service. newActivityServiceInstance builds a
 * DefaultResourceDetail for this activity, keeps it in resourceDetail and returns it, so the field
 * stays null until the base class calls that method.
 */
package com.norvenix.literary.activity;

import android.os.Bundle;

import com.android.base.view.ActivityService;
import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorResourceDetailService;
import com.norvenix.literary.activity.service.DefaultResourceDetail;
import com.norvenix.literary.activity.service.MessageServiceCustom;
import com.norvenix.literary.activity.service.ResourceDetail;

/**
 * Resource detail screen; the detail UI comes from ZenvaDorResourceDetailService.
 */
public class ResourceDetailActivity extends BaseActivity{
	/**
	 * getClass is resolved at runtime, so a subclass gets its own class name here.
	 */
	private final String TAG = getClass().getName();
	private ResourceDetail resourceDetail = null;
	public static final int refreshPlanList = 10;
	public static final int showAddToPlanMessage = 11;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorResourceDetailService();
	}

	@Override
	protected ActivityService newActivityServiceInstance() {
		resourceDetail = new DefaultResourceDetail(this);
		return resourceDetail;
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}
	


}
