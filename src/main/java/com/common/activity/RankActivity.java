/*
 * Runs the base data-update screen, typed to Integer, with ZenvaDorRankService as its UI service
 * and no message service.
 */
package com.common.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRankService;

public class RankActivity extends BaseDataUpdateActivity<Integer> {

	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRankService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
