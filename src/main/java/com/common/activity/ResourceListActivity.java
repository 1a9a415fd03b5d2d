/*
 * List screen whose setup depends on the Intent. It reads a Serializable "object" extra and an int
 * "contentSource" extra, which defaults to 0. Only source 1 does any work: it builds a
 * MarketResourceDataLoader and a ResourceDataPublisher, keeping no reference to either.
 */
package com.common.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.android.base.utils.UIUtils;
import com.android.base.view.MessageService;
import com.android.base.view.UIService;
import com.common.adapter.MarketResourceDataLoader;
import com.common.adapter.ResourceDataPublisher;
import com.common.cache.UserCache;
import com.common.entity.ResourceData;
import com.common.service.Service;
import com.common.uiservice.zenvador.ZenvaDorResourceListService;
import com.norvenix.literary.activity.R;

import java.io.Serializable;

/**
 * 列表专栏Activity
 */
public class ResourceListActivity extends BaseDataUpdateActivity<Object> {

	@Override
	public UIService newUIServiceInstance() {
		Intent intent = getIntent();
		
		Serializable serializable = intent.getSerializableExtra("object");
		
		int type = intent.getIntExtra("contentSource", 0);
		ResourceData data = new ResourceData();
		ZenvaDorResourceListService result=null;
		
		
		switch (type) {
		case 1:
			// The loader gets the cached user entity, a fresh empty ResourceData, this activity
			// and the extra. When its callback runs, it posts message 10000 and then 4000 to this
			// activity's handler and returns null.
			new MarketResourceDataLoader(UserCache.userEntity,data,this,serializable,new Service() {
				@Override
				public Object service(Object resultData) throws Exception {
					UIUtils.sendMessage2Handler(ResourceListActivity.this.getHandler(), 10000);
					UIUtils.sendMessage2Handler(ResourceListActivity.this.getHandler(), 4000);
					return null;
				}
			});
			new ResourceDataPublisher(R.layout.resource_list_row,this,null,true);
			break;
		}
		
		// result is not assigned on any path, so this returns null for every contentSource.
		return result;
	}

	@Override
	public MessageService getMessageService() {
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); // 结束当前activity
			return true;
		} else {
			// Any key other than Back returns false without passing it to the base class.
			return false;
		}
	}
}
