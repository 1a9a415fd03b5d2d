/*
 * Runs the base data-update screen with ZenvaDorSearchResultService as its UI service and no
 * message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorSearchResultService;

public class SearchResultActivity extends BaseDataUpdateActivity<Object>{


	
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorSearchResultService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
