/*
 * Column detail screen driven by ZenvaDorResourceDetailService. onCreate adds nothing to the base
 * class.
 */
package com.common.activity;

import android.os.Bundle;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.activity.service.ResourceDetail;
import com.common.uiservice.zenvador.ZenvaDorResourceDetailService;

/**
 * 专栏详情Activity
 */
public class ResourceDetailActivity extends BaseActivity {
	private final String TAG = getClass().getName();
	/** 添加到学习计划成功 */
	public static final int showAddToPlanMessage = 11;
	/**
	 * Public message codes 10 and 11 are exposed as constants for other classes to use.
	 */
	public static final int refreshPlanList = 10;

	private ResourceDetail resourceDetail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
	}

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorResourceDetailService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
