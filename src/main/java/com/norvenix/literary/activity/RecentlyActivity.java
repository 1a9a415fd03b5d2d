/*
 * Thin activity that pairs ZenvaDorRecentlyReaderService with MessageServiceCustom; the base class
 * supplies the rest.
 */
package com.norvenix.literary.activity;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorRecentlyReaderService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

/**
 * Recently read screen, backed by ZenvaDorRecentlyReaderService.
 */
public class RecentlyActivity extends BaseDataUpdateActivity<Object> {
	@Override
	public UIService newUIServiceInstance() {
		return new ZenvaDorRecentlyReaderService();
	}
	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}
}
