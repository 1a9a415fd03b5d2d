/*
 * Supplies BaseDataUpdateActivity, typed with Object, with a search-result UI service and a
 * message service bound to this activity; each call creates a new instance.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorSearchResultService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Search results screen; content comes from ZenvaDorSearchResultService.
 */
public class SearchResultActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorSearchResultService();
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}
}
