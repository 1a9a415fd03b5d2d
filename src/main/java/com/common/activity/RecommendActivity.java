/*
 * Runs the base data-update screen, typed to ResourceType, with ZenvaDorRecommendService as its UI
 * service. The constructor only calls super.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.entity.ResourceType;
import com.common.uiservice.zenvador.ZenvaDorRecommendService;

public class RecommendActivity extends BaseDataUpdateActivity<ResourceType> {

	public RecommendActivity() {
		super();
	}

	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRecommendService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
