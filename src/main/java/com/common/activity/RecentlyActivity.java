/*
 * Runs the base data-update screen with ZenvaDorRecentlyReaderService as its UI service and no
 * message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRecentlyReaderService;

public class RecentlyActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRecentlyReaderService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
