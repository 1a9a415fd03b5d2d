/*
 * Picks the opinion detail UI service by device model and supplies no message service.
 */
package com.common.activity;

import android.os.Build;

import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.uiservice.zenvador.ZenvaDorOpinionDetailForErebService;
import com.common.uiservice.zenvador.ZenvaDorOpinionDetailService;

public class OpinionDetailActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		String DEVICE_MODEL=Build.MODEL;//获取设备型号
		// The model string is lowercased before the substring test. Matching models get the
		// ForEreb variant of the service, and every other model gets the default detail service.
		if(DEVICE_MODEL.toLowerCase().contains("eben"))
			return new ZenvaDorOpinionDetailForErebService();
		else return new ZenvaDorOpinionDetailService();
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}

}
