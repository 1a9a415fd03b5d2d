/*
 * Plays a video through the UI service it creates, which provides all of the screen's behavior; no
 * message service is supplied.
 */
package com.norvenix.literary.activity.reader;

import com.android.base.view.BaseActivity;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.UIServiceVideoBaidu;

/**
 * 快速开发框架：UIServiceVideoBaidu：播放视频
 *
 */
public class VideoPlayerActivity extends BaseActivity {

	@Override
	public UIService newUIServiceInstance() {
		return new UIServiceVideoBaidu();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
