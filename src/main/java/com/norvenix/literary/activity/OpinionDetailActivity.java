/*
 * Opinion detail screen that chooses its UI service by device model and routes messages through
 * MessageServiceCustom.
 */
package com.norvenix.literary.activity;

import android.os.Build;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionDetailForErebService;
import com.common.uiservice.zenvador.ZenvaDorOpinionDetailService;
import com.norvenix.literary.activity.service.MessageServiceCustom;

public class OpinionDetailActivity extends BaseDataUpdateActivity<Object> {
	@Override
	public UIService newUIServiceInstance() {
		// Lowercasing before contains makes the match case-insensitive, so any capitalization of
		// the substring picks the first branch and every other model gets
		// ZenvaDorOpinionDetailService.
		String model = Build.MODEL;
		UIService service = null;		
		// eben 设备使用专用的详情服务
		if(model.toLowerCase().contains("eben")){
			service = new ZenvaDorOpinionDetailForErebService();
		}else{
			service = new ZenvaDorOpinionDetailService();
		}
		return service;
	}

	@Override
	public MessageService getMessageService() {
		return new MessageServiceCustom(this);
	}	
}
